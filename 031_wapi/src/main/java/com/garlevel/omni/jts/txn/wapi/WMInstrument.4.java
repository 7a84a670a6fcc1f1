package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMInstrument extends NGOServerInterface{


	// Stores the variable alias mapping of a queue and rebuilds the queue's worklist,
	// work-in-process and search views with the returned variables.
	public String WFSetVariableMapping(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGen)throws JTSException, WFSException
	{
		StringBuffer outputXML			= null;
		WFParticipant participant		= null;
        Statement stmt                  = null;
        ResultSet rs                    = null;
		int mainCode					= 0;
		int subCode						= 0;
		String errMsg					= null;
		String errCodeDesc				= null;
		String typeOfError				= "TEMPORARY";
        int dbType						= 0;
        try
		{
		   int sessionID = xmlParserInput.getIntOf("SessionId", 0, false);
		   String engineName = xmlParserInput.getValueOf("EngineName");
		   String queueName = null;
		   int queueId = xmlParserInput.getIntOf("QueueId", 0, false);
           dbType	= ServerProperty.getReference().getDBType(engineName);
		   participant = WFSUtil.WFCheckSession(con, sessionID);
		   // Only sessions of type 'U' may change mappings. Otherwise mainCode 11 is set, no
		   // output is built, and the finally block throws it.
		   if(participant == null || participant.gettype() != 'U')
		   {
			   mainCode	= 11;
			   subCode	= 0;
			   errMsg		= WFSErrorMsg.getMessage(mainCode);
			   errCodeDesc	= WFSErrorMsg.getMessage(subCode);
			   typeOfError	= "TEMPORARY";
		   }
		   else
		   {
		   		int noOfFields			= xmlParserInput.getNoOfFields("Var");
				int startIndex			= 0;
				int endIndex			= 0;
				int aliasCnt 			= 0;
				StringBuffer tempXML	= new StringBuffer(100);
				StringBuffer logXML	= new StringBuffer(100);
				// This snapshot of the request is needed because the NGOIsAdmin call below
				// replaces the parser's content. Line 106 restores it before the Var elements are
				// read.
				StringBuffer inputXML = new StringBuffer(xmlParserInput.toString());
				boolean isTransactionEnabled = false;
				// The flag is true when the connection was in auto-commit mode. Auto-commit is
				// then switched off so the alias delete, the inserts and the log entries commit or
				// roll back together.
				isTransactionEnabled = (con.getAutoCommit() ) ? true : false ;
				if(isTransactionEnabled)
					con.setAutoCommit(false);
					
				// A QueueId of 0 stands for "My Queue" and needs an administrator. A non-zero id
				// must exist in QueueDefTable (else 400/810), and the user must hold the "010100"
				// rights on that queue (else 830).
				if(queueId != 0)
				{
					stmt = con.createStatement();					
					rs = stmt.executeQuery(new StringBuffer().append(" Select QueueName from QueueDefTable ").append(" ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where QueueId = ").append(queueId).append(WFSUtil.getQueryLockHintStr(dbType)).toString());
					if(rs.next())
						queueName = rs.getString(1).trim();
					else
						throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400),	WFSErrorMsg.getMessage(810));
					stmt.close();
					rs.close();
				
					if(WFSUtil.checkRights(con, 'Q', queueName, xmlParserInput, xmlGen, null, "010100")==false)
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));				
					tempXML.append("<QueueName>").append(queueName.trim()).append("</QueueName>");
					logXML.append("<QueueName>").append(queueName.trim()).append("</QueueName>");
				}
				else
				{
					String inputBuff			= null;
					
					StringBuffer isAdminIp = new StringBuffer(100);
                    isAdminIp.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option");
                    isAdminIp.append("><CabinetName>");
			        isAdminIp.append(engineName);
			        isAdminIp.append(("</CabinetName><UserDBId>"));
			        isAdminIp.append(sessionID);
                    isAdminIp.append(("</UserDBId></NGOIsAdmin_Input>"));
                    xmlParserInput.setInputXML(isAdminIp.toString());
                    inputBuff = WFFindClass.getReference().execute("NGOIsAdmin", engineName, con, xmlParserInput, xmlGen);
                    xmlParserInput.setInputXML(inputBuff);
					String mainCodeStr			= xmlParserInput.getValueOf("Status");
					// Any status other than "0", or IsAdmin "N", is reported as 830.
					if(!mainCodeStr.equals("0"))
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
					if(mainCodeStr.equals("0") && xmlParserInput.getValueOf("IsAdmin").equalsIgnoreCase("N"))
						throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));						
						
					tempXML.append("<QueueName>").append("My Queue").append("</QueueName>");	
					logXML.append("<QueueName>").append("My Queue").append("</QueueName>");	
				}

				// This puts back the original request, which the NGOIsAdmin round trip overwrote,
				// so the Var loop reads the caller's fields.
				xmlParserInput.setInputXML(inputXML.toString());
				if(noOfFields >= 0 )  
				{
					String alias			= "";
					String toReturn			= "" ;
					String queueViewFieldName = "";
					String wlistViewFieldName = "";
					String param1			= "";
						String aliasRule		= "";
						StringBuffer queueColVars = new StringBuffer(50);
						StringBuffer wlistColVars = new StringBuffer(50);
						if(noOfFields >= 0)
						{
							stmt = con.createStatement();
							// The delete is the first batch entry, so all alias rows of this
							// queue, including queue 0, are replaced. arrUpdateCount[0] is
							// therefore the delete's row count.
							stmt.addBatch(new StringBuffer().append(" Delete from VarAliasTable where QueueID=").append(queueId).toString());
							int tagFlag = 0;
							for(int pack = 0; pack < noOfFields; pack++)
							{
									startIndex = xmlParserInput.getStartIndex("Var", tagFlag, 0);
									endIndex = xmlParserInput.getEndIndex("Var", startIndex, 0);
									toReturn = xmlParserInput.getValueOf("ToReturn",startIndex,endIndex).toUpperCase();
									alias =  xmlParserInput.getValueOf("Alias",startIndex,endIndex);
									param1 = xmlParserInput.getValueOf("Param1",startIndex,endIndex);
									// "CurrentDateTime" becomes the database's current-date
									// expression. Any other Param1 is qualified for the search
									// view. For example, Param1 "VAR_INT1" with Alias "Amount" and
									// ToReturn "Y" adds ",Queueview.VAR_INT1 as Amount" to
									// queueColVars and ",VAR_INT1 as Amount" to wlistColVars.
									queueViewFieldName = (param1.trim().equalsIgnoreCase("CurrentDateTime")? WFSUtil.getDate(dbType) : new StringBuffer().append("Queueview.").append(param1).toString());
									// CreatedDateTime is qualified with ProcessInstanceTable,
									// matching the fixed column lists. Other names go into the
									// worklist views unqualified.
									wlistViewFieldName = (param1.trim().equalsIgnoreCase("CurrentDateTime")? WFSUtil.getDate(dbType) : (param1.trim().equalsIgnoreCase("CreatedDateTime"))? (new StringBuffer().append("ProcessInstanceTable.").append(param1).toString()) : param1);
									xmlParserInput.getValueOf("Type1",startIndex,endIndex).toUpperCase();
									xmlParserInput.getIntOf("Param1Type", 10, true);
									aliasRule = xmlParserInput.getValueOf("AliasRule",startIndex,endIndex);
									if(toReturn.startsWith("Y")){
										// Param1 and Alias are pasted raw into view DDL only when
										// ToReturn starts with "Y". They are checked here first,
										// and a failing name aborts with 400/802 before anything
										// runs. Names that are not returned are only stored
										// through TO_STRING.
										if((!param1.trim().equalsIgnoreCase("CurrentDateTime") && !isSqlIdentifier(param1)) || (!alias.equals("") && !isSqlIdentifier(alias)))
											throw new WFSException(400, 802, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(802));
										// The leading comma is needed because each fixed column
										// list ends without one.
										queueColVars.append(",");
										queueColVars.append(queueViewFieldName);
										wlistColVars.append(",");
										wlistColVars.append(wlistViewFieldName);
									}
									// A Var with an empty Alias is not stored in VarAliasTable. If
									// ToReturn is "Y", its column is still added to the views
									// without an "as".
									if(!alias.equals("")){
										if(toReturn.startsWith("Y")){
											queueColVars.append(new StringBuffer().append(" as ").append(alias).toString());
											wlistColVars.append(new StringBuffer().append(" as ").append(alias).toString());
										}
										stmt.addBatch(new StringBuffer().append(" Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,AliasRule) Values ( ").append(queueId).append(",").append(WFSUtil.TO_STRING(alias,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(toReturn,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(param1,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(aliasRule,true,dbType)).append(" )").toString());
										WFSUtil.printOut(new StringBuffer().append("Insert Query = = = = Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,AliasRule) Values ( ").append(queueId).append(",").append(WFSUtil.TO_STRING(alias,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(toReturn,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(param1,true,dbType)).append(" , ").append(WFSUtil.TO_STRING(aliasRule,true,dbType)).append(" )").toString());
										// The post-increment opens AliasList only for the first
										// alias. Line 306 closes it only if aliasCnt is above
										// zero.
										if(aliasCnt++ == 0)
											tempXML.append("<AliasList>");

										tempXML.append("<AliasName>").append(alias).append("</AliasName>");
									}
									// The next getStartIndex search starts after this Var, so each
									// element is read once and in order.
									tagFlag = endIndex;
								}
								// The batch runs in the order added: the delete first, then one
								// insert per aliased Var.
								int[] arrUpdateCount	= stmt.executeBatch();
								stmt.clearBatch();
								StringBuffer wlistColsTables = new StringBuffer();
								StringBuffer wipColsTables = new StringBuffer();
								StringBuffer queueColsTables = new StringBuffer();
								// All UNION ALL branches must list the same columns in the same
								// order, so wlistColVars is appended to each one. Queue 0 gets no
								// Q_QueueId filter and covers all queues.
								wlistColsTables.append("Select Worklisttable.ProcessInstanceId, Worklisttable.ProcessInstanceId as ProcessInstanceName,");
								wlistColsTables.append(" Worklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
								wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wlistColsTables.append(" IntroducedBy,AssignedUser, Worklisttable.WorkItemId,QueueName,AssignmentType,");
								wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
								wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
								wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
								wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
								wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
								wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
								wlistColsTables.append(wlistColVars);				
								wlistColsTables.append(" from Worklisttable ");				
								wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wlistColsTables.append(" where ");
								wlistColsTables.append(" Worklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wlistColsTables.append(" and Worklisttable.Workitemid = QueueDatatable.Workitemid ");
                                wlistColsTables.append(" and Worklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wlistColsTables.append(queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
                                wlistColsTables.append(" UNION ALL ");

                                wlistColsTables.append("Select Workinprocesstable.ProcessInstanceId,Workinprocesstable.ProcessInstanceId as ProcessInstanceName,");
								wlistColsTables.append(" Workinprocesstable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
								wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wlistColsTables.append(" IntroducedBy,AssignedUser, Workinprocesstable.WorkItemId,QueueName,AssignmentType,");
								wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
								wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
								wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
								wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
								wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
								wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
								wlistColsTables.append(wlistColVars);				
								wlistColsTables.append(" from Workinprocesstable ");				
								wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wlistColsTables.append(" where ");
								wlistColsTables.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wlistColsTables.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
                                wlistColsTables.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wlistColsTables.append(queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
								
								// The pending worklist branch is only added for a positive queue
								// id.
								if(queueId > 0){
									wlistColsTables.append(" UNION ALL ");

                                    wlistColsTables.append("Select PendingWorklisttable.ProcessInstanceId,PendingWorklisttable.ProcessInstanceId as ProcessInstanceName,");
                                    wlistColsTables.append(" PendingWorklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
                                    wlistColsTables.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
                                    wlistColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
                                    wlistColsTables.append(" IntroducedBy,AssignedUser, PendingWorklisttable.WorkItemId,QueueName,AssignmentType,");
                                    wlistColsTables.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, NULL as TurnaroundTime,");
                                    wlistColsTables.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
                                    wlistColsTables.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
                                    wlistColsTables.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,");
                                    wlistColsTables.append(" VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,");
                                    wlistColsTables.append(" VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4 ");
									wlistColsTables.append(wlistColVars);				
									wlistColsTables.append(" from PendingWorklisttable ");				
									wlistColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
									wlistColsTables.append(" where ");
                                    wlistColsTables.append(" PendingWorklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
                                    wlistColsTables.append(" and PendingWorklisttable.Workitemid = QueueDatatable.Workitemid ");
                                    wlistColsTables.append(" and PendingWorklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                    wlistColsTables.append( queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
								}

				
								wipColsTables.append("Select WorkinProcesstable.ProcessInstanceId,WorkinProcesstable.ProcessInstanceId as WorkItemName,");
								wipColsTables.append(" WorkinProcesstable.ProcessdefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus,");
								wipColsTables.append(" LockStatus,LockedByName,Validtill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
								wipColsTables.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
								wipColsTables.append(" IntroducedBy,AssignedUser, WorkinProcesstable.WorkItemId, QueueName, AssignmentType,");
								wipColsTables.append("  ProcessInstanceState,QueueType,Status,Q_QueueId, NULL as TurnaroundTime,");
								wipColsTables.append(" ReferredByname,0 as ReferTo, guid,Q_userId ");
								wipColsTables.append(wlistColVars);
								wipColsTables.append(" from Workinprocesstable ");
								 wipColsTables.append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType));
								wipColsTables.append(" where ");
								wipColsTables.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
								wipColsTables.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
                                wipColsTables.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
                                wipColsTables.append( queueId == 0 ? "" : (new StringBuffer().append("AND Q_QueueId = ").append(queueId)).toString());
				
                                queueColsTables.append("Select queueview.ProcessInstanceId,queueview.QueueName,queueview.ProcessName,");
								queueColsTables.append(" ProcessVersion,queueview.ActivityName, statename, queueview.CheckListCompleteFlag, ");
								queueColsTables.append(" queueview.AssignedUser,queueview.EntryDateTime,queueview.ValidTill,queueview.workitemid,");
								queueColsTables.append(" queueview.prioritylevel, queueview.parentworkitemid,queueview.processdefid,");
								queueColsTables.append(" queueview.ActivityId,queueview.InstrumentStatus,queueview.LockStatus,queueview.LockedByName,");
								queueColsTables.append(" queueview.CreatedByName,queueview.CreatedDateTime, queueview.LockedTime,");
								queueColsTables.append(" queueview.IntroductionDateTime,queueview.IntroducedBy ,queueview.assignmenttype,");
								queueColsTables.append("  queueview.processinstancestate, queueview.queuetype , Status ,Q_QueueId , ");	
								queueColsTables.append(" NULL as TurnaroundTime,");	
								queueColsTables.append(" ReferredBy ,");	
								queueColsTables.append(" ReferredTo , ExpectedProcessDelayTime , ExpectedWorkItemDelayTime,  ProcessedBy ,Q_UserID , WorkItemState ");	
								// For queue 0 the search view reads queueview with no alias
								// columns. Otherwise it reads queuetable under the name queueview,
								// so the "Queueview."-qualified alias columns resolve.
								queueColsTables.append( queueId == 0 ? "" : queueColVars.toString());
								queueColsTables.append(" from ");				
								queueColsTables.append(queueId == 0 ? "queueview " : "queuetable queueview").append(WFSUtil.getTableLockHintStr(dbType));
								queueColsTables.append(" where  queueview.referredTo is null ");
								queueColsTables.append(queueId == 0 ? "" : (new StringBuffer().append(" AND Q_QueueId = ").append(queueId)).toString());
									// Each view query is first tried on a temporary view; the queue's view is only replaced if that succeeds.
									final String VIEW_NAME = "WFlistview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(VIEW_NAME).append(" as ").append(wlistColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(VIEW_NAME).toString());

               							stmt.execute(new StringBuffer().append(" Drop view WFWorklistview_").append(queueId).toString());
               							stmt.execute(new StringBuffer().append(" Create view WFWorklistview_").append(queueId).append(" as ").append(wlistColsTables).toString());
										
									}catch(Exception wlist_e){
										wlist_e.printStackTrace();
											try{
												stmt.execute(new StringBuffer().append(" Drop view ").append(VIEW_NAME).toString());
											}catch(Exception xyz){}
											
									}
								
									final String WIP_VIEW_NAME = "WFProcessview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(WIP_VIEW_NAME).append(" as ").append(wipColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(WIP_VIEW_NAME).toString());
               							stmt.execute(new StringBuffer().append(" Drop view WFWorkinProcessView_").append(queueId).toString());
               							stmt.execute(new StringBuffer().append(" Create view WFWorkinProcessView_").append(queueId).append(" as ").append(wipColsTables).toString());
									}catch(Exception wip_e){
										wip_e.printStackTrace();
											try{
												stmt.execute(new StringBuffer().append(" Drop view ").append(WIP_VIEW_NAME).toString());
											}catch(Exception abc){}
									}								
							
									final String Q_VIEW_NAME = "WFSarchview_"+ queueId +"_"+ con.hashCode();
									try{
               						    stmt.execute(new StringBuffer().append(" Create view ").append(Q_VIEW_NAME).append(" as ").append(queueColsTables).toString());
			  							stmt.execute(new StringBuffer().append(" Drop view ").append(Q_VIEW_NAME).toString());
               							stmt.execute(new StringBuffer().append(" Drop view WFSearchView_").append(queueId).toString());
               							stmt.execute(new StringBuffer().append(" Create view WFSearchView_").append(queueId).append(" as ").append(queueColsTables).toString());
									}catch(Exception q_e){	
										q_e.printStackTrace();
										try{
											stmt.execute(new StringBuffer().append(" Drop view ").append(Q_VIEW_NAME).toString());
										}catch(Exception xyz){}
									}								
									
									// stmt is set to null so the finally block does not close it
									// again.
									stmt.close();
									stmt = null;
									// Log entry 66 carries the queue name and every stored alias
									// name. It is written only when at least one alias was stored.
									if(aliasCnt > 0)
									{
										tempXML.append("</AliasList>");
										WFSUtil.genLog(engineName,con,0,"",0,"",66,participant.getid(),queueId,tempXML.toString(),0,participant.getname());
									}
									// The count logged as AliasCount is the number of rows removed
									// by the delete.
									if(arrUpdateCount[0] > 0)
									{
										logXML.append(new StringBuffer().append("<AliasCount>").append(arrUpdateCount[0]).append("</AliasCount>").toString());
										WFSUtil.genLog(engineName,con,0,"",0,"",67,participant.getid(),queueId,logXML.toString(),0,participant.getname());
									}

									// After the commit, auto-commit is switched back on. The
									// rollback in the finally block then does nothing on success.
									if(!con.getAutoCommit())
									{
										con.commit();
										con.setAutoCommit(true);
									}
							}
			}
		}

			if(mainCode == 0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGen.createOutputFile("WFSetVariableMapping"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(xmlGen.closeOutputFile("WFSetVariableMapping"));
			}

        }catch(SQLException ex){
            WFSUtil.printErr("",ex);
            mainCode = 15;
            subCode = 801;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "FATAL";
			// With vendor error code 0, only SQL state 08S01 gets a description. Any other state
			// leaves errCodeDesc null.
			if(ex.getErrorCode()==0)
			{
				if(ex.getSQLState().equalsIgnoreCase("08S01"))
					errCodeDesc = new StringBuffer().append(new JTSSQLError(ex.getSQLState()).getMessage()).append("(SQL State : ").append(ex.getSQLState()).append(")").toString();
			}
			else
				errCodeDesc = ex.getMessage();
        }catch(NumberFormatException nfe){
            WFSUtil.printErr("",nfe);
			mainCode = 400;
            subCode = 802;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = nfe.toString();

        }catch(NullPointerException npe){
            WFSUtil.printErr("",npe);
			mainCode = 400;
            subCode = 803;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = npe.toString();

        }catch(WFSException wfe){
			mainCode = wfe.getMainErrorCode();
			subCode = wfe.getSubErrorCode();
			errMsg = wfe.getErrorMessage();
			typeOfError = wfe.getTypeOfError();
			errCodeDesc = wfe.getErrorDescription();
        }catch(JTSException jte){
            WFSUtil.printErr("",jte);
			mainCode = 400;
            subCode = jte.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = jte.getMessage();
        }catch(Exception ex){
            WFSUtil.printErr("",ex);
			mainCode = 400;
 			subCode = 804;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = ex.toString();
        }catch(Error er){
            WFSUtil.printErr("",er);
			mainCode = 400;
 			subCode = 804;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			typeOfError = "TEMPORARY";
			errCodeDesc = er.toString();

        }finally{
		   // This is reached on every path. After an error, auto-commit is still off, so the alias
		   // changes and log entries are rolled back and auto-commit is restored.
		   try{
				if(!con.getAutoCommit())
				{
							con.rollback();
							con.setAutoCommit(true);
				}
					if(stmt != null) { stmt.close(); stmt = null; }

	        	}catch(Exception ee){}
            // Errors are reported only here, by throwing after the cleanup. So outputXML is
            // non-null whenever line 402 runs.
            if(mainCode != 0)
			   throw new WFSException(mainCode,subCode,typeOfError,errMsg,errCodeDesc);

		}
	  	return outputXML.toString();
	}

	/**
	 * The name is accepted after trimming if it starts with a letter or '_' and continues with
	 * letters, digits, '_', '$' or '#'. "VAR_INT1" passes, while "1abc", "a b", "x;y" and "" fail.
	 * Character.isLetter also admits non-ASCII letters.
	 */
	private static boolean isSqlIdentifier(String name)
	{
		String s = name.trim();
		if(s.length() == 0)
			return false;
		char c = s.charAt(0);
		if(!(Character.isLetter(c) || c == '_'))
			return false;
		for(int i = 1; i < s.length(); i++)
		{
			c = s.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#'))
				return false;
		}
		return true;
	}

 
}
