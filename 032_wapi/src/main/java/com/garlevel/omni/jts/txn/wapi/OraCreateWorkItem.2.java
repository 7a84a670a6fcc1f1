package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFActivityInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.common.WfsStrings;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFCreateWorkitemInternal;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OraCreateWorkItem extends NGOServerInterface {
  // Private routine to create a workitem based on a given Id...

  private int createWorkitem(String engine,Connection con, XMLParser parser, int wrkItemID,
                             String procInstID, int targetActivity,
                             int procDefId, int prevActivity, String prevActName,
                             int prevActivityType, String createddate,
                             int targetActivityType,
                             boolean adhoc, String assgnToUser, int finStreamId,
                             boolean returnCount, int parentWIId,
                             String targetActName, String adhoctable,
                             String expectedWkDelay, String entryDateTime,
                             String currentDate, String lockedTime,
                             String processedBy, String createdDateTime,
                             StringBuffer queueid, String participantName,
                             int participantId, boolean deleteOnCollectFlag,
                             boolean debug, int sessionId, int userId,String routeStatus,int noOfAtt,
                              HashMap attributes, boolean userDefVarFlag,XMLGenerator gen) throws JTSException {
    Statement stmt = null;
    PreparedStatement pstmt = null;
    int res = 0;

    int error = 0;
    int count = -1;

    String errorMsg = "";
    String queryStr = null;

    int dbType = 0;
    int Q_DivertedByUserId = 0;
    String Q_DivertedByUserName = "";


    if (adhoc) {
      HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
      WFActivityInfo srcActvEventInfo = (WFActivityInfo) map.get(prevActivity + "");
      WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
      if (srcActvEventInfo != null && targetActvEventInfo != null
          && srcActvEventInfo.getEventId() != null && targetActvEventInfo.getEventId() != null
          && (srcActvEventInfo.getEventScopeId() != null) && (targetActvEventInfo.getActvScopeId() != null)) {
        if(!(
            (srcActvEventInfo.getEventId().equalsIgnoreCase(targetActvEventInfo.getEventId())) &&
            (srcActvEventInfo.getEventScopeId().equalsIgnoreCase(targetActvEventInfo.getActvScopeId()))
            ))
        {
          error = 6;
          errorMsg = WFSErrorMsg.getMessage(error);
          throw new JTSException(error, errorMsg);
        }
      }
    }

    ArrayList parameters        = new ArrayList();
    WFParticipant participant   = new WFParticipant(participantId, participantName, 'P', "SERVER",
                                          Locale.getDefault().toString());

    try {
      if (prevActivity == targetActivity && prevActivityType == 5) {
        distributeWorkitem(engine,con, parser, wrkItemID, procInstID, prevActivity,
                          prevActName, procDefId, targetActivity, targetActName,
                          participant, debug, sessionId, userId);
      } else {
        dbType = ServerProperty.getReference().getDBType(engine);
        String queueName = "";
        String userName = "null";
        String actUserName = "";
        String queueType = "";
        String aType = "S";

        String emailnotify = "N";

        int finUserId = 0;
        int qId = 0;
        String filterValue = "null";
        ResultSet rs = null;
        String validTillColumn = "";
        String assignedUserColumn = "";
        String assignedUserValue = "";
        String filterValueColumn = "";
        String activtyTurnAroundColumn = "";
        boolean noUserExists = false;
        WFConfigurationLocator configLocator = null;

        stmt = con.createStatement();

        if (targetActivityType != 7 && targetActivityType != 2 &&
            targetActivityType != 4 && targetActivityType != 3 &&
            targetActivityType != 6 && targetActivityType != 5 &&
            targetActivityType != 20 && targetActivityType != 25) {
          //Needs to check if the workitem has to be moved to user's queue if so find out who is the specific user...
          queryStr = " Select a.QueueName, a.QueueType, a.QueueId, a.FILTERVALUE from QueueDefTable a " +
                     WFSUtil.getTableLockHintStr(dbType) + " , QueueStreamTable " +
                     WFSUtil.getTableLockHintStr(dbType) +
                     " where StreamID = " + finStreamId +
                     " and QueueStreamTable.QueueID =  a.QueueID and ProcessDefID = " +
                     procDefId + " and ActivityID = " + targetActivity;
          WFSUtil.printOut(engine,"procInstID:"+procInstID+":finStreamId:"+finStreamId+":procDefId:"+procDefId+
          ":targetActivity:"+targetActivity);
          rs = stmt.executeQuery(queryStr);

          //this is for moving specified workitem to user's queue...
          if (rs.next()) {
            //our target is a queue
            queueName = rs.getString(1);
            queueType = rs.getString(2);
            qId = rs.getInt(3);
            filterValue = rs.getString(4);
            filterValue=rs.wasNull()?"null":filterValue;
            filterValue=filterValue.equals("")?"null":filterValue;

            boolean assgnTo = !assgnToUser.equals("");

            WFSUtil.printOut(engine,"procInstID:"+procInstID+":assgnTo:"+assgnTo+":queueType:"+queueType+":queueName:"+queueName);
            rs.close();

            //For getting filter value
            if(!filterValue.equals("null"))
            {
              queryStr="Select "+filterValue+" from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?";
              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
              pstmt.setInt(2,wrkItemID);

              parameters.add(procInstID);
              parameters.add(new Integer(wrkItemID));
              rs=WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if(rs.next())
              {filterValue=rs.getString(1);
              filterValue=rs.wasNull()?"null":filterValue;
              }
              if (rs != null) rs.close();

            }

            if (assgnTo) {
              rs = stmt.executeQuery(" SELECT UserName , UserIndex FROM WFUserView WHERE " +
                                     WFSUtil.TO_STRING("UserName", false, dbType) + " = " +
                                     WFSUtil.TO_STRING(WFSUtil.TO_STRING(assgnToUser,true,dbType), false, dbType));

              if (rs.next()) {
                userName = rs.getString(1);
                actUserName = userName;
                userName=rs.wasNull()?"null":userName.trim();
                finUserId = rs.getInt(2);
                Q_DivertedByUserId = 0;
                Q_DivertedByUserName = "";
              } else {
                WFSUtil.printOut(engine,"userName:" + userName + ":noUserExists:" + noUserExists);
                noUserExists = true;
              }

              if (rs != null) rs.close();
            }

            if ((!assgnTo && queueType.startsWith("S")) ||
                (assgnTo && noUserExists && queueType.startsWith("S"))) {
              String qloadpart = " and AssignmentType = " +
                WFSUtil.TO_STRING("F",true,dbType);

              queryStr = "Select * from (Select " + WFSUtil.getFetchPrefixStr(dbType, 1)
                  + " UserName,WFUserView.UserIndex," +
                         "(Select Count(*) from WFInstrumentTable where Q_Userid = UserIndex and RoutingStatus = ? and LockStatus = ? " +
                         qloadpart +
                         ")" +
                         " as UserLoad from WFUserView , QUserGroupView " +
                         " where WFUserView.UserIndex = QUserGroupView.UserId " +
                         " and QUserGroupView.QueueId = ? " +
                         "ORDER BY UserLoad asc ) q " + WFSUtil.getFetchSuffixStr(dbType, 1,
                  " Where ");

              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, "N", pstmt, dbType);
              WFSUtil.DB_SetString(2, "N", pstmt, dbType);
              pstmt.setInt(3, qId);
              parameters.add("N");
              parameters.add("N");
              parameters.add(new Integer(qId));

              rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId, userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if (rs.next()) {
                userName = rs.getString(1);
                actUserName = userName;
                userName=rs.wasNull()?"null":userName.trim();
                finUserId = rs.getInt(2);
              }

              if (rs != null) rs.close();
            }

            if ((assgnTo) || (queueType.startsWith("S"))) {
              configLocator = WFConfigurationLocator.getSharedInstance();
              String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") +
                         "WFSConfig" + File.separator + "WFAppConfigParam.xml";

              XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
              emailnotify=parserTemp.getValueOf("NotifyByEmail", "N", false);

              WFSUtil.printOut(engine,"procInstID:"+procInstID+":final - userName:" + userName+":finUserId:"+finUserId+":queueName:"+queueName);

              if (!userName.equals("null")) {
                queueName = userName + WfsStrings.getMessage(1);
                queueType = "U";
                aType = "F";
                qId = 0;
                if(emailnotify.equalsIgnoreCase("N"))
                {
                  rs = stmt.executeQuery("Select NotifyByEmail from UserPreferencesTable "+
                                         WFSUtil.getTableLockHintStr(dbType)+
                                         " where UserID = " +
                                         finUserId + " and ObjectType = " +
                                         WFSUtil.TO_STRING("U", true, dbType));

                  if (rs.next()) {
                    emailnotify = rs.getString(1);
                    emailnotify = rs.wasNull() ? "N" : emailnotify;
                  }
                  if (rs != null) rs.close();
                }

                // the user may have diverted his work to another user
                int tUserId = WFSUtil.getDivert(con,finUserId,dbType);

                if(tUserId != finUserId)
                {
                  rs = stmt.executeQuery("Select UserName from WFUserView where userindex = "+tUserId);

                  if (rs.next()) {
                    Q_DivertedByUserId = finUserId;
                    Q_DivertedByUserName = actUserName;
                    finUserId   = tUserId;
                    userName = rs.getString(1);
                    actUserName = userName;
                    userName = rs.wasNull() ? "null" : userName.trim();
                    queueName = userName + WfsStrings.getMessage(1);
                  }
                  if (rs != null) rs.close();
                }
              }

            }

          } else {
            //no queue is defined for this stream, so there is nobody to assign to
            if (rs!=null) rs.close();
          }
        }

        int startIndexExp = parser.getStartIndex("ExpireData", 0, Integer.MAX_VALUE);
        int endIndexExp = parser.getEndIndex("ExpireData", 0, Integer.MAX_VALUE);

        String neverExpireFlag = parser.getValueOf("NeverExpireFlag",
                                                   startIndexExp, endIndexExp);

        boolean expiryOp = true;

        try {
          expiryOp = Integer.parseInt(parser.getValueOf("ExpiryOperator", startIndexExp, endIndexExp).trim()) != 12;
        } catch (Exception ex) {
          expiryOp = true;
        }
        int expDuration = 0;

        try {
          expDuration = Integer.parseInt(parser.getValueOf("ExpiryDuration",
              startIndexExp, endIndexExp));
        } catch (Exception ex) {
          expDuration = 0;
        }
        String activityTurnAroundTime = parser.getValueOf("ExpectedWIDelay",startIndexExp, endIndexExp);

        if (neverExpireFlag.startsWith("N")) {
          neverExpireFlag = "";
          validTillColumn = "ValidTill = NULL";
          validTillColumn = validTillColumn + ", ";
        } else {
          neverExpireFlag = parser.getValueOf("ValidTill", startIndexExp,
                                              endIndexExp);

          neverExpireFlag = WFSUtil.TO_DATE(neverExpireFlag.replace("'", "''"), true, dbType);

          validTillColumn = "ValidTill=" + neverExpireFlag;
          validTillColumn = validTillColumn + ", ";
        }

        if (activityTurnAroundTime.trim().equals(""))
        {
          activityTurnAroundTime = "";
          activtyTurnAroundColumn = "ExpectedWorkitemDelay=NULL";
          activtyTurnAroundColumn = activtyTurnAroundColumn + ", ";
        }
        else
        {
          activityTurnAroundTime = WFSUtil.TO_DATE(activityTurnAroundTime.replace("'", "''"), true, dbType);
          activtyTurnAroundColumn = "ExpectedWorkitemDelay=" + activityTurnAroundTime;
          activtyTurnAroundColumn = activtyTurnAroundColumn + ", ";
        }

        if(filterValue.equals("null"))
        {
          filterValue="";
          filterValueColumn="FilterValue=NULL";
          filterValueColumn=filterValueColumn+", ";
        }
        else
        {
          filterValueColumn="FilterValue="+WFSUtil.TO_STRING(filterValue,true,dbType);
          filterValueColumn=filterValueColumn+", ";
        }

        if (finUserId != 0)
        {
          assignedUserColumn = " Q_UserId="+finUserId+",Q_DivertedByUserId = " + Q_DivertedByUserId+", AssignedUser="+WFSUtil.TO_STRING(userName,true,dbType) + ", ";
        }
        if(assignedUserColumn == "")
        {
          assignedUserColumn = " Q_UserId = 0 ,AssignedUser = null ,";
        }

        if (targetActivityType == 7) {
          if (prevActivityType != 7 && prevActivityType != 6 &&
              prevActivityType != 20) {
            queryStr = "update WFInstrumentTable set ActivityName = ?, ActivityId = ?," +
                                    "EntryDateTime=" +WFSUtil.getDate(dbType)+", AssignmentType=?,"+
                                    " WorkItemState=?,Statename=?, Q_QueueId = 0 , " +
                                    "RoutingStatus=?,LockStatus=?,"+
                                    validTillColumn + filterValueColumn +
                                    activtyTurnAroundColumn +
                                    "PreviousStage=?,LockedByName=null, LockedTime=null,Q_userId=0 where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            if (adhoc)
              queryStr = queryStr + "<> ?";
            else
              queryStr = queryStr + "= ?";

            //Sending Query to database
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(10, wrkItemID);
            WFSUtil.DB_SetString(11, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("Y");
            parameters.add("N");
            parameters.add(prevActName);
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();
            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          } else {
            queryStr = "update WFInstrumentTable set ActivityName = ?, ActivityId = ?," +
                                            "EntryDateTime=" +WFSUtil.getDate(dbType)+", AssignmentType=?,"+
                                            " WorkItemState=?,Statename=?, Q_QueueId = 0 ,  " +
                                            validTillColumn + filterValueColumn +
                                            activtyTurnAroundColumn +
                                            " RoutingStatus=?, LockStatus=?"+
                                            ",LockedByName=null, LockedTime=null,Q_userId=0"+
                                            " where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            if (adhoc)
              queryStr = queryStr + "<> ?";
            else
              queryStr = queryStr + "= ?";

            //Sending Query to database
            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(9, wrkItemID);
            WFSUtil.DB_SetString(10, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("Y");
            parameters.add("N");
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID, procDefId,
                                prevActivity, prevActName,
                                0,0,
                                "",
                                targetActivity, targetActName,
                                currentDate, null, null, null);
          }
        } else if (targetActivityType == 2) {

          HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
          WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
          boolean eventWI = false;

          if (targetActvEventInfo != null && (!targetActvEventInfo.getEventId().equalsIgnoreCase("0")))
          {
            eventWI = true;
          }

          res = 0;

          if ((noOfAtt > 0) && (!userDefVarFlag)){
            WFSUtil.setAttributes(con, participant,attributes,engine,procInstID, wrkItemID, gen,
                                                        targetActName, false);
          }

          if(userDefVarFlag){
            WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engine, procInstID, wrkItemID, gen,
                                                        targetActName, false, debug,false);
          }


          if (eventWI) {
            WFSUtil.searchAndLockWorkitem(con,engine, procInstID,
                        parentWIId, sessionId, userId, debug);

            queryStr = "Update WFInstrumentTable set EntryDateTime="+WFSUtil.getDate(dbType)+
                               ",AssignmentType=?,Q_StreamId=?,Q_QueueId=?," +
                               "Q_UserId=?,WorkItemState=?,"+
                               "Statename=?,LockStatus=?,"+
                               "RoutingStatus =?,LockedByName=null, "+
                               "LockedTime=null where ProcessInstanceID = ? and WorkItemID = ?";

            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, "R", pstmt, dbType);
            pstmt.setInt(2, 0);
            pstmt.setInt(3, 0);
            pstmt.setInt(4, 0);
            pstmt.setInt(5, 6);
            WFSUtil.DB_SetString(6, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, "R", pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID, pstmt, dbType);
            pstmt.setInt(10, parentWIId);

            parameters.add("R");
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("N");
            parameters.add("R");
            parameters.add(procInstID);
            parameters.add(new Integer(parentWIId));

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }

          } else {
            queryStr = "Update WFInstrumentTable set ActivityName=?,ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
                           ",AssignmentType=?,"+
                           "WorkItemState=?,Statename=?,LockStatus = ?,PreviousStage=?,"+
                           validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                           " RoutingStatus =?,LockedByName=null, "+
                           "LockedTime=null,Q_QueueId=0,Q_UserId =0 ,AssignedUser = null,queuename =?   where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
            if (adhoc) queryStr=queryStr+"<> ?";
            else  queryStr =queryStr+ "= ?";

            pstmt = con.prepareStatement(queryStr);

            //Sending Query to database
            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            WFSUtil.DB_SetString(6, "N", pstmt, dbType);
            WFSUtil.DB_SetString(7, prevActName, pstmt, dbType);
            WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
            WFSUtil.DB_SetString(9, "", pstmt, dbType);
            WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
            pstmt.setInt(11, wrkItemID);
            WFSUtil.DB_SetString(12, "Y", pstmt, dbType);


            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(6));
            parameters.add("COMPLETED");
            parameters.add("N");
            parameters.add(prevActName);
            parameters.add((adhoc ? "Y" : "R"));
            parameters.add(procInstID.trim());
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          if (res > 0) {
            if(eventWI)
            {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, parentWIId);
            }

          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          //Now needs to add current activity to it so that it shows on screen...
          if (error == 0) {
            if (!adhoc) {
              if (!adhoc) {
                WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                    procDefId, prevActivity, prevActName,
                                    0,0,
                                    "", targetActivity, targetActName,
                                    currentDate, null, null, null);
              }

              if (wrkItemID == 1) {

                pstmt = con.prepareStatement(
                    " Update WFInstrumentTable Set ProcessInstanceState = 6 where ProcessInstanceID = ?");
                WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
                pstmt.execute();
                pstmt.close();
                pstmt = null;
              }
            }

            queryStr=" select ExpectedProcessDelay from WFInstrumentTable where ProcessInstanceID = ? and WorkItemId = ?";

            pstmt=con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
            pstmt.setInt(2, wrkItemID);

            parameters.clear();

            parameters.add(procInstID);
            parameters.add(new Integer(wrkItemID));

            rs=WFSUtil.jdbcExecuteQuery(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);

            if (rs.next())
            {
              expectedWkDelay = rs.getString(1);
            }

            if (!adhoc && wrkItemID <=1 ) {
              WFSUtil.generateLog(engine,con, 20, procInstID, wrkItemID, procDefId,
                                  targetActivity, targetActName,
                                  0,0,
                                  processedBy,
                                  0, null, currentDate, createdDateTime, null,
                                  expectedWkDelay);
            }
          }
        } else if (targetActivityType == 3) {

          HashMap map = (HashMap)CachedObjectCollection.getReference().getCacheObject(con,engine,
                procDefId, "com.garlevel.omni.jts.cache.WFActivityCache", "").getData();
          WFActivityInfo targetActvEventInfo = (WFActivityInfo) map.get(targetActivity + "");
          boolean eventWI = false;

          if (targetActvEventInfo != null && (!targetActvEventInfo.getEventId().equalsIgnoreCase("0")))
          {
            eventWI = true;
          }
          if ((noOfAtt > 0) && (!userDefVarFlag)){
            WFSUtil.setAttributes(con, participant,attributes,engine,procInstID, wrkItemID, gen,
                                                        targetActName, false);
          }

          if(userDefVarFlag){
            WFSUtil.setAttributesExt(con, participant, parser.getValueOf("Attributes"), engine, procInstID, wrkItemID, gen,
                                                        targetActName, false, debug,false);
          }

          res = 0;

          if (eventWI) {
            WFSUtil.searchAndLockWorkitem(con,engine, procInstID,
                        parentWIId, sessionId, userId, debug);

            queryStr = "Update WFInstrumentTable set EntryDateTime="+WFSUtil.getDate(dbType)+
                               ",AssignmentType=?,Q_StreamId=?,Q_QueueId=?," +
                               "Q_UserId=?,WorkItemState=?,"+
                               "Statename=?,LockStatus =?,"+
                               "RoutingStatus =?,LockedByName=null, LockedTime=null, ProcessInstanceState = 5 where ProcessInstanceID = ? and WorkItemID = ?";

            pstmt = con.prepareStatement(queryStr);
            WFSUtil.DB_SetString(1, "R", pstmt, dbType);
            pstmt.setInt(2, 0);
            pstmt.setInt(3, 0);
            pstmt.setInt(4, 0);
            pstmt.setInt(5, 5);
            WFSUtil.DB_SetString(6, "ABORTED", pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, "R", pstmt, dbType);
            WFSUtil.DB_SetString(9, procInstID, pstmt, dbType);
            pstmt.setInt(10, parentWIId);

            parameters.add("R");
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(0));
            parameters.add(new Integer(5));
            parameters.add("ABORTED");
            parameters.add("N");
            parameters.add("R");
            parameters.add(procInstID);
            parameters.add(new Integer(parentWIId));

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {

              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);

            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }

          } else {
            queryStr="Update WFInstrumentTable set ActivityName=?, ActivityId=?,EntryDateTime="+WFSUtil.getDate(dbType)+
                ",AssignmentType=?,WorkItemState=?,"+
                "Statename=?,PreviousStage =?,LockStatus =?, "+
                validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                "RoutingStatus =?,LockedByName=null, "+
                "LockedTime=null,Q_QueueId=0,Q_UserId =0, ProcessInstanceState = 5,queuename =?  where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";

            if (adhoc) queryStr=queryStr+"<> ?";
            else  queryStr=queryStr+"= ?";

            pstmt = con.prepareStatement(queryStr);

            //Sending Query to database
            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);

            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 5);
            WFSUtil.DB_SetString(5, "ABORTED", pstmt, dbType);
            WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
            WFSUtil.DB_SetString(7, "N", pstmt, dbType);
            WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
            WFSUtil.DB_SetString(9, "", pstmt, dbType);
            WFSUtil.DB_SetString(10, procInstID, pstmt, dbType);
            pstmt.setInt(11, wrkItemID);
            WFSUtil.DB_SetString(12, "Y", pstmt, dbType);

            parameters.add(targetActName);
            parameters.add(new Integer(targetActivity));
            parameters.add((adhoc ? "D" : "R"));
            parameters.add(new Integer(5));
            parameters.add("ABORTED");
            parameters.add(prevActName);
            parameters.add("N");
            parameters.add((adhoc ? "Y" : "R"));
            parameters.add(procInstID);
            parameters.add(new Integer(wrkItemID));
            parameters.add("Y");

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                    userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (res > 0) {
              WFSUtil.deleteAllChildrenWIs(con,engine,procDefId, procInstID, wrkItemID, sessionId, userId,
                  debug);
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          }

          if(error == 0)
          {
            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  0, 0,"",
                                  targetActivity, targetActName, currentDate,
                                  null, null, null);
            }

            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 3, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  qId,
                                  0, processedBy,
                                  0, "", currentDate,
                                  entryDateTime, lockedTime, expectedWkDelay);
            }
          }

        } else if (targetActivityType == 4) {

          queryStr = "Update WFInstrumentTable set ActivityName=?, ActivityId=?,EntryDateTime="+WFSUtil.getDate(dbType)+
              ",AssignmentType=?,WorkItemState=?,"+
              "Statename=?,PreviousStage =?,LockStatus =?,"+
              validTillColumn+filterValueColumn+activtyTurnAroundColumn+
              "RoutingStatus =?,LockedByName = null, "+
              "LockedTime = null, Q_UserId = 0, queuename = ?, Q_QueueId =0 where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus";
          if (adhoc) queryStr=queryStr+"<> ?";
          else  queryStr=queryStr+"= ?";

          pstmt = con.prepareStatement(queryStr);

          //Sending Query to database
          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);

          WFSUtil.DB_SetString(3, (adhoc ? "D" : "H"), pstmt, dbType);
          pstmt.setInt(4, 3);
          WFSUtil.DB_SetString(5, "SUSPENDED", pstmt, dbType);
          WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(7, "N", pstmt, dbType);
          WFSUtil.DB_SetString(8, (adhoc ? "Y" : "R"), pstmt, dbType);
          WFSUtil.DB_SetString(9, "", pstmt, dbType);
          WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(11, wrkItemID);
          WFSUtil.DB_SetString(12, "Y", pstmt, dbType);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : "H"));
          parameters.add(new Integer(3));
          parameters.add("SUSPENDED");
          parameters.add(prevActName);
          parameters.add("N");
          parameters.add((adhoc ? "Y" : "R"));
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));
          parameters.add("Y");

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                  userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (!(res > 0)) {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                procDefId, prevActivity, prevActName,
                                0, 0,"[HOLD USER]",
                                targetActivity, targetActName, currentDate,
                                null, null, null);
          }
        } else if (targetActivityType == 6) {

          if(parser.getCharOf("CollectFlag", 'N', true) == 'X')
          {
            removeWorkitemFromSystem(con, procInstID, wrkItemID, dbType, debug, sessionId,
                    userId,engine);

            WFSUtil.generateLog(engine,con, 115, procInstID, wrkItemID,
                                procDefId, prevActivity, "",
                                0,0, "",
                                1, "", "", null, null, null);
          }
          else if (parentWIId == 0) {
            error = 600;
            errorMsg = WFSErrorMsg.getMessage(error);
          } else if (adhoc) {
            upDateWI(con, prevActName, targetActivity, targetActName,
                     null, procInstID, wrkItemID, dbType,
                     adhoc, engine, procDefId, adhoctable, parser, debug,
                     sessionId, userId);
          } else {
            startIndexExp = parser.getStartIndex("CollectionCriteria", 0, Integer.MAX_VALUE);
            endIndexExp = parser.getEndIndex("CollectionCriteria", 0, Integer.MAX_VALUE);

            if (startIndexExp != -1 && endIndexExp != -1) {
              String strDistributeActID = parser.getValueOf("DistributeActivityId",
                  startIndexExp, endIndexExp).trim();
              int distributeActID = Integer.parseInt(strDistributeActID);

              String strPrimaryActID = parser.getValueOf("PrimaryActivityId",
                                                         startIndexExp,
                                                         endIndexExp).trim();
              int primaryActID = strPrimaryActID.equals("") ? 0 :
                Integer.parseInt(strPrimaryActID);
              String strNoOfCollect = parser.getValueOf("NoOfInstances",
                                                        startIndexExp,
                                                        endIndexExp).trim();
              int noOfCollect = strNoOfCollect.equals("") ? 0 :
                Integer.parseInt(strNoOfCollect);

              int collected = 0;
              boolean isPrimaryCollected = false;
              boolean toBeCollcted = false;

              if (!adhoc) {
                WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                    procDefId, prevActivity, prevActName,
                    0,
                    0, "",
                    targetActivity, targetActName, currentDate, null, null, null);
              }

              queryStr = "Select NoOfCollectedInstances, IsPrimaryCollected " +
                     "From WFInstrumentTable " +
                     WFSUtil.getLockPrefixStr(dbType) +
                     " Where ProcessInstanceID = ? and WorkItemID = ? " +
                     "and ActivityID = ? and RoutingStatus = ?" +
                     WFSUtil.getLockSuffixStr(dbType);

              pstmt = con.prepareStatement(queryStr);
              WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
              pstmt.setInt(2, parentWIId);
              pstmt.setInt(3, distributeActID);
              WFSUtil.DB_SetString(4, "R", pstmt, dbType);

              parameters.add(procInstID);
              parameters.add(new Integer(parentWIId));
              parameters.add(new Integer(distributeActID));
              parameters.add("R");

              rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionId,
                  userId, queryStr, pstmt, parameters, debug,engine);
              parameters.clear();

              if (rs.next()) {
                collected = rs.getInt(1);

                String strIsPrimaryCollected = rs.getString(2);

                isPrimaryCollected = rs.wasNull() ? false : strIsPrimaryCollected.startsWith("Y");
                pstmt.close();
                pstmt = null;
                collected++;

                if (primaryActID == prevActivity) {
                  isPrimaryCollected = true;
                }

                if (primaryActID == 0) {
                  toBeCollcted = (collected >= noOfCollect);
                } else if (isPrimaryCollected) {
                  toBeCollcted = ((collected-1) >= noOfCollect);
                } else {
                  toBeCollcted = false;
                }

                if (toBeCollcted) {
                  collect(con, targetActivity, procInstID, parentWIId,
                          targetActName, adhoc, engine, procDefId, wrkItemID,
                          deleteOnCollectFlag, parser, debug, sessionId,
                          userId);

                } else
                {
                  queryStr = "Update WFInstrumentTable Set NoOfCollectedInstances = ?, " +
                    "IsPrimaryCollected = ? where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";

                  pstmt = con.prepareStatement(queryStr);

                  pstmt.setInt(1, collected);
                  WFSUtil.DB_SetString(2, (isPrimaryCollected ? "Y" : "N"), pstmt, dbType);
                  WFSUtil.DB_SetString(3, procInstID, pstmt, dbType);
                  pstmt.setInt(4, parentWIId);
                  WFSUtil.DB_SetString(5, "R", pstmt, dbType);

                  parameters.add(new Integer(collected));
                  parameters.add((isPrimaryCollected ? "Y" : "N"));
                  parameters.add(procInstID);
                  parameters.add(new Integer(parentWIId));
                  parameters.add("R");
                  WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                      userId, queryStr, pstmt, parameters, debug,engine);
                  parameters.clear();

                  if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                  }
                }
              } else {
                if (pstmt != null) {
                  pstmt.close();
                  pstmt = null;
                }
              }

              if (toBeCollcted)
              {
                WFSUtil.generateLog(engine,con, 114, procInstID, wrkItemID,
                                    procDefId,targetActivity, targetActName,
                                    0,
                                    0,
                                    "",
                                    targetActivity, targetActName, currentDate,
                                    null, null, null);
              }

              removeWorkitemFromSystem(con, procInstID, wrkItemID, dbType, debug,
                                     sessionId,userId,engine);
            }
          }
        } else if (targetActivityType == 1) {
          boolean initiateAlso = false;

          if (parser.getValueOf("InitiateAlso", "N", true).equalsIgnoreCase("Y")) {
            initiateAlso = true;
            aType  = "R";
          }

          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime=" +WFSUtil.getDate(dbType) +
                       ", AssignmentType=?, "+
                       " Q_StreamId=?,Q_QueueId=?,WorkItemState=?, Statename=?, PreviousStage=?, " +
                       "Queuename=?, Queuetype=?,"+
                       " NotifyStatus=?,"+
                       validTillColumn + assignedUserColumn + filterValueColumn+activtyTurnAroundColumn+
                       "RoutingStatus=?," +
                       " LockStatus =?,LockedByName = null, LockedTime = null" +
                       " where ProcessInstanceID = ? and WorkItemID =?";

          pstmt = con.prepareStatement(queryStr);

          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, (adhoc ? "D" : aType), pstmt, dbType);
          pstmt.setInt(4, finStreamId);
          pstmt.setInt(5, ((!adhoc && (!initiateAlso)) ? qId : 0));
          pstmt.setInt(6, 1);
          WFSUtil.DB_SetString(7, "NOTSTARTED", pstmt, dbType);
          WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(9, queueName, pstmt, dbType);
          WFSUtil.DB_SetString(10, queueType, pstmt, dbType);
          WFSUtil.DB_SetString(11, (emailnotify), pstmt, dbType);
          WFSUtil.DB_SetString(12, ((!adhoc && (initiateAlso == false)) ? "N" : "Y"), pstmt, dbType);
          WFSUtil.DB_SetString(13, "N", pstmt, dbType);
          WFSUtil.DB_SetString(14, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(15, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : aType));
          parameters.add(new Integer(finStreamId));
          parameters.add(new Integer(qId));
          parameters.add(new Integer(1));
          parameters.add("NOTSTARTED");
          parameters.add(prevActName);
          parameters.add(queueName);
          parameters.add(queueType);
          parameters.add(emailnotify);
          parameters.add(((!adhoc && initiateAlso == false) ? "N" : "Y"));
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res <= 0) {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {

            queryStr="Update WFInstrumentTable Set ProcessInstanceState = ? where ProcessInstanceID = ?";

            pstmt = con.prepareStatement(queryStr);
            pstmt.setInt(1, 1);
            WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);

            parameters.add(new Integer(1));
            parameters.add(procInstID);

            WFSUtil.jdbcExecute(procInstID, sessionId, userId,
                queryStr, pstmt, parameters, debug, engine);
            parameters.clear();
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            WFSUtil.generateLog(engine,con, 38, procInstID, wrkItemID, procDefId,
                                prevActivity, prevActName,
                                qId,
                                participantId, participantName,
                                0, targetActName, null, null, null, null);

            WFSUtil.generateLog(engine,con, 2, procInstID,
                                wrkItemID,
                                procDefId, targetActivity, targetActName,
                                qId,
                                participantId,
                                participantName,
                                0, "", currentDate, null, null, null, 2);
          }
        }
        else if (targetActivityType == 5) {

          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+", AssignmentType=?,"+
              " WorkItemState=?, Statename=?, PreviousStage=?, "+
              validTillColumn+filterValueColumn+activtyTurnAroundColumn+
              "RoutingStatus=?, LockStatus =?," +
              "LockedByName = null, LockedTime = null, Q_QueueId = 0, Q_UserId = 0,queuename = ? where ProcessInstanceID = ? and WorkItemID =? ";

          pstmt = con.prepareStatement(queryStr);

          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, "D", pstmt, dbType);
          pstmt.setInt(4, 6);
          WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
          WFSUtil.DB_SetString(6, targetActName, pstmt, dbType);
          WFSUtil.DB_SetString(7, "Y", pstmt, dbType);
          WFSUtil.DB_SetString(8, "N", pstmt, dbType);
          WFSUtil.DB_SetString(9, "", pstmt, dbType);
          WFSUtil.DB_SetString(10, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(11, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add("D");
          parameters.add(new Integer(6));
          parameters.add("COMPLETED");
          parameters.add(targetActName);
          parameters.add("Y");
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res > 0) {
          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (!adhoc && error == 0) {
            WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                procDefId, prevActivity, prevActName,
                                qId,
                                0, "",
                                targetActivity, targetActName, currentDate, null, null, null);
          }
        } else if (targetActivityType == 20) {

          int ret = 0;
          String colStr="";
          String valStr="";
          int startIndex = parser.getStartIndex("ExportData", 0, 0);
          int endIndex = parser.getEndIndex("ExportData", startIndex, 0);
          String exportTable = parser.getValueOf("TableName", startIndex,endIndex);
          ret = WFRoutingUtil.MoveToExportTable(con, parser,
                                                 dbType, procDefId,
                                                 targetActivity, procInstID,
                                                 wrkItemID);

          if (ret > 0) {
            boolean inputPreviousStage=true;

            if (prevActivityType==7 || prevActivityType==6 || prevActivityType==20)
            {
              inputPreviousStage=false;
            }
            if (inputPreviousStage)
            {
              colStr=", PreviousStage=? ";
            }

            queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
                ", AssignmentType=?," +
                " WorkItemState=?, Statename=?"+colStr+", "+
                validTillColumn+filterValueColumn+activtyTurnAroundColumn+
                "RoutingStatus=?, " +
                "LockStatus=?,LockedByName=null, "+
                "LockedTime=null,Q_userId=0,Q_QueueId =0  where ProcessInstanceID = ? and WorkItemID =? ";

            pstmt = con.prepareStatement(queryStr);

            WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
            pstmt.setInt(2, targetActivity);
            WFSUtil.DB_SetString(3, (adhoc ? "D" : "R"), pstmt, dbType);
            pstmt.setInt(4, 6);
            WFSUtil.DB_SetString(5, "COMPLETED", pstmt, dbType);
            if (inputPreviousStage)
            {
              WFSUtil.DB_SetString(6, prevActName, pstmt, dbType);
              WFSUtil.DB_SetString(7, "Y", pstmt, dbType);
              WFSUtil.DB_SetString(8, "N", pstmt, dbType);
              WFSUtil.DB_SetString(9, procInstID.trim(), pstmt, dbType);
              pstmt.setInt(10, wrkItemID);

              parameters.add(targetActName);
              parameters.add(new Integer(targetActivity));
              parameters.add((adhoc ? "D" : "R"));
              parameters.add(new Integer(6));
              parameters.add("COMPLETED");
              parameters.add(prevActName);
              parameters.add("Y");
              parameters.add("N");
              parameters.add(procInstID.trim());
              parameters.add(new Integer(wrkItemID));
            }
            else
            {
              WFSUtil.DB_SetString(6, "Y", pstmt, dbType);
              WFSUtil.DB_SetString(7, "N", pstmt, dbType);
              WFSUtil.DB_SetString(8, procInstID.trim(), pstmt, dbType);
              pstmt.setInt(9, wrkItemID);

              parameters.add(targetActName);
              parameters.add(new Integer(targetActivity));
              parameters.add((adhoc ? "D" : "R"));
              parameters.add(new Integer(6));
              parameters.add("COMPLETED");
              parameters.add("Y");
              parameters.add("N");
              parameters.add(procInstID.trim());
              parameters.add(new Integer(wrkItemID));
            }

            res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
            parameters.clear();

            if (ret != res) {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            } else if (res > 0) {
            } else {
              error = 6;
              errorMsg = WFSErrorMsg.getMessage(error);
            }
          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {
            WFSUtil.generateLog(engine,con, 83, procInstID, wrkItemID,
                                procDefId,
                                targetActivity, targetActName,
                                0, 0, "",
                                0, exportTable, null, null, null, null);
          }
        } else if (targetActivityType == 25) {
          Object[] errorData = WFCreateWorkitemInternal
              .processSOAPResponse(con, dbType, procDefId,
                  procInstID, wrkItemID,
                  activtyTurnAroundColumn, validTillColumn,
                  filterValueColumn, targetActName,
                  targetActivity, adhoc, neverExpireFlag,
                  filterValue, activityTurnAroundTime,
                  prevActName, adhoctable, false,null, engine,
                  debug, sessionId, userId);
          error = (Integer) errorData[0];
          errorMsg = (String) errorData[1];

        } else {
          String notifyStr = "";
          if(!adhoc)
            notifyStr = " NotifyStatus=" + WFSUtil.TO_STRING(emailnotify,true,dbType) + ",";

          queryStr = "UPDATE WFInstrumentTable set ActivityName=?, ActivityId=?, EntryDateTime="+WFSUtil.getDate(dbType)+
              ", AssignmentType=?, "+
              " Q_StreamId=?,Q_QueueId=?,WorkItemState=?, Statename=?, PreviousStage=?," +
              " Queuename=?, " +
              "Queuetype=?,"+
              validTillColumn + assignedUserColumn + filterValueColumn+activtyTurnAroundColumn +
              notifyStr +
              "RoutingStatus=?," +
              " LockStatus= ?,LockedByName=null, LockedTime=null" +
              " where ProcessInstanceID = ? and WorkItemID =?  ";

          pstmt = con.prepareStatement(queryStr);

          //Sending Query to database
          WFSUtil.DB_SetString(1, targetActName, pstmt, dbType);
          pstmt.setInt(2, targetActivity);
          WFSUtil.DB_SetString(3, (adhoc ? "D" : aType), pstmt, dbType);
          pstmt.setInt(4, finStreamId);
          pstmt.setInt(5, (adhoc ? 0 : qId));
          pstmt.setInt(6, 1);
          WFSUtil.DB_SetString(7, "NOTSTARTED", pstmt, dbType);
          WFSUtil.DB_SetString(8, prevActName, pstmt, dbType);
          WFSUtil.DB_SetString(9, queueName, pstmt, dbType);
          WFSUtil.DB_SetString(10, queueType, pstmt, dbType);
          WFSUtil.DB_SetString(11, (adhoc ? "Y" : "N"), pstmt, dbType);
          WFSUtil.DB_SetString(12, ((adhoc && WFSUtil.isSyncRoutingMode()) ? "Y" : "N"), pstmt, dbType);
          WFSUtil.DB_SetString(13, procInstID.trim(), pstmt, dbType);
          pstmt.setInt(14, wrkItemID);

          parameters.add(targetActName);
          parameters.add(new Integer(targetActivity));
          parameters.add((adhoc ? "D" : aType));
          parameters.add(new Integer(finStreamId));
          parameters.add(new Integer(qId));
          parameters.add(new Integer(1));
          parameters.add("NOTSTARTED");
          parameters.add(prevActName);
          parameters.add(queueName);
          parameters.add(queueType);
          parameters.add((adhoc ? "Y" : "N") );
          parameters.add("N");
          parameters.add(procInstID.trim());
          parameters.add(new Integer(wrkItemID));

          res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionId,
                        userId, queryStr, pstmt, parameters, debug,engine);
          parameters.clear();

          if (res > 0) {
            if("R".equals(routeStatus))
            {
              // only a route sets the process instance state here
              queryStr="Update WFInstrumentTable Set ProcessInstanceState = 2 where ProcessInstanceID = " +
                        WFSUtil.TO_STRING(procInstID.trim(), true, dbType);
              stmt.executeUpdate(queryStr);

              WFSUtil.jdbcExecute(procInstID, sessionId, userId,
                  queryStr, stmt, null, debug, engine);
            }

          } else {
            error = 6;
            errorMsg = WFSErrorMsg.getMessage(error);
          }

          if (error == 0) {
            actUserName = actUserName == null ? "":actUserName;
            if (!adhoc) {
              WFSUtil.generateLog(engine,con, 4, procInstID, wrkItemID,
                                  procDefId, prevActivity, prevActName,
                                  qId,
                                  0, "",
                                  targetActivity, targetActName, currentDate, null, null, null);
            }

            if (finUserId > 0 && Q_DivertedByUserId == 0)
            {
              WFSUtil.generateLog(engine,con, 17, procInstID, wrkItemID,
                                  procDefId, targetActivity, targetActName,
                                  0, 0,
                                  "System",
                                  finUserId, actUserName, null, null, null, null);
            }
            else if (finUserId > 0 && Q_DivertedByUserId != 0)
            {
              WFSUtil.generateLog(engine,con, 17, procInstID, wrkItemID,
                                  procDefId, targetActivity, targetActName,
                                  0, 0,
                                  "System",
                                  Q_DivertedByUserId, Q_DivertedByUserName, null, null, null, null);
            }

          }
          if(adhoc && WFSUtil.isSyncRoutingMode())
          {
            WFRoutingUtil.routeWorkitem(con,procInstID,wrkItemID,procDefId,engine,false);
          }
        }

        queueid = new StringBuffer(qId + "");

        if (error == 0) {
          // log the diversion to another user
          if(Q_DivertedByUserId != 0)
          {
            actUserName = actUserName == null ? "":actUserName;
            WFSUtil.generateLog(engine,con, 113, procInstID, wrkItemID,
                                procDefId, targetActivity, targetActName,
                                0, 0,
                                "System",
                                finUserId,actUserName+","+Q_DivertedByUserName, null, null, null, null);

          }
        }
      }
    } catch (SQLException e) {
      WFSUtil.printErr(engine,"", e);
      error = 801;
      errorMsg = e.toString();
    } catch (Exception e) {
      WFSUtil.printErr(engine,"", e);
      error = 803;
      errorMsg = e.toString();
    } finally {
      try {
        if (stmt != null) stmt.close();
        if (pstmt != null) pstmt.close();

      } catch (Exception e) {
      }

      if (error != 0) {
        throw new JTSException(error, errorMsg);
      }
    }

    return count;
  }
}
