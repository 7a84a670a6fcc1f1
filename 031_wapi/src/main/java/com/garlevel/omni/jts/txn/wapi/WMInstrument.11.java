package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class WMInstrument extends NGOServerInterface
{
   public String getNextUnlockedWorkitem(Connection con,String sessionId,WFParticipant p,
                                         int queueId,String filterStr,XMLGenerator xmlGen,
                                         boolean withAliasName) throws JTSException,WFSException {
        ResultSet rs = null;
        Statement st = null;
        int errType = 0;
        int subErrType = 0;
        int nRet = -1;
        String errTxt = null;
        String subErrTxt = null;
        String errFatality = "TEMPORARY";
		StringBuffer outputXml = null;
		try {      
           int dbType = ServerProperty.getReference().getDBType(sessionId);
		  
           if(p != null && p.gettype() == 'U' )
           {
               int userid = p.getid();
               String username = p.getname();
			   
               st = con.createStatement();
               StringBuffer select_sql = new StringBuffer(500);
               HashMap attributeIdMap = new HashMap() ;
               HashMap userAttributeIdMap = new HashMap() ;
               
               if(withAliasName){
                   rs = st.executeQuery("Select PARAM1 , Alias  from VarAliasTable where QueueId = " + queueId + " Order By Id ASC ");              
                   if((rs != null) && (rs.next())){  
                        do {
                              String attrId = rs.getString("PARAM1");
                              String attrName = rs.getString("Alias");
                              attributeIdMap.put(attrId,attrName);                                   
                          } while(rs.next());
                     }
                   rs.close(); rs = null;
               }
             
               select_sql.append("Select");
               select_sql.append(WFSUtil.getFetchPrefixStr(dbType, 1));
               select_sql.append(" ProcessInstanceId, ProcessInstanceId as WorkItemName, ProcessDefId, ProcessName, ActivityId, ActivityName, PriorityLevel, LockStatus, LockedByName, ValidTill, StateName, EntryDateTime, LockedTime, AssignedUser ,WorkItemId , QueueName , AssignmentType , QueueType , Q_QueueID , PreviousStage , WorkItemState ");
               select_sql.append(" From WORKINPROCESSTABLE " + WFSUtil.getTableLockHintStr(dbType));
               select_sql.append(" Where Q_Userid =");
               select_sql.append(userid);
               select_sql.append(" And Q_QueueId = ");
               select_sql.append(queueId);
               select_sql.append(" And LockedByName = '");
               select_sql.append((username == null ? null : username.replace("'", "''"))+"'");
               select_sql.append(filterStr);
               select_sql.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));
               select_sql.append(WFSUtil.getQueryLockHintStr(dbType));
               rs = st.executeQuery(select_sql.toString());
               if(rs != null && rs.next() == false)
               {
                 rs.close(); rs = null;
             
                 if(queueId > 0) {
                        StringBuffer qSelSql = new StringBuffer(100);
                        qSelSql.append("Select QueueType, QueueFilter, OrderBy, SortOrder From QueueDefTable where QueueId = ");
                        qSelSql.append(queueId);
                        rs = st.executeQuery(qSelSql.toString());
                        if(rs == null || rs.next() == false) {
                            errType = 26;
                            if(rs != null){ rs.close(); rs = null;}
                        }
                        else
                        {
                            char queueType = 0;
                            String objectType = null;
                            String result = null;
                            String queueFilter = null;
                            String strOrderBy = "";

                            objectType = rs.getString("QueueType");
							queueType = rs.wasNull() ? 0:objectType.charAt(0);
							queueFilter = rs.getString("QueueFilter");
                            queueFilter = rs.wasNull() ? "" : queueFilter;
                            int orderByFlag = rs.getInt("OrderBy");
                            String sortOrderByFlag = rs.getString("SortOrder");
                            if(rs.wasNull()){
                                sortOrderByFlag = "A"; //By default Sort Order is Ascending
                            }

                            if (rs != null){
                                rs.close();
                                rs=null;
                            }

                            if (queueType == 'F'){

                                String additionalOrder = null;
                                StringBuffer qrySql = new StringBuffer(100);
                                String orderByTime = "WorkListTable.Entrydatetime ";
                                switch(orderByFlag)
                                {
                                    case 1:
                                        orderByTime = "WorkListTable.PriorityLevel ";
                                        additionalOrder = "WorkListTable.Entrydatetime ASC";
                                        break;
                                    default:
                                        orderByTime = "WorkListTable.Entrydatetime ";
                                        break;
                                }

                                strOrderBy = " ORDER BY " + orderByTime + ((sortOrderByFlag.equals("A")) ? " ASC ":" DESC ");
                                strOrderBy = strOrderBy+((additionalOrder == null)?"":","+additionalOrder);
                                qrySql.append(" Select QueueID From Qusergroupview Where userID =");
                                qrySql.append(userid);
                                qrySql.append(" And QueueId = ");
                                qrySql.append(queueId);
                                result = qrySql.toString();
                                rs = st.executeQuery(result);
                                if(rs == null || rs.next() == false ) {
                                    errType = 12;
                                    if(rs != null){ rs.close(); rs = null; }
                                } else {
                                    String queryFilter = "";
                                    String queryOrderBy = "";
                                    String[] module = null;

                                    rs.close(); rs = null;

                                    module = WFSUtil.getQueryFilter(con,queueId,dbType,p, queueFilter);
                                    queryFilter = (String)module[0];
                                    queryOrderBy = (String)module[1];

                                    qrySql = new StringBuffer(100);
                                    qrySql.append(" SELECT * FROM (");
                                    qrySql.append(" Select ");
                                    qrySql.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                                    qrySql.append(" WorkListTable.ProcessInstanceId , WorkListTable.WorkitemId ");
                                    qrySql.append(" From WorkListTable  ");
                                    qrySql.append(WFSUtil.getLockPrefixStr(dbType));
                                    qrySql.append(((queryFilter.trim().equals(""))&&(queryOrderBy.trim().equals("")))?"":" , QueueDataTable "+WFSUtil.getTableLockHintStr(dbType));
                                    qrySql.append(" Where Q_QueueId = ");
                                    qrySql.append(queueId);
                                    qrySql.append(" And ( WorkItemState < 3 OR  WorkItemState > 6 )");
                                    qrySql.append(((queryFilter.trim().equals(""))&&(queryOrderBy.trim().equals("")))?"":" AND WorkListTable.ProcessInstanceId = QueueDataTable.ProcessInstanceId AND WorkListTable.WorkItemId = QueueDataTable.WorkItemId ");
                                    qrySql.append((queryFilter.trim().equals(""))?"":"  AND ( "+queryFilter+" ) ");
                                    qrySql.append((queryOrderBy.trim().equals(""))?strOrderBy:" ORDER BY "+queryOrderBy);
                                    qrySql.append(") WorkListTable ");
                                    qrySql.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
                                    if(con.getAutoCommit()){
										con.setAutoCommit(false);
									}
                                    qrySql.append(WFSUtil.getQueryLockHintStr(dbType));
                                    result = qrySql.toString();
                                    rs = st.executeQuery(result);

                                    // condition matching at most the first five fetched workitems
                                    StringBuffer whereCond = new StringBuffer(50);
                                    int nRowCount = 0;
                                    if(rs != null){
                                        while(rs.next()){
                                            if(nRowCount == 0){
                                                whereCond.append(" ( ProcessInstanceid = ");
                                                whereCond.append(WFSUtil.TO_STRING(rs.getString(1),true,dbType));
                                                whereCond.append(" AND WorkitemId = ");
                                                whereCond.append(rs.getInt(2));
                                                whereCond.append(")");
                                            }else if((nRowCount > 0)&&(nRowCount < 5)) {
                                                whereCond.append(" OR ");
                                                whereCond.append(" ( ProcessInstanceid = ");
                                                whereCond.append(WFSUtil.TO_STRING(rs.getString(1),true,dbType));
                                                whereCond.append(" AND WorkitemId = ");
                                                whereCond.append(rs.getInt(2));
                                                whereCond.append(")");
                                            }
                                            nRowCount++;
                                        }
                                        rs.close(); rs = null;
                                    }
                                    if(nRowCount == 0){
                                        errType = 18;
                                    }else{

                                        // move the picked workitems into WorkInProcessTable, locked by this user
                                        qrySql = new StringBuffer(500);
                                        long timestamp = System.currentTimeMillis();

                                        qrySql.append("Insert into WorkinProcesstable ");
                                        qrySql.append("(ProcessInstanceId,WorkItemId,ProcessName,");
                                        qrySql.append("ProcessVersion,ProcessDefID,LastProcessedBy,");
                                        qrySql.append("ProcessedBy,ActivityName,ActivityId,");
                                        qrySql.append("EntryDateTime,");
                                        qrySql.append("ParentWorkItemId,AssignmentType,CollectFlag,");
                                        qrySql.append("PriorityLevel,ValidTill,Q_StreamId,");
                                        qrySql.append("Q_QueueId,Q_UserId,AssignedUser,");
                                        qrySql.append("FilterValue,CreatedDateTime,WorkItemState,Statename,");
                                        qrySql.append("ExpectedWorkitemDelay,PreviousStage,LockedByName,");
                                        qrySql.append("LockStatus,LockedTime,Queuename,Queuetype,guid) ");
                                        qrySql.append("Select ProcessInstanceId,WorkItemId,ProcessName,");
                                        qrySql.append("ProcessVersion,ProcessDefID,LastProcessedBy,");
                                        qrySql.append("ProcessedBy,ActivityName,ActivityId,");
                                        qrySql.append("EntryDateTime,");
                                        qrySql.append("ParentWorkItemId,AssignmentType,CollectFlag,");
                                        qrySql.append("PriorityLevel,ValidTill,Q_StreamId,");
                                        qrySql.append("Q_QueueId,");
                                        qrySql.append(userid);
                                        qrySql.append(" as userid, ");
                                        qrySql.append(WFSUtil.TO_STRING(username,true,dbType));
                                        qrySql.append(" as username ,FilterValue,CreatedDateTime,2 as State , "+WFSUtil.TO_STRING("RUNNING",true,dbType)+" as Statename,");
                                        qrySql.append("ExpectedWorkitemDelay,PreviousStage,");
                                        qrySql.append(WFSUtil.TO_STRING(username,true,dbType));
                                        qrySql.append(" as username1 ,'Y' as LockStatus,");
                                        qrySql.append(WFSUtil.getDate(dbType));
                                        qrySql.append(",Queuename,Queuetype, ");
                                        qrySql.append(timestamp);
                                        qrySql.append(" as guid from Worklisttable ");
                                        qrySql.append(WFSUtil.getTableLockHintStr(dbType));
                                        qrySql.append(" Where ");
                                        qrySql.append(whereCond);
                                        qrySql.append(WFSUtil.getQueryLockHintStr(dbType));
                                        nRet = st.executeUpdate(qrySql.toString());

                                        if(nRet <= 0){
                                            errType = 18;
                                            if(!con.getAutoCommit()){
											con.rollback();
                                            con.setAutoCommit(true);
											}
                                        }else{
                                            qrySql = new StringBuffer(300);
                                            qrySql.append("Delete from Worklisttable where ");
                                            qrySql.append(whereCond);
                                            nRet = st.executeUpdate(qrySql.toString());

                                            if(nRet <= 0){
                                                errType = 18;
                                                if(!con.getAutoCommit()){
												con.rollback();
                                                con.setAutoCommit(true);
												}
                                            }else{
											if(!con.getAutoCommit()){
                                            con.commit();
                                            con.setAutoCommit(true);
											}
                                                qrySql = new StringBuffer(300);
                                                qrySql.append(select_sql);
                                                rs = st.executeQuery(qrySql.toString());
                                                if((rs != null) && (rs.next() == false)){
                                                    errType = 18;
                                                    if(rs != null){ rs.close();rs = null;}
                                                }
                                            }
                                        } 
                                    } 
                                }
                            }  else {
								errType = 26;
                            }
                        }
                 } else {
					errType = 26;
                 }
               }

               if(errType == 0){
					outputXml = new StringBuffer(500);
					outputXml.append("<Instrument>\n");
					
					String procinstid = rs.getString("ProcessInstanceId");
					if(attributeIdMap.containsKey("ProcessInstanceName") && withAliasName){
						userAttributeIdMap.put("ProcessInstanceName", (String)attributeIdMap.get("ProcessInstanceName")+":"+procinstid);
						attributeIdMap.remove("ProcessInstanceName");
					}
					outputXml.append(xmlGen.writeValueOf("ProcessInstanceId", procinstid));
					outputXml.append(xmlGen.writeValueOf("WorkItemName", rs.getString("WorkItemName")));

					int processDefId = rs.getInt("ProcessDefId");
					outputXml.append(xmlGen.writeValueOf("RouteId", processDefId+""));
					outputXml.append(xmlGen.writeValueOf("RouteName", rs.getString("ProcessName")));

					int workStageId = rs.getInt("ActivityId");
					if(attributeIdMap.containsKey("ActivityId") && withAliasName){
						userAttributeIdMap.put("ActivityId", (String)attributeIdMap.get("ActivityId")+":"+workStageId);
						attributeIdMap.remove("ActivityId");
					}
					outputXml.append(xmlGen.writeValueOf("WorkStageId", workStageId+""));

					String activityName = rs.getString("ActivityName");
					if(attributeIdMap.containsKey("ActivityName") && withAliasName){
						userAttributeIdMap.put("ActivityName", (String)attributeIdMap.get("ActivityName")+":"+activityName);
						attributeIdMap.remove("ActivityName");
					}
					outputXml.append(xmlGen.writeValueOf("ActivityName", activityName));

					String priorityLevel = rs.getString("PriorityLevel");
					if(attributeIdMap.containsKey("PriorityLevel") && withAliasName){
						userAttributeIdMap.put("PriorityLevel", (String)attributeIdMap.get("PriorityLevel")+":"+priorityLevel);
						attributeIdMap.remove("PriorityLevel");
					}
					outputXml.append(xmlGen.writeValueOf("PriorityLevel", priorityLevel));

					String lockStatus2 = rs.getString("LockStatus");
					if(attributeIdMap.containsKey("LockStatus") && withAliasName){
						userAttributeIdMap.put("LockStatus", (String)attributeIdMap.get("LockStatus")+":"+lockStatus2);
						attributeIdMap.remove("LockStatus");
					}
					outputXml.append(xmlGen.writeValueOf("LockStatus", lockStatus2));

					String lockedByName1 = rs.getString("LockedByName");
					if(attributeIdMap.containsKey("LockedByName") && withAliasName){
						userAttributeIdMap.put("LockedByName", (String)attributeIdMap.get("LockedByName")+":"+lockedByName1);
						attributeIdMap.remove("LockedByName");
					}

					String lockedByPersonalName1 = null;
					WFUserInfo wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+lockedByName1).getData();
					if(wfUser != null){
						lockedByPersonalName1 = wfUser.getPersonalName();
					}

					outputXml.append(xmlGen.writeValueOf("LockedByUserName", lockedByName1));
					outputXml.append(xmlGen.writeValueOf("LockedByPersonalName", lockedByPersonalName1));

					String validTill = rs.getString("ValidTill");
					if(attributeIdMap.containsKey("ValidTill") && withAliasName){
						userAttributeIdMap.put("ValidTill", (String)attributeIdMap.get("ValidTill")+":"+validTill);
						attributeIdMap.remove("ValidTill");
					}
					outputXml.append(xmlGen.writeValueOf("ExpiryDateTime", validTill));

					outputXml.append(xmlGen.writeValueOf("WorkitemState", rs.getString("StateName")));

					String entryDateTime1 = rs.getString("EntryDateTime");
					if(attributeIdMap.containsKey("EntryDateTime") && withAliasName){
						userAttributeIdMap.put("EntryDateTime", (String)attributeIdMap.get("EntryDateTime")+":"+entryDateTime1);
						attributeIdMap.remove("EntryDateTime");
					}
					outputXml.append(xmlGen.writeValueOf("EntryDateTime", entryDateTime1));

					String lockedTime1 = rs.getString("LockedTime");
					if(attributeIdMap.containsKey("LockedTime") && withAliasName){
						userAttributeIdMap.put("LockedTime", (String)attributeIdMap.get("LockedTime")+":"+lockedTime1);
						attributeIdMap.remove("LockedTime");
					}
					outputXml.append(xmlGen.writeValueOf("LockedTime", lockedTime1));

					String assignedTo = rs.getString("AssignedUser"); 

					String assignedToPersonalName = null;
					wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+assignedTo).getData();
					if(wfUser != null){
						assignedToPersonalName = wfUser.getPersonalName();
					}

					outputXml.append(xmlGen.writeValueOf("AssignedTo", assignedTo));
					outputXml.append(xmlGen.writeValueOf("AssignedToPersonalName", assignedToPersonalName));  

					int workitemid = rs.getInt("WorkItemId");
					outputXml.append(xmlGen.writeValueOf("WorkItemId", workitemid+""));
					
					String queueName = rs.getString("QueueName");
					if(attributeIdMap.containsKey("QueueName") && withAliasName){
						userAttributeIdMap.put("QueueName", (String)attributeIdMap.get("QueueName")+":"+queueName);
						attributeIdMap.remove("QueueName");
					}
					outputXml.append(xmlGen.writeValueOf("QueueName", queueName));					
					
					String assignmentType = rs.getString("AssignmentType");
					if(attributeIdMap.containsKey("AssignmentType") && withAliasName){
						userAttributeIdMap.put("AssignmentType", (String)attributeIdMap.get("AssignmentType")+":"+assignmentType);
						attributeIdMap.remove("AssignmentType");
					}
					outputXml.append(xmlGen.writeValueOf("AssignmentType", assignmentType));

					String queueTypeInDefTable = rs.getString("QueueType");
					if(attributeIdMap.containsKey("QueueType") && withAliasName){
						userAttributeIdMap.put("QueueType", (String)attributeIdMap.get("QueueType")+":"+queueTypeInDefTable);
						attributeIdMap.remove("QueueType");
					}
					outputXml.append(xmlGen.writeValueOf("QueueType", queueTypeInDefTable));

					outputXml.append(xmlGen.writeValueOf("QueueId", rs.getString("Q_QueueID")));

					if(attributeIdMap.containsKey("PreviousStage") && withAliasName){
						userAttributeIdMap.put("PreviousStage", (String)attributeIdMap.get("PreviousStage")+":"+rs.getString("PreviousStage"));
						attributeIdMap.remove("PreviousStage");
					}		
					if(attributeIdMap.containsKey("WorkItemState") && withAliasName){
						userAttributeIdMap.put("WorkItemState", (String)attributeIdMap.get("WorkItemState")+":"+rs.getString("WorkItemState"));
						attributeIdMap.remove("WorkItemState");
					}		

					rs.close(); rs = null;

					// remaining aliased attributes are fetched as extra columns of the next query
					int colCount = 8;
					String attrAliasList = "";
					if(!attributeIdMap.isEmpty() && withAliasName){
						Iterator iterator = attributeIdMap.keySet().iterator();
						String attribidStr = "";
						String alias = "";
						while(iterator.hasNext()){
							attribidStr = (String)iterator.next();
							alias = (String)attributeIdMap.get(attribidStr);
							if(attrAliasList.length() == 0){
								attrAliasList = attribidStr+" AS "+alias;
							}else{
								attrAliasList = attrAliasList+" , "+attribidStr+" AS "+alias;
							}
						}
					}
						
					StringBuffer sbSql = new StringBuffer();
					sbSql.append("SELECT CreatedByName , CreatedDateTime, IntroductionDateTime , IntroducedBy , ProcessInstanceState , InstrumentStatus, CheckListCompleteFlag , Status ");
					if(attrAliasList.length() > 0){
						sbSql.append(", "+attrAliasList);
					}												
					sbSql.append(" FROM PROCESSINSTANCETABLE , QUEUEDATATABLE ");
					sbSql.append(" Where PROCESSINSTANCETABLE.ProcessInstanceId =  QUEUEDATATABLE.ProcessInstanceId");
					sbSql.append(" AND PROCESSINSTANCETABLE.ProcessInstanceId = ");
					sbSql.append(WFSUtil.TO_STRING(procinstid,true,dbType));
					sbSql.append(" AND QUEUEDATATABLE.WorkItemId = ");
					sbSql.append(workitemid);
					rs = st.executeQuery(sbSql.toString());
						
					ResultSetMetaData md = rs.getMetaData();
					int columnCount = md.getColumnCount();
					if((rs != null) && (rs.next())){
						String createdByName = rs.getString("CreatedByName");
						String createdByPersonalName = null;						
						wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+createdByName).getData();
						if(wfUser != null){
							createdByPersonalName = wfUser.getPersonalName();
						}
						if(attributeIdMap.containsKey("CreatedByName") && withAliasName){
							userAttributeIdMap.put("CreatedByName", (String)attributeIdMap.get("CreatedByName")+":"+createdByName);
							attributeIdMap.remove("CreatedByName");
						}
						outputXml.append(xmlGen.writeValueOf("CreatedByUserName", createdByName));
						outputXml.append(xmlGen.writeValueOf("CreatedByPersonalName", createdByPersonalName));

						String createdDateTime = rs.getString("CreatedDateTime");
						if(attributeIdMap.containsKey("CreatedDateTime") && withAliasName){
							userAttributeIdMap.put("CreatedDateTime", (String)attributeIdMap.get("CreatedDateTime")+":"+createdDateTime);
							attributeIdMap.remove("CreatedDateTime");
						}
						outputXml.append(xmlGen.writeValueOf("CreationDateTime", createdDateTime));
						
						String introductionDateTime = rs.getString("IntroductionDateTime");
						if(attributeIdMap.containsKey("IntroductionDateTime") && withAliasName){
							userAttributeIdMap.put("IntroductionDateTime", (String)attributeIdMap.get("IntroductionDateTime")+":"+introductionDateTime);
							attributeIdMap.remove("IntroductionDateTime");
						}
						outputXml.append(xmlGen.writeValueOf("IntroductionDateTime", introductionDateTime ));
						
						String introducedBy = rs.getString("IntroducedBy");
						if(attributeIdMap.containsKey("IntroducedBy") && withAliasName){
							userAttributeIdMap.put("IntroducedBy", (String)attributeIdMap.get("IntroducedBy")+":"+introducedBy);
							attributeIdMap.remove("IntroducedBy");
						}
						
						String introducedByPersonalName = null;
						wfUser = (WFUserInfo)CachedObjectCollection.getReference().getCacheObject(con, sessionId, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+introducedBy).getData();
						if(wfUser != null){
							introducedByPersonalName = wfUser.getPersonalName();
						}
						outputXml.append(xmlGen.writeValueOf("IntroducedBy", introducedBy));
						outputXml.append(xmlGen.writeValueOf("IntroducedByPersonalName", introducedByPersonalName));
						
						String processInstanceState = rs.getString("ProcessInstanceState");
						if(attributeIdMap.containsKey("ProcessInstanceState") && withAliasName){
							userAttributeIdMap.put("ProcessInstanceState", (String)attributeIdMap.get("ProcessInstanceState")+":"+processInstanceState);
							attributeIdMap.remove("ProcessInstanceState");
						}
						outputXml.append(xmlGen.writeValueOf("ProcessInstanceState", processInstanceState));
					
						String instrumentStatus = rs.getString("InstrumentStatus");
						if(attributeIdMap.containsKey("InstrumentStatus") && withAliasName){
							userAttributeIdMap.put("InstrumentStatus", (String)attributeIdMap.get("InstrumentStatus")+":"+instrumentStatus);
							attributeIdMap.remove("InstrumentStatus");
						}
						outputXml.append(xmlGen.writeValueOf("InstrumentStatus", instrumentStatus));
						
						String checkListCompleteFlag1 = rs.getString("CheckListCompleteFlag");
						if(attributeIdMap.containsKey("CheckListCompleteFlag") && withAliasName){
							userAttributeIdMap.put("CheckListCompleteFlag", (String)attributeIdMap.get("CheckListCompleteFlag")+":"+checkListCompleteFlag1);
							attributeIdMap.remove("CheckListCompleteFlag");
						}
						outputXml.append(xmlGen.writeValueOf("CheckListCompleteFlag", checkListCompleteFlag1));
						
						String status3 = rs.getString("Status");
						if(attributeIdMap.containsKey("Status") && withAliasName){
							userAttributeIdMap.put("Status", (String)attributeIdMap.get("Status")+":"+status3);
							attributeIdMap.remove("Status");
						}
						outputXml.append(xmlGen.writeValueOf("Status", status3));

						if(columnCount > colCount && withAliasName){
							Iterator it = attributeIdMap.keySet().iterator();
							String attribId = "";
							String alias = "";
							while(it.hasNext()){
								attribId = (String)it.next();
								alias = (String)attributeIdMap.get(attribId);
								String newAlias = alias+":"+rs.getString(alias);
								userAttributeIdMap.put(attribId,newAlias);
							}
						}
						
						if(withAliasName){
							outputXml.append( aliasXmlFun( userAttributeIdMap ) );
						}						
					}

					if(rs != null){ rs.close(); rs = null; }

					outputXml.append("</Instrument>\n");      
					WFSUtil.genLog(sessionId,con,processDefId,procinstid,workStageId,activityName,7,userid,queueId,queueName,workitemid,username);
			    }else{
					subErrType = 0;
					errTxt = WFSErrorMsg.getMessage(errType);
					subErrTxt = WFSErrorMsg.getMessage(subErrType);
					errFatality = "TEMPORARY";   
				}
		   }else{
					errType = 11;
					subErrType = 0;
					errTxt = WFSErrorMsg.getMessage(errType);
					subErrTxt = WFSErrorMsg.getMessage(subErrType);
					errFatality = "TEMPORARY";
		   }
		} catch(SQLException sqle) {
           WFSUtil.printErr("",sqle);
           errType = 15;
           subErrType = 801;
           errTxt  = WFSErrorMsg.getMessage(errType);
           errFatality = "FATAL";
           if(sqle.getErrorCode() == 0){
               if(sqle.getSQLState().equalsIgnoreCase("08S01")){
                   subErrTxt = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
               }
           }else{
             subErrTxt = sqle.getMessage();
           }
       } catch (NumberFormatException nfe) {
           WFSUtil.printErr("",nfe);
           errType = 400;
           subErrType = 802;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = nfe.toString();
       } catch (NullPointerException npe) {
           WFSUtil.printErr("",npe);
           errType = 400;
           subErrType = 803;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = npe.toString();
       } catch (Exception e) {
           WFSUtil.printErr("",e);
           errType = 400;
           subErrType = 804;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = e.toString();
       } catch (Error err) {
           WFSUtil.printErr("",err);
           errType = 400;
           subErrType = 804;
           errTxt = WFSErrorMsg.getMessage(errType);
           errFatality = "TEMPORARY";
           subErrTxt = err.toString();
       } finally {
         try{
			if(!con.getAutoCommit()){
				con.rollback();
				con.setAutoCommit(true);
			}
		 } catch(Exception e) { }
		 try{
         if((rs != null)){
            rs.close();
            rs = null;
         }}catch(Exception et){}
		 
         try{
         if((st != null)){
            st.close();
            st = null;
         }}catch(Exception et){}
         	   
         if(errType != 0)
           throw new WFSException(errType,subErrType,errFatality,errTxt,subErrTxt);        
       }
	   
	   return (outputXml.toString());
    }

}
