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
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Server transaction handler that reads a workitem's instrument data and returns it as XML.
 */
public class WMInstrument extends NGOServerInterface
{
  /**
   * Returns the data of one workitem, located by ProcessInstanceId and WorkItemId for the session
   * in SessionId. On success the output holds MainCode 0 and one Instrument element. Every failure
   * is thrown as a WFSException carrying mainCode, subCode, subject and description.
   */
  public String WFGetWorkitemData(Connection con, XMLParser parser,
                                      XMLGenerator gen) throws JTSException, WFSException
  {
    StringBuffer outputXML  = null;
    Statement stmt          = null;
    PreparedStatement pstmt = null;
    ResultSet rs            = null;

    //Variables To Manage Errors
    int mainCode     = 0;
    String strOption = null;
    int subCode      = 0;
    String subject   = null;
    String descr     = null;
    String errType   = "TEMPORARY";
    StringBuffer tempXml  = null;
    XMLParser taskXMLParser = new XMLParser();
	String targetCabinetName = null;
    Connection tarConn = null;
    boolean debugFlag = false;
    String queryStr = null;
	String engine = null;
	ArrayList parameters = new ArrayList();

    try
    {
      int sessionID = parser.getIntOf("SessionId",0,false);
	  engine = parser.getValueOf("EngineName");
	  // QueryWorkStep defaults to "N". Only "Y", after trimming and ignoring case, enables the
	  // query work step lookup.
	  boolean bCheckQueryWorkStep = parser.getValueOf("QueryWorkStep","N", true).trim().equalsIgnoreCase("Y");
      int dbType = ServerProperty.getReference().getDBType(engine);
      boolean bInQueue = false;
      boolean bFetchQueryWorkStepId = false;
      String filterValue = null;
      String aType = null;
      StringBuffer strBuff = null;

      int filterOption = 0;
      String queueFilter="";
      String queryFilter = null;
      String qType = null;

      WFParticipant participant = WMUser.WFCheckUpdateSession(con,sessionID,dbType);
      // Only a live session whose participant type is 'U' proceeds. Anything else fails with
      // mainCode 11.
      if ( (participant != null) && (participant.gettype() == 'U'))
      {
        // ArchiveSearch defaults to "N". Only "Y" (any case) opens a connection to the cabinet
        // named in ArchivalCabinet, using Option. That connection is closed in finally on both
        // success and error.
        String ArchiveSearch = parser.getValueOf("ArchiveSearch","N", true);
            if (ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
            { 
                 strOption = parser.getValueOf("Option");
                 targetCabinetName = parser.getValueOf("ArchivalCabinet","", false);
                 tarConn = WFSUtil.createConnectionToTargetCabinet(targetCabinetName, strOption);
                 if(tarConn!=null)
                 WFSUtil.printErr(engine,"Connection with Target Cabinet " + targetCabinetName +" is established.");

            }
        String userName = null;
        String personalName = null;

        WFUserInfo userInfo = null;
        int userid = participant.getid ();
        userName = participant.getname ();

        int i =0;
        String spInstId     = parser.getValueOf("ProcessInstanceId", "", false);
        int nwrkItmId      = parser.getIntOf("WorkItemId", 0,false);
		int queueId = -1;
		String stableName = null;
        StringBuffer queryString = new StringBuffer();
        StringBuffer strQuery = null;
        StringBuffer filterStr = new StringBuffer();
        boolean resultExist = false;
        boolean bfoundInHistory = false;
        // Both the main and history queries reuse this filter. Parameter 1 is always the process
        // instance id and parameter 2 the workitem id.
        filterStr.append(" where ProcessInstanceId = " );
        filterStr.append(" ? ");
        filterStr.append(" AND " );
        filterStr.append(" Workitemid = ");
        filterStr.append(" ? ");
        queryString.append(" Select ProcessInstanceId, ProcessInstanceId as ProcessinstanceName, ProcessdefId, " );
        queryString.append(" ProcessName, ActivityId, ActivityName, PriorityLevel, ");
        queryString.append(" LockStatus, LockedbyName, ValidTill, ");
        queryString.append(" StateName, EntryDateTime, LockedTime, " );
        queryString.append(" AssignedUser, WorkitemId, QueueName, AssignmentType, ");
        queryString.append(" Queuetype,  Q_QueueId, " );
        queryString.append("Q_UserId, WorkItemState " );
        strQuery = new StringBuffer();
        strQuery.append(" , InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, " );
        strQuery.append(" CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");

        // The main query reads WFInstrumentTable and adds RoutingStatus. The lock hint strings
        // depend on dbType.
        queryStr = queryString.toString() + strQuery.toString() +
          ",RoutingStatus from " + "WFInstrument" + "Table "+ WFSUtil.getTableLockHintStr(dbType)
            + filterStr.toString() + WFSUtil.getQueryLockHintStr(dbType);

        // With ArchiveSearch set to Y, the workitem queries go to the target cabinet connection.
        // User cache lookups still go through con.
        if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
           pstmt = tarConn.prepareStatement(queryStr); 
        else
           pstmt = con.prepareStatement(queryStr);

        WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
        pstmt.setInt(2,nwrkItmId);

        // This list mirrors the bound values for jdbcExecuteQuery. It is cleared after each call
        // so the next query starts with an empty list.
        parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
        // Autocommit is switched off before the first query. It is committed and restored only at
        // the end of the success path.
        if (con.getAutoCommit()) {
          con.setAutoCommit(false);
        }

        rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, queryStr, pstmt,parameters,debugFlag,engine);
        parameters.clear();
        // A missing row in WFInstrumentTable is not an error yet. The same filter and bind order
        // are retried against QueueHistoryTable, and only a row there sets resultExist and
        // bfoundInHistory.
        if (!rs.next()) {
          //This means we have not found record in Main workitem table
          //try to fetch it from Q history table
          if(rs !=null)
          {
            rs.close();
            rs = null;
          }
           // strQuery already holds the extra column list, and FROM is appended to it. The history
           // query therefore selects the same columns as the main query except RoutingStatus.
           strQuery.append(" FROM " + "QueueHistoryTable" + " " );
          strQuery.append(WFSUtil.getTableLockHintStr(dbType));
          queryStr =  queryString.toString() + strQuery.toString() + filterStr.toString()
                  + WFSUtil.getQueryLockHintStr(dbType);
          if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
             pstmt = tarConn.prepareStatement(queryStr);
          else
             pstmt = con.prepareStatement(queryStr);
           
          WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
          pstmt.setInt(2,nwrkItmId);
          parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
          rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, queryStr, pstmt,parameters,debugFlag,engine);
          parameters.clear(); 
          if(rs.next())
          {
            resultExist = true;
            bfoundInHistory = true;
          }
        }
        else {
          resultExist = true;
        }

        // No row in either the main table or the history table fails with 15/4.
        if (resultExist)  {
          tempXml = new StringBuffer();
          tempXml.append("<Instrument>\n");
          tempXml.append(gen.writeValueOf("ProcessInstanceId",
                                          rs.getString("ProcessInstanceId")));
          tempXml.append(gen.writeValueOf("ProcessInstanceName",
                                          rs.getString("ProcessinstanceName")));

          int prcoessdefid = rs.getInt("ProcessdefId");
          tempXml.append(gen.writeValueOf("RouteId", String.valueOf(prcoessdefid)));
          tempXml.append(gen.writeValueOf("RouteName", rs.getString("ProcessName")));
          tempXml.append(gen.writeValueOf("WorkStageId",
                                          rs.getString("ActivityId")));
          tempXml.append(gen.writeValueOf("ActivityName",
                                          rs.getString("ActivityName")));
          tempXml.append(gen.writeValueOf("PriorityLevel",rs.getString("PriorityLevel")));
          tempXml.append(gen.writeValueOf("LockStatus", rs.getString("LockStatus")));

          userName = rs.getString("LockedbyName");
          // The locking user's name is resolved to a personal name through the user cache. When
          // the cache holds no WFUserInfo, the personal name is written as null.
          userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
          if (userInfo != null)
            personalName = userInfo.getPersonalName();
          else
            personalName = null;

          tempXml.append(gen.writeValueOf("LockedByUserName", userName));
          tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));

          tempXml.append(gen.writeValueOf("ExpiryDateTime",
                                          rs.getString("ValidTill")));
          tempXml.append(gen.writeValueOf("Statename", rs.getString("StateName")));
          tempXml.append(gen.writeValueOf("EntryDateTime",rs.getString("EntryDateTime")));
          tempXml.append(gen.writeValueOf("LockedTime", rs.getString("LockedTime")));
          userName = rs.getString("AssignedUser");
          userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
          if (userInfo != null)
            personalName = userInfo.getPersonalName();
          else
            personalName = null;

          tempXml.append(gen.writeValueOf("AssignedTo", userName));
          tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));
          tempXml.append(gen.writeValueOf("WorkItemId", rs.getString("WorkitemId")));
          tempXml.append(gen.writeValueOf("QueueName", rs.getString("QueueName")));

          aType = rs.getString("AssignmentType");
          tempXml.append(gen.writeValueOf("AssignmentType", aType));

          // wasNull reports on the column read last, so this must stay directly after the
          // getString of AssignmentType. A null assignment type is treated as "S" for the query
          // work step check below, while the XML keeps the raw value.
          aType = rs.wasNull() ? "S" : aType;

          qType = rs.getString("Queuetype");
          tempXml.append(gen.writeValueOf("QueueType", qType));

          queueId = rs.getInt("Q_QueueId");
          tempXml.append(gen.writeValueOf("QueueId", String.valueOf(queueId)));
          int assnuserId = rs.getInt("Q_UserId");

          tempXml.append(gen.writeValueOf("UserID", String.valueOf(assnuserId)));
          tempXml.append(gen.writeValueOf("WorkitemState", rs.getString("WorkItemState")));
          if (!bfoundInHistory) {
            bfoundInHistory = true;
          }
          if (bfoundInHistory) {
            tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString("InstrumentStatus")));
            tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString("CheckListCompleteFlag")));
            tempXml.append(gen.writeValueOf("Status", rs.getString("Status")));
            tempXml.append(gen.writeValueOf("Referredby", rs.getString("ReferredByName")));
            tempXml.append(gen.writeValueOf("Referredto", rs.getString("ReferredTo")));
            userName = rs.getString("CreatedByName");
            userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
            if (userInfo != null)
              personalName = userInfo.getPersonalName();
            else
              personalName = null;
            tempXml.append(gen.writeValueOf("CreatedByUserName", userName));
            tempXml.append(gen.writeValueOf("CreatedByPersonalName",personalName));

            tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString("CreatedDateTime")));
            tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString("IntroductionDateTime")));
            userName = rs.getString("IntroducedBy");
            userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
            if (userInfo != null)
              personalName = userInfo.getPersonalName();
            else
              personalName = null;
            tempXml.append(gen.writeValueOf("IntroducedBy", userName));
            tempXml.append(gen.writeValueOf("IntroducedByPersonalName",personalName));

            tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString("ProcessInstanceState")));

            // CacheTime is the process definition's last modified time, formatted as yyyy-MM-dd
            // HH:mm:ss with Locale.US so the digits and pattern do not depend on the server
            // locale.
            tempXml.append(gen.writeValueOf("CacheTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, prcoessdefid))));
          }
          // The result set is closed before rs and pstmt are reused for the privilege queries. All
          // row values needed later (prcoessdefid, queueId, assnuserId, aType) have already been
          // read.
          if(rs!=null)
          {
            rs.close();
                    rs = null;
          }

          if(bCheckQueryWorkStep)
          {
            // For assignment types F and E, the query work step is needed only when the item is
            // assigned to someone other than the caller.
            if(aType.trim().equalsIgnoreCase("F") || aType.trim().equalsIgnoreCase("E"))
            {
              if(assnuserId != userid)
                bFetchQueryWorkStepId = true;
            }
            else
            {

              if(bInQueue)
              {
                if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
                   pstmt = tarConn.prepareStatement("Select QueueDefTable.FilterOption, "
                          + " from QueueDefTable " + ", QUserGroupView "
                          + " where QueueDefTable.QueueID = QUserGroupView.QueueID"
                          + " AND QueueDefTable.QueueID = ?" + " AND UserId = ? ");
                else
                   pstmt = con.prepareStatement("Select QueueDefTable.FilterOption, "
                          + " from QueueDefTable " + ", QUserGroupView "
                          + " where QueueDefTable.QueueID = QUserGroupView.QueueID"
                          + " AND QueueDefTable.QueueID = ?" + " AND UserId = ? ");

                pstmt.setInt(1,queueId);
                pstmt.setInt(2,userid);
                pstmt.execute();
                rs = pstmt.getResultSet();

                //Check for correct privilege
                if(rs != null && rs.next())
                {
                  filterOption = rs.getInt("FilterOption");
                  queueFilter = rs.getString("QueueFilter");
                  queueFilter = rs.wasNull() ? "" : queueFilter;
                }
                else
                {
                  bFetchQueryWorkStepId = true;
                }
                rs.close();
                pstmt.close();
                if(!bFetchQueryWorkStepId &&
                   (filterOption == 2 ||
                    filterOption == 3))
                {
                  // filterOption 2 matches the caller and 3 excludes the caller. For example, with
                  // userid 7 and option 3 this builds "filterValue != 7".
                  filterValue = "  filterValue" + (filterOption == 3 ? " != " : " = ") +
                      userid;

                  strBuff = new StringBuffer(" SELECT ProcessInstanceId From ");
                  strBuff.append(" WFInstrumentTable " +  WFSUtil.getTableLockHintStr(dbType));
                  strBuff.append(" WHERE ProcessInstanceId = ? ");
                  strBuff.append(" AND WorkItemId = ? ");
                  strBuff.append(" AND RoutingStatus = ? ");
                  strBuff.append(" AND ( ");
                  strBuff.append(filterValue);
                  strBuff.append(" ) ");
                  strBuff.append(WFSUtil.getQueryLockHintStr(dbType));
                  WFSUtil.printOut(engine,strQuery.toString());
                  pstmt = con.prepareStatement(strQuery.toString());
                  WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
                  pstmt.setInt(2,nwrkItmId);
                  WFSUtil.DB_SetString(3,"N" ,pstmt,dbType);
                  parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId), "N" }));
                  rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, strQuery.toString(), pstmt,
                                                parameters,debugFlag,engine);
                  parameters.clear();

                  if (rs!=null & rs.next())
                    bFetchQueryWorkStepId = false;
                  else
                    bFetchQueryWorkStepId = true;

                  rs.close();
                  pstmt.close();
                }

                if(!bFetchQueryWorkStepId)
                {
                  //Code to check if workitem exists in this folder =========START======================================
                  String innerOrderBy = "";
                  String[] result = null;
                  // getQueryFilter returns {filter, order by}, and only the filter is used here.
                  // An empty or null filter skips the folder check and leaves
                  // bFetchQueryWorkStepId false.
                  result = WFSUtil.getQueryFilter(con,queueId,dbType,participant,queueFilter,engine);
                  queryFilter = result[0];
                  innerOrderBy = result[1];

                  if(queryFilter != null && !queryFilter.trim().equals(""))
                  {
                    strBuff = new StringBuffer(" SELECT ProcessInstanceId From ");
                    strBuff.append(" WFInstrumentTable ");
                    strBuff.append(" WHERE ProcessInstanceId = ? ");
                    strBuff.append(" AND WorkItemId = ? ");
                    strBuff.append(" AND ( ");
                    strBuff.append(queryFilter);
                    strBuff.append(" ) ");
                    strBuff.append(WFSUtil.getQueryLockHintStr(dbType));

                    pstmt = con.prepareStatement(strBuff.toString());

                    WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
                    pstmt.setInt(2,nwrkItmId);
                    parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
                    rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, strBuff.toString(), pstmt,
                                                  parameters,debugFlag,engine);
                    parameters.clear();

                    if (rs!=null & rs.next())
                      bFetchQueryWorkStepId = false;
                    else
                      bFetchQueryWorkStepId = true;

                    rs.close();
                    pstmt.close();
                  }
                  //Code to check if workitem exists in this folder =========END======================================
                }
              }
              else
              {
                bFetchQueryWorkStepId = true;
              }
            }
            // The item's process must have an activity of type 11 in a queue the caller belongs to
            // through QUserGroupView. The first matching ActivityId is added as QueryActivityId.
            if(bFetchQueryWorkStepId)
            {
              //Query work step needs to be fetched and querywrokstep activity id needs to be added in the xml
              //Code for trying to get Query Work step Activity Id Starts Here

              if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
                 pstmt = tarConn.prepareStatement("Select ActivityTable.ActivityId "
                        + "from ActivityTable, QueueStreamTable "
                        + ", QUserGroupView where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId "
                        + " AND ActivityTable.ActivityId = QueueStreamTable.ActivityId "
                        + " AND QUserGroupView.QueueId = QueueStreamTable.QueueId "
                        + " AND ActivityTable.ActivityType = 11"
                        + " AND ActivityTable.ProcessDefId = ? "
                        + " AND QUserGroupView.UserId = ? ");
              else
                 pstmt = con.prepareStatement("Select ActivityTable.ActivityId "
                        + "from ActivityTable, QueueStreamTable "
                        + ", QUserGroupView where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId "
                        + " AND ActivityTable.ActivityId = QueueStreamTable.ActivityId "
                        + " AND QUserGroupView.QueueId = QueueStreamTable.QueueId "
                        + " AND ActivityTable.ActivityType = 11"
                        + " AND ActivityTable.ProcessDefId = ? "
                        + " AND QUserGroupView.UserId = ? ");

              pstmt.setInt(1,prcoessdefid);
              pstmt.setInt(2,userid);
              pstmt.execute();
              rs = pstmt.getResultSet();

              //Check for correct privilege
              if(rs != null && rs.next())
              {
                tempXml.append("<QueryActivityId>" +rs.getString("ActivityId")+ "</QueryActivityId>");
              }
              else
              {
                // No query work step is reachable for this user, so the call fails with 300/838.
                // The Instrument XML built so far is discarded because mainCode is no longer 0.
                mainCode= 300;
                subCode = 838;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
              }

              rs.close();
              pstmt.close();
              //Code for trying to get Query Work step Activity Id Ends Here
            }
          }

          tempXml.append("</Instrument>\n");
        }
        else {
          mainCode = 15;
          subCode = 4;
        }
        // The commit and restore run only when autocommit was turned off above.
        if (!con.getAutoCommit()) {
          con.commit();
          con.setAutoCommit(true);
        }

      } else {
        mainCode= 11;
        subCode =0;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }

      // The output XML is built only when no error code was set.
      if (mainCode == 0) {
        //Write Output Xml
        outputXML = new StringBuffer(500);
        outputXML.append(gen.createOutputFile("WFGetWorkitemData"));
        outputXML.append("<Exception>\n" +
                             "<MainCode>" + 0 + "</MainCode>\n" +
                         "</Exception>\n");
        outputXML.append(tempXml);
        outputXML.append(gen.closeOutputFile("WFGetWorkitemData"));
      }
    } catch (SQLException e) {
          //Exception occurred during SQl operations
          WFSUtil.printErr(engine,"", e);
          mainCode = 15;
          subCode = 801;
          subject = WFSErrorMsg.getMessage(mainCode);
          errType = "FATAL";
          // Driver error code 0 with SQL state 08S01 gives the JTSSQLError message plus the state.
          // Error code 0 with any other state leaves descr as it was. A non-zero code uses the
          // driver message.
          if(e.getErrorCode()==0 ){
              if(e.getSQLState().equalsIgnoreCase("08S01")){
                JTSSQLError jtsSQLError= new   JTSSQLError(e.getSQLState());
                descr =jtsSQLError.getMessage() +"(SQL State : "+ e.getSQLState() +")";
              }
          }
          else descr = e.getMessage();
    } catch (NumberFormatException e) {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 802;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    } catch (NullPointerException e) {
      WFSUtil.printErr(engine,"", e);
      mainCode =400;
      subCode = 803 ;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }catch (WFSException e) {
        // Any WFSException is reported as 18/0, and its own codes and text are not passed on.
        mainCode = 18;
              subCode = 0;
        subject = WFSErrorMsg.getMessage(mainCode);
              errType = "TEMPORARY";
              descr = WFSErrorMsg.getMessage(subCode);
    } catch (JTSException e) {
          mainCode =400;
          // The JTSException's own error code becomes the subCode.
          subCode= e.getErrorCode();
          subject = WFSErrorMsg.getMessage(mainCode);
          errType = "TEMPORARY";

          descr = e.getMessage();
    } catch (Exception e) {
          WFSUtil.printErr(engine,"", e);
      mainCode =400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }catch (Error e) {
        WFSUtil.printErr(engine,"", e);
        mainCode =400;
        subCode = 804;
        subject = WFSErrorMsg.getMessage(mainCode);
        errType = "TEMPORARY";
        descr = e.toString();
    }finally {
      try{
        if(stmt != null) {
          stmt.close();
          stmt = null;
        }
      }catch(Exception ignored){
      }
      try{
        if(pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch(Exception ignored){
      }
      // Any non-zero mainCode ends here. The target cabinet connection is closed quietly first,
      // then the error is thrown. Because the throw sits in finally, it replaces the return and
      // any exception still in flight.
      if(mainCode != 0){
        if(tarConn != null) {
          try {
            tarConn.close();
          } catch(Exception ignored) {
          }
          tarConn = null;
        }
        throw new WFSException(mainCode,subCode,errType,subject,descr);
      }
       
       // On success the target cabinet connection is closed here. If closing fails, a WFSException
       // is thrown with mainCode 0, and the output already built is not returned.
       if(tarConn!=null)
       {
            try
            {
               tarConn.close();
               tarConn = null;
            }
            catch(Exception ex)
            {
                WFSUtil.printOut(engine,"[Exception occurred while trying to close the Connection for Target Cabinet ::: "+ex);
                throw new WFSException(mainCode,subCode,errType,subject,descr);
            }
       }
    }

    //Return Formatted Output XML
    return outputXML.toString() ;
  }
}
