package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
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
import java.util.HashMap;
import java.util.StringTokenizer;

public class WMQueue extends NGOServerInterface
{

   /**
   * This function distributes the request.
   */
   public String execute(Connection dbConn, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException{
	  	   
       String value = parser.getValueOf("Option", "", false);
       
    
       String retVal = null;
       if(value.equals("WMGetQueueList"))
       {
           retVal = WMGetQueueList(dbConn, parser, generator);
       }
       
       else if(value.equals("WMGetUsersInQueue"))
       {
           retVal =WMGetUsersInQueue(dbConn, parser, generator);
       }
       else if(value.equals("WMChangeQueueProperty"))
       {
           retVal =WMChangeQueueProperty(dbConn, parser, generator);
       }
       else if(value.equals("WMChangeQueuePropertyEx"))
       {
           retVal =WMChangeQueuePropertyEx(dbConn, parser, generator);
       }
       else if(value.equals("WMAddQueue"))
       {
           retVal =WMAddQueue(dbConn, parser, generator);
       }
       else if(value.equals("WFGetQueueProperty"))
       {
           retVal =WFGetQueueProperty(dbConn, parser, generator);
       }
       else if(value.equals("WFSetPreferredQueueList"))
       {
           retVal = WFSetPreferredQueueList(dbConn, parser, generator);
       }
       else if(value.equals("WFGetPreferredQueueList"))
       {
           retVal = WFGetPreferredQueueList(dbConn, parser, generator);
       }
       else if(value.equals("WFDeleteQueue"))
       {
           retVal = WFDeleteQueue(dbConn, parser, generator);
       }
       else
       {
           retVal= generator.writeError("WMQueue", 105 , 0, WFSErrorMsg.getMessage(105), null, "TEMPORARY");
       }
       return retVal;
   }
   
   
   /**
   * This function Returns the queue list viewable to a user.
   */
   public String WMGetQueueList(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException
   {
       int mainCode=0;
       int subCode=0;
       ResultSet rs = null;
       String sSubErrDetail = null;
       String sErrDetail = null;
       Statement stmtSO = null;
       String key = "";
       StringBuffer outputXML=null;
       String errType= "TEMPORARY";
       
       String cabName = parser.getValueOf("EngineName");       
       int vendor = ServerProperty.getReference().getDBType(cabName);
       String query="";
       String searchRights="";
       String QueueFolderindex="";
       boolean retrieveAccessRights = false;
       int exceludeQueueTypeQ=0;
       String tempQueueNameTable = WFSUtil.getTempTableName(con,"TempQueueName",vendor);
       String tempQueueTable = WFSUtil.getTempTableName(con,"TempQueueTable",vendor);
       String TempHighvolmnLastSortfiledata="";
       
       try
       {
           
           
           stmtSO = con.createStatement();
           String zipBuffer = parser.getValueOf("ZipBuffer","N",true);
           int userDBId = parser.getIntOf("SessionId",0,false);
           StringBuffer tmpBuf= new StringBuffer(100);
           WFParticipant userInfo = WFSUtil.WFCheckSession(con, userDBId);
           int userid=0;
           int v_count=0;
           String textType=WFSUtil.getNVARCHARType(vendor);
           
           if(userInfo!=null && userInfo.gettype()=='U')
           {
               
               userid =  userInfo.getid();
               
               int numberOfRecords = 0 ;
               int tmpNoOfRecord = 0;
                               int TempNoOfRecordToFetch = parser.getIntOf( "NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(), true);
               
               if(TempNoOfRecordToFetch>ServerProperty.getReference().getBatchSize())
               {
                   TempNoOfRecordToFetch =ServerProperty.getReference().getBatchSize();
               }
               String dataFlag = parser.getValueOf("DataFlag");
               boolean retrieveData = (dataFlag.startsWith("Y"));
               
               int processNeeded=0;
               int bAssociationNeeded=0;

               String sRightFlag=parser.getValueOf("RightFlag","000000",true);
               retrieveAccessRights = sRightFlag.startsWith("01");
               
               boolean descOrder=false;
               String v_sortOrder = parser.getValueOf("SortOrder");
               if(v_sortOrder.startsWith("D")) // "D" - Descending, "A" - Ascending.
               descOrder = true;
               
               String v_lastSortFieldVal = parser.getValueOf("LastValue","",true);
               int LastIndex=0;
               String folderIndex="";
               int TempNoOfRecordToFetch_query =TempNoOfRecordToFetch+1;
               if(retrieveAccessRights)
               {
                   folderIndex = (String)CachedObjectCollection.getReference().getCacheObject(con,cabName,0,"com.garlevel.omni.jts.cache.WFCabinetPropertyCache","QueueFolder").getData();
                   if(folderIndex==null){
                       mainCode=18;
                       subCode=0;
                   }else{
                       WFSUtil.createTempTable(stmtSO,tempQueueNameTable,"TempQueueName "+textType+"(64)",vendor);
                       LastIndex =Integer.parseInt(parser.getValueOf("LastIndex","0",true));
                       
                       if(LastIndex!=0)
                       {
                           query = "Select A.DocumentIndex From PDBDocumentContent A "+WFSUtil.getTableLockHintStr(vendor)+", PDBDocument B "+WFSUtil.getTableLockHintStr(vendor)+" where A.DocumentIndex = B.DocumentIndex And A.parentFolderIndex = "+folderIndex + " And B.Name = '"+WFSUtil.replace(v_lastSortFieldVal,"'","''")+"'"+WFSUtil.getQueryLockHintStr(vendor);
                           rs = stmtSO.executeQuery(query);
                           if(rs!=null && rs.next() )
                           {
                               LastIndex=rs.getInt(1);
                           }
                       }
                   }
               }
               if(mainCode==0)
               {
                   String dataType = WFSUtil.getDATEType(vendor); 
                   WFSUtil.createTempTable(stmtSO,tempQueueTable,"TempQueueId int, TempQueueName "+textType+"(64), TempQueueType char(1),TempAllowReassignment char(1), TempFilterOption int, TempFilterValue "+textType+"(64), TempAssignedTillDatetime "+dataType+", TempOrderBy int, TempSortOrder "+textType+"(1), TotalWorkItems int, TotalActiveUsers int, LoginUsers int, Delayed int,totalassignedtouser int,totalusers int",vendor);
                   String bAssociation = parser.getValueOf("QueueAssociation"); 
                   if(bAssociation.trim().equals("")) bAssociation="2";
                   if(bAssociation.trim().equals("2")){
                       bAssociationNeeded=1; 
                   }
                   StringBuffer conditionStrFinal = new StringBuffer(100);
                   StringBuffer columnStrFinal = new StringBuffer(100);
                   String queuePrefix = parser.getValueOf("QueuePrefix","",true);
                   if(!queuePrefix.equals(""))
                   {
                       conditionStrFinal.append(" AND ");
                       conditionStrFinal.append(WFSUtil.getLikeFilterStr(parser,"B.QueueName",queuePrefix,vendor,true));
                   }
                   String processId = parser.getValueOf("ProcessDefinitionId");
                   if(!processId.equals("")){
                       conditionStrFinal.append(" And ProcessDefId = ");
                       conditionStrFinal.append(Integer.parseInt(processId.trim()));
                       processNeeded=1;
                   }else{
                       String processName = parser.getValueOf("ProcessName");
                       if(!processName.equals("")){
                           conditionStrFinal.append(" And ProcessDefId in (Select ProcessDefId From ProcessDeftable  "+WFSUtil.getTableLockHintStr(vendor)+" Where ProcessName = ");
                           conditionStrFinal.append(WFSUtil.TO_STRING(processName,true,vendor));
                           conditionStrFinal.append(") ");
                           processNeeded=1;
                       }
                   }
                   String activityId = parser.getValueOf("ActivityId");
                   if(!activityId.equals("")){
                       conditionStrFinal.append(" And ActivityId = ");
                       conditionStrFinal.append(Integer.parseInt(activityId.trim()));
                       processNeeded=1;
                   }
                   String streamId = parser.getValueOf("StreamID");
                   if(!streamId.equals("")){
                       conditionStrFinal.append(" And StreamID = ");
                       conditionStrFinal.append(Integer.parseInt(streamId.trim()));
                       processNeeded=1;
                   }

                   String sqtype = parser.getValueOf("QueueType");            
                   if(!sqtype.equals("")){
                       StringTokenizer st = new StringTokenizer(sqtype,",");
                       String tmpstrcat="";
                       tmpstrcat=tmpstrcat+"'"+WFSUtil.replace(st.nextToken().trim(),"'","''")+"'";                    
                       while(st.countTokens()>0)
                       {
                           tmpstrcat = tmpstrcat +", '"+WFSUtil.replace(st.nextToken().trim(),"'","''")+"'";
                       }                    
                       conditionStrFinal.append(" and B.QueueType  in (");
                       conditionStrFinal.append(tmpstrcat);
                       conditionStrFinal.append(") ");                    
                   }            
                   if(sqtype.indexOf("Q")==-1)
                   {
                       exceludeQueueTypeQ=1;
                   }
                   
                   String sUserGrpCheck = " and 1=2 ";
                   if(bAssociation.trim().equals("1")){
                       conditionStrFinal.append(" And B.QueueId in (Select Queueindex From PreferredQueueTable  "+WFSUtil.getTableLockHintStr(vendor)+" Where Userindex = ");
                       conditionStrFinal.append(userid);
                       conditionStrFinal.append(" ) ");
                   }else if(bAssociation.trim().equals("2"))
                   {
                       String strUserId = parser.getValueOf("UserId");
                       if(!strUserId.trim().equals(""))
                       {
                           sUserGrpCheck = " and Q_UserID  = "+strUserId;
                           conditionStrFinal.append(" And UserID  = ");
                           conditionStrFinal.append(Integer.parseInt(strUserId.trim()));
                       }else
                       {
                           sUserGrpCheck = " and Q_UserID  = "+userid;
                           conditionStrFinal.append(" And UserID  = ");
                           conditionStrFinal.append(userid);
                       }
                       processNeeded=1;
                   } 
                   if(exceludeQueueTypeQ!=0){
                       conditionStrFinal.append(" AND ");
                       conditionStrFinal.append(WFSUtil.TO_STRING("QueueType",false,vendor));
                       conditionStrFinal.append(" != ");
                       conditionStrFinal.append(WFSUtil.TO_STRING("Q",true,vendor));                    
                   }

                   columnStrFinal.append(" B.QueueID, B.QueueName, B.QueueType, B.AllowReassignment, B.FilterOption, B.FilterValue, B.OrderBy, B.SortOrder");
                   columnStrFinal.append((bAssociationNeeded!=0) ? ", C.AssignedTillDatetime " : " ");
                   columnStrFinal.append(",  "+WFSUtil.TO_STRING("B.QueueName",false,vendor)+" as upperQueueName ");
                   columnStrFinal.append(" From ");
                   if(retrieveAccessRights){
                       columnStrFinal.append(tempQueueNameTable+" A ,");
                   }
                   columnStrFinal.append(" QueueDefTable B  "+WFSUtil.getTableLockHintStr(vendor)+" ");
                   if(bAssociationNeeded!=0){
                       columnStrFinal.append(" LEFT OUTER JOIN QUsergroupview C  "+WFSUtil.getTableLockHintStr(vendor)+" ON B.QueueID = C.QueueId ");
                   }
                   if(processNeeded!=0){
                       columnStrFinal.append(" LEFT OUTER JOIN QueueStreamTable D ON B.QueueID = D.QueueId");
                   }

                   columnStrFinal.append(" where 1 = 1 ");
                   if(retrieveAccessRights){
                       columnStrFinal.append(" AND A.TempQueueName = b.QueueName ");
                   }
                   if(!retrieveAccessRights && !v_lastSortFieldVal.equals("")){                
                       conditionStrFinal.append((descOrder) ? (" And "+WFSUtil.TO_STRING("B.QueueName",false,vendor)+" < ") : (" And "+WFSUtil.TO_STRING("B.QueueName",false,vendor)+" > "));
                       conditionStrFinal.append(WFSUtil.TO_STRING((WFSUtil.TO_STRING(v_lastSortFieldVal,true,vendor)),false,vendor));
                   }
                   conditionStrFinal.append(" Order By "+WFSUtil.TO_STRING("B.QueueName",false,vendor));
                   conditionStrFinal.append((descOrder) ? " DESC " : " ASC ");                
                   columnStrFinal.append(conditionStrFinal);
                   
                   do{
                       
                       if(retrieveAccessRights)
                       {
                           StringBuffer tmpStr=new StringBuffer("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>");
                           tmpStr.append(cabName);
                           tmpStr.append("</CabinetName><UserDBId>");
                           tmpStr.append(userDBId);
                           tmpStr.append("</UserDBId><FolderIndex>");
                           tmpStr.append(folderIndex);
                           tmpStr.append("</FolderIndex><NoOfRecordsToFetch>");
                           tmpStr.append(TempNoOfRecordToFetch+1);
                           tmpStr.append("</NoOfRecordsToFetch><OrderBy>");
                           tmpStr.append(2);                                            
                           tmpStr.append("</OrderBy><SortOrder>");
                           tmpStr.append((descOrder) ? "D" : "A");
                           tmpStr.append("</SortOrder><LastSortField>");
                           tmpStr.append(v_lastSortFieldVal);
                           tmpStr.append("</LastSortField><PreviousIndex>");
                           tmpStr.append(LastIndex);
                           tmpStr.append("</PreviousIndex><DataAlsoFlag>");
                           tmpStr.append("N");
                           tmpStr.append("</DataAlsoFlag></NGOGetDocumentListExt_Input>");
                           parser.setInputXML(tmpStr.toString()); 
                           parser.setInputXML(WFFindClass.getReference().execute("NGOGetDocumentListExt",cabName,con,parser,generator));
                           
                           if(parser.getValueOf("Status").equals("0"))
                           {
                               numberOfRecords=Integer.parseInt(parser.getValueOf("NoOfRecordsFetched"));
                               if(numberOfRecords!=0)
                               {
                               
                                   //delete
                                   stmtSO.execute("Delete From "+tempQueueNameTable);
                                   //insert
                                   StringBuffer q4=null;
                                   int tmpi = 0;
                                   int c=0;
                                   int counter=0;
                                   int tmpx = 0;
                                   String values="";
                                   for(tmpx = numberOfRecords; tmpx > 0; tmpx--)
                                   {
                                       c = parser.getStartIndex( "Document",tmpi,0);
                                       tmpi = parser.getEndIndex( "Document",c,0);
                                       v_lastSortFieldVal=parser.getValueOf("DocumentName",c, tmpi);
                                       LastIndex=Integer.parseInt(parser.getValueOf("DocumentIndex",c,tmpi)); 
                                       
                                       searchRights = parser.getValueOf("LoginUserRights", c, tmpi );
                                       if(WFSUtil.compareRights(sRightFlag, searchRights))
                                       {
                                           q4 = new StringBuffer(new StringBuffer().append("Insert into ").append(tempQueueNameTable).toString());
                                           q4.append(" Values(");
                                           q4.append(WFSUtil.TO_STRING(v_lastSortFieldVal,true,vendor));
                                           q4.append(")");
                                           stmtSO.addBatch(q4.toString());   
                                       }
                                       
                                   }
                                         stmtSO.executeBatch();
                                                                              
                                   tmpNoOfRecord = Integer.parseInt(parser.getValueOf("TotalNoOfRecords")); 
                               }
                               else
                               {
                                   // nothing fetched without a previous index means there is no data at all
                                   if(LastIndex<=0)
                                   {
                                       mainCode=18;
                                       subCode=0;
                                   }
                                   break;
                               }
                           }else
                           {
                               mainCode=18;
                               subCode=0;
                               
                               break;
                           }           
                       }
                       
                       String orderClause="Insert Into "+tempQueueTable+"(TempQueueId, TempQueueName, TempQueueType, TempAllowReassignment, TempFilterOption, TempFilterValue, TempOrderBy, TempSortOrder ";
                       orderClause = orderClause+((bAssociationNeeded!=0) ? (", TempAssignedTillDatetime )") : " ) ");
                       orderClause = orderClause+" select QueueID, QueueName, QueueType, AllowReassignment, FilterOption, FilterValue, OrderBy, SortOrder "+((bAssociationNeeded!=0) ? ", AssignedTillDatetime " : " ")+" from ( Select  distinct ";
                       orderClause=orderClause+WFSUtil.getFetchPrefixStr(vendor,TempNoOfRecordToFetch_query);
                       orderClause=orderClause+columnStrFinal;
                       orderClause=orderClause+" ) a ";
                       orderClause=orderClause+ WFSUtil.getFetchSuffixStr(vendor,TempNoOfRecordToFetch_query," Where ");
                       orderClause=orderClause+WFSUtil.getQueryLockHintStr(vendor);
                       v_count = stmtSO.executeUpdate(orderClause);                    
                       if(retrieveAccessRights && v_count <= TempNoOfRecordToFetch )
                       {
                            TempNoOfRecordToFetch_query=TempNoOfRecordToFetch_query-v_count;                    
                       }else
                       {
                           break;
                       }
                   }
                   while( (tmpNoOfRecord > numberOfRecords) && TempNoOfRecordToFetch_query >=1);
                   if(retrieveData)
                   {
                       String[][] queueData;    
                       Object ref2subquery=null;
                       rs = stmtSO.executeQuery("Select TempQueueId,TempQueueType from "+tempQueueTable);
                       queueData = new String[TempNoOfRecordToFetch+1][2];
                       int i,numberofrecordfected=0;                    
                       for (i = 0; i < (TempNoOfRecordToFetch+1) && rs.next(); i++) {
                               queueData[i][0] = rs.getString(1);
                               queueData[i][1] = rs.getString(2);
                               numberofrecordfected++;
                       }
                       if(rs!=null){
                           rs.close();
                       }
                       rs = stmtSO.executeQuery("Select TempQueueId,userindex from wfuserview "+WFSUtil.getTableLockHintStr(vendor)+","+tempQueueTable+WFSUtil.getTableLockHintStr(vendor)+" where TempQueuetype="+WFSUtil.TO_STRING("U",true,vendor)+" and username ="+WFSUtil.substring(vendor)+"("+tempQueueTable+".TempQueuename ,1,"+WFSUtil.length(vendor)+"("+tempQueueTable+".TempQueuename) -11) and"+WFSUtil.charIndex(vendor, tempQueueTable+".TempQueuename", "'''s My Queue'")+WFSUtil.getOperator(5)+"0"+WFSUtil.getQueryLockHintStr(vendor));
                       HashMap<String, String> myqueue=new HashMap<String, String>();
                       if(rs.next())
                       {
                             do
                             {
                                   myqueue.put(rs.getString(1),rs.getString(2));
                             }while(rs.next());
                             if(rs!=null){
                                 rs.close();
                             }
                       } 
                       for(i = 0; i < numberofrecordfected; i++) 
                       {
                           if(queueData[i][1].equalsIgnoreCase("U"))
                           {
                               ref2subquery = new StringBuffer(100);
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" update ").append(tempQueueTable).toString());
                               ((StringBuffer)ref2subquery).append(" set TotalWorkItems = ( select count(*) from");
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" (select Q_UserID from Worklisttable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID from PendingWorkListTable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" ) a where Q_UserID=");
                               ((StringBuffer)ref2subquery).append((String)myqueue.get(queueData[i][0]));
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append("), TotalActiveUsers =( select count(distinct Q_UserID) from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" where Q_UserID=");
                               ((StringBuffer)ref2subquery).append((String)myqueue.get(queueData[i][0]));
                               ((StringBuffer)ref2subquery).append("),LoginUsers = 0,Delayed = ( select count(Q_UserID) from");
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" (select Q_UserID,ExpectedWorkItemDelay from Worklisttable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID,ExpectedWorkItemDelay from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID,ExpectedWorkItemDelay from PendingWorkListTable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" ) a where Q_UserID=");
                               ((StringBuffer)ref2subquery).append((String)myqueue.get(queueData[i][0]));
                               ((StringBuffer)ref2subquery).append(" and ExpectedWorkItemDelay < ");
                               ((StringBuffer)ref2subquery).append(WFSUtil.getDate(vendor));
                               ((StringBuffer)ref2subquery).append("), totalassignedtouser  = 0");
                               ((StringBuffer)ref2subquery).append(",totalusers =0");
                               ((StringBuffer)ref2subquery).append("\twhere TempQueueId=");
                               ((StringBuffer)ref2subquery).append(queueData[i][0]);
                               ((StringBuffer)ref2subquery).append(" and tempqueuetype="+WFSUtil.TO_STRING("U",true,vendor));
                               ((StringBuffer)ref2subquery).append(WFSUtil.getQueryLockHintStr(vendor));
                               stmtSO.addBatch(((StringBuffer)ref2subquery).toString());
                           }
                           else
                           {
                               ref2subquery = new StringBuffer(100);
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" update ").append(tempQueueTable).toString());
                               ((StringBuffer)ref2subquery).append(" set TotalWorkItems = ( select count(*) from");
                               ((StringBuffer)ref2subquery).append(" (select Q_QueueID from Worklisttable");
                               ((StringBuffer)ref2subquery).append(" union all select Q_QueueID from WorkinProcesstable");
                               ((StringBuffer)ref2subquery).append(" union all select Q_QueueID from PendingWorkListTable");
                               ((StringBuffer)ref2subquery).append(" ) a where Q_QueueID=");
                               ((StringBuffer)ref2subquery).append(queueData[i][0]);
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append("), TotalActiveUsers =( select count(distinct Q_UserID) from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" where Q_QueueID=");
                               ((StringBuffer)ref2subquery).append(queueData[i][0]);
                               ((StringBuffer)ref2subquery).append("),LoginUsers = 0,Delayed = ( select count(Q_QueueID) from");
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" (select Q_QueueID,ExpectedWorkItemDelay from Worklisttable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_QueueID,ExpectedWorkItemDelay from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_QueueID,ExpectedWorkItemDelay from PendingWorkListTable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" ) a where Q_QueueID=");
                               ((StringBuffer)ref2subquery).append(queueData[i][0]);
                               ((StringBuffer)ref2subquery).append(" and ExpectedWorkItemDelay < ");
                               ((StringBuffer)ref2subquery).append(WFSUtil.getDate(vendor));
                               ((StringBuffer)ref2subquery).append("), totalassignedtouser  = 0");
                               ((StringBuffer)ref2subquery).append(",totalusers =0");
                               ((StringBuffer)ref2subquery).append("\twhere TempQueueId=");
                               ((StringBuffer)ref2subquery).append(queueData[i][0]);
                               ((StringBuffer)ref2subquery).append(WFSUtil.getQueryLockHintStr(vendor));
                               stmtSO.addBatch(((StringBuffer)ref2subquery).toString());                            
                           }
                       }
                       stmtSO.executeBatch();
                       queueData=null;ref2subquery=null;
                   } 
                   
                   rs = stmtSO.executeQuery(" Select * From "+tempQueueTable);
                   int recordsRetrieved = 0;
                   tmpBuf.append("<QueueList>\n");
                   for(recordsRetrieved = 0; recordsRetrieved < TempNoOfRecordToFetch && rs.next(); recordsRetrieved++) {
                       tmpBuf.append("<QueueInfo>\n");
                       tmpBuf.append(generator.writeValueOf("ID",rs.getString("TempQueueId")));
                       tmpBuf.append(generator.writeValueOf("Name",rs.getString("TempQueueName")));
                       tmpBuf.append(generator.writeValueOf("Type", rs.getString("TempQueueType")));
                       tmpBuf.append(generator.writeValueOf("AllowReassignment",rs.getString("TempAllowReassignment")));
                       tmpBuf.append(generator.writeValueOf("FilterOption",rs.getString("TempFilterOption")));
                       tmpBuf.append(generator.writeValueOf("FilterValue",rs.getString("TempFilterValue")));
                       tmpBuf.append(generator.writeValueOf("AssignmentInfo", rs.getString("TempAssignedTillDatetime")));
                       tmpBuf.append(generator.writeValueOf("OrderBy",rs.getString("TempOrderBy")));
                       tmpBuf.append(generator.writeValueOf("SortOrder",rs.getString("TempSortOrder")));
                       if(retrieveData)
                       {
                           tmpBuf.append("<Data>\n");
                           tmpBuf.append(generator.writeValueOf("NoOfWorkItems",rs.getString("TotalWorkItems")));
                           tmpBuf.append(generator.writeValueOf("NoOfActiveUsers",rs.getString("TotalActiveUsers")));
                           tmpBuf.append(generator.writeValueOf("NoOfLoggedInActiveUsers", rs.getString("LoginUsers")));
                           tmpBuf.append(generator.writeValueOf("NoOfDelayedWorkItems",rs.getString("Delayed")));
                           tmpBuf.append(generator.writeValueOf("NoofUserWorkItems",rs.getString("totalassignedtouser")));
                           tmpBuf.append(generator.writeValueOf("TotalUsers",rs.getString("totalusers")));
                           tmpBuf.append("\n</Data>\n");
                       } 
                       tmpBuf.append("</QueueInfo>\n");
                   }
                   int totalNoOfRecord = (recordsRetrieved == TempNoOfRecordToFetch && rs.next()) ? (recordsRetrieved+1) : recordsRetrieved;
                   if(rs!=null){
                       rs.close();
                   }
                   
                   if(recordsRetrieved == 0)
                   {
                       mainCode = 18;
                       subCode = 0;
                       sErrDetail = WFSErrorMsg.getMessage(mainCode);
                       sSubErrDetail = WFSErrorMsg.getMessage(subCode);
                       errType="TEMPORARY";
                   }
                   tmpBuf.append("</QueueList>\n");
                   tmpBuf.append(generator.writeValueOf("TotalCount", totalNoOfRecord+""));
                   tmpBuf.append(generator.writeValueOf("RetrievedCount", recordsRetrieved+""));
               }
           }
           else
           {
               mainCode=11;
               subCode=0;
           }
           
           if(mainCode==0){
               outputXML = new StringBuffer(500);
               outputXML.append(generator.createOutputFile("WMGetQueueList"));
               outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
               outputXML.append(tmpBuf);
               outputXML.append(generator.closeOutputFile("WMGetQueueList"));
           }else{
               sErrDetail = WFSErrorMsg.getMessage(mainCode);
               sSubErrDetail = WFSErrorMsg.getMessage(subCode);
           }
       }
       catch(SQLException sqle)
       {
           WFSUtil.printErr("",sqle);
           mainCode=15;
           subCode=801;
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="FATAL";
           sSubErrDetail=sqle.getMessage();
       }
       catch(NumberFormatException ne)
       {
           WFSUtil.printErr("",ne);
           mainCode=400;
           subCode=802;
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="TEMPORARY";
           sSubErrDetail=ne.toString();
       }
       catch(NullPointerException npe)
       {
           WFSUtil.printErr("",npe);
           mainCode=400;
           subCode=803;
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="TEMPORARY";
           sSubErrDetail=npe.toString();
       }
       catch(JTSException jtse)
       {
           WFSUtil.printErr("",jtse);
           mainCode=400;
           subCode=jtse.getErrorCode();
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="TEMPORARY";
           sSubErrDetail=jtse.getMessage();
       }
       catch(Exception e)
       {
           WFSUtil.printErr("",e);
           mainCode=400;
           subCode=804;
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="TEMPORARY";
           sSubErrDetail=e.toString();
       }
       catch(Error err)
       {
           WFSUtil.printErr("",err);
           mainCode=400;
           subCode=804;
           sErrDetail = WFSErrorMsg.getMessage(mainCode);
           errType="TEMPORARY";
           sSubErrDetail=err.toString();
       }
       finally
       {
           if(stmtSO!=null){
               if(retrieveAccessRights){
                   try{
                       WFSUtil.dropTempTable(stmtSO,tempQueueNameTable,vendor);
                   }catch(Exception ex){}
               }
               try{
                   WFSUtil.dropTempTable(stmtSO,tempQueueTable,vendor);
               }catch(Exception ex){}
           }
           try{
               if(rs!=null){
                   rs.close();rs=null;
               }
           }catch(Exception e){}
           try{
               if(stmtSO!=null){
                   stmtSO.close();stmtSO=null;
               }
           }catch(Exception e){}
           if(mainCode!=0){
               throw new WFSException(mainCode, subCode, errType, sErrDetail, sSubErrDetail);
           }
       }
       
       return outputXML.toString();
   }
}
