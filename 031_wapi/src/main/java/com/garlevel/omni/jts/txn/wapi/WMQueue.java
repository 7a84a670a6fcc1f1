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
import com.garlevel.omni.jts.excp.JTSSQLError;
import java.sql.PreparedStatement;
import com.garlevel.omni.jts.constt.JTSConstant;

public class WMQueue extends NGOServerInterface
{

   /**
   * This function distributes the request.
   */
   public String execute(Connection dbConn, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException{
	  	   
       String option = parser.getValueOf("Option", "", false);
       
    
       String retVal = null;
       if(option.equals("WMGetQueueList"))
       {
           retVal = WMGetQueueList(dbConn, parser, generator);
       }
       
       else if(option.equals("WMGetUsersInQueue"))
       {
           retVal =WMGetUsersInQueue(dbConn, parser, generator);
       }
       else if(option.equals("WMChangeQueueProperty"))
       {
           retVal =WMChangeQueueProperty(dbConn, parser, generator);
       }
       else if(option.equals("WMChangeQueuePropertyEx"))
       {
           retVal =WMChangeQueuePropertyEx(dbConn, parser, generator);
       }
       else if(option.equals("WMAddQueue"))
       {
           retVal =WMAddQueue(dbConn, parser, generator);
       }
       else if(option.equals("WFGetQueueProperty"))
       {
           retVal =WFGetQueueProperty(dbConn, parser, generator);
       }
       else if(option.equals("WFSetPreferredQueueList"))
       {
           retVal = WFSetPreferredQueueList(dbConn, parser, generator);
       }
       else if(option.equals("WFGetPreferredQueueList"))
       {
           retVal = WFGetPreferredQueueList(dbConn, parser, generator);
       }
       else if(option.equals("WFDeleteQueue"))
       {
           retVal = WFDeleteQueue(dbConn, parser, generator);
       }
       else
       {
           retVal= generator.writeError("WMQueue", 105 , 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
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
       int excludeQueueTypeQ=0;
       String tempQueueNameTable = WFSUtil.getTempTableName(con,"TempQueueName",vendor);
       String tempQueueTable = WFSUtil.getTempTableName(con,"TempQueueTable",vendor);
       String TempHighvolmnLastSortfiledata="";
       
       try
       {
           
           
           stmtSO = con.createStatement();
           String zipBuffer = parser.getValueOf("ZipBuffer","N",true);
           int userDBId = parser.getIntOf("SessionId",0,false);
           StringBuffer queueListXML= new StringBuffer(100);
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
                       String queueTypeList="";
                       queueTypeList=queueTypeList+"'"+WFSUtil.replace(st.nextToken().trim(),"'","''")+"'";                    
                       while(st.countTokens()>0)
                       {
                           queueTypeList = queueTypeList +", '"+WFSUtil.replace(st.nextToken().trim(),"'","''")+"'";
                       }                    
                       conditionStrFinal.append(" and B.QueueType  in (");
                       conditionStrFinal.append(queueTypeList);
                       conditionStrFinal.append(") ");                    
                   }            
                   if(sqtype.indexOf("Q")==-1)
                   {
                       excludeQueueTypeQ=1;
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
                   if(excludeQueueTypeQ!=0){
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
                           StringBuffer docListInputXML=new StringBuffer("<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>");
                           docListInputXML.append(cabName);
                           docListInputXML.append("</CabinetName><UserDBId>");
                           docListInputXML.append(userDBId);
                           docListInputXML.append("</UserDBId><FolderIndex>");
                           docListInputXML.append(folderIndex);
                           docListInputXML.append("</FolderIndex><NoOfRecordsToFetch>");
                           docListInputXML.append(TempNoOfRecordToFetch+1);
                           docListInputXML.append("</NoOfRecordsToFetch><OrderBy>");
                           docListInputXML.append(2);                                            
                           docListInputXML.append("</OrderBy><SortOrder>");
                           docListInputXML.append((descOrder) ? "D" : "A");
                           docListInputXML.append("</SortOrder><LastSortField>");
                           docListInputXML.append(v_lastSortFieldVal);
                           docListInputXML.append("</LastSortField><PreviousIndex>");
                           docListInputXML.append(LastIndex);
                           docListInputXML.append("</PreviousIndex><DataAlsoFlag>");
                           docListInputXML.append("N");
                           docListInputXML.append("</DataAlsoFlag></NGOGetDocumentListExt_Input>");
                           parser.setInputXML(docListInputXML.toString()); 
                           parser.setInputXML(WFFindClass.getReference().execute("NGOGetDocumentListExt",cabName,con,parser,generator));
                           
                           if(parser.getValueOf("Status").equals("0"))
                           {
                               numberOfRecords=Integer.parseInt(parser.getValueOf("NoOfRecordsFetched"));
                               if(numberOfRecords!=0)
                               {
                               
                                   //delete
                                   stmtSO.execute("Delete From "+tempQueueNameTable);
                                   //insert
                                   StringBuffer insertQueueNameQuery=null;
                                   int docEndIndex = 0;
                                   int docStartIndex=0;
                                   int counter=0;
                                   int remainingDocs = 0;
                                   String values="";
                                   for(remainingDocs = numberOfRecords; remainingDocs > 0; remainingDocs--)
                                   {
                                       docStartIndex = parser.getStartIndex( "Document",docEndIndex,0);
                                       docEndIndex = parser.getEndIndex( "Document",docStartIndex,0);
                                       v_lastSortFieldVal=parser.getValueOf("DocumentName",docStartIndex, docEndIndex);
                                       LastIndex=Integer.parseInt(parser.getValueOf("DocumentIndex",docStartIndex,docEndIndex)); 
                                       
                                       searchRights = parser.getValueOf("LoginUserRights", docStartIndex, docEndIndex );
                                       if(WFSUtil.compareRights(sRightFlag, searchRights))
                                       {
                                           insertQueueNameQuery = new StringBuffer(new StringBuffer().append("Insert into ").append(tempQueueNameTable).toString());
                                           insertQueueNameQuery.append(" Values(");
                                           insertQueueNameQuery.append(WFSUtil.TO_STRING(v_lastSortFieldVal,true,vendor));
                                           insertQueueNameQuery.append(")");
                                           stmtSO.addBatch(insertQueueNameQuery.toString());   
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
                       
                       String insertTempQueueQuery="Insert Into "+tempQueueTable+"(TempQueueId, TempQueueName, TempQueueType, TempAllowReassignment, TempFilterOption, TempFilterValue, TempOrderBy, TempSortOrder ";
                       insertTempQueueQuery = insertTempQueueQuery+((bAssociationNeeded!=0) ? (", TempAssignedTillDatetime )") : " ) ");
                       insertTempQueueQuery = insertTempQueueQuery+" select QueueID, QueueName, QueueType, AllowReassignment, FilterOption, FilterValue, OrderBy, SortOrder "+((bAssociationNeeded!=0) ? ", AssignedTillDatetime " : " ")+" from ( Select  distinct ";
                       insertTempQueueQuery=insertTempQueueQuery+WFSUtil.getFetchPrefixStr(vendor,TempNoOfRecordToFetch_query);
                       insertTempQueueQuery=insertTempQueueQuery+columnStrFinal;
                       insertTempQueueQuery=insertTempQueueQuery+" ) a ";
                       insertTempQueueQuery=insertTempQueueQuery+ WFSUtil.getFetchSuffixStr(vendor,TempNoOfRecordToFetch_query," Where ");
                       insertTempQueueQuery=insertTempQueueQuery+WFSUtil.getQueryLockHintStr(vendor);
                       v_count = stmtSO.executeUpdate(insertTempQueueQuery);                    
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
                               ((StringBuffer)ref2subquery).append(myqueue.get(queueData[i][0]));
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append("), TotalActiveUsers =( select count(distinct Q_UserID) from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" where Q_UserID=");
                               ((StringBuffer)ref2subquery).append(myqueue.get(queueData[i][0]));
                               ((StringBuffer)ref2subquery).append("),LoginUsers = 0,Delayed = ( select count(Q_UserID) from");
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" (select Q_UserID,ExpectedWorkItemDelay from Worklisttable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID,ExpectedWorkItemDelay from WorkinProcesstable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(new StringBuffer().append(" union all select Q_UserID,ExpectedWorkItemDelay from PendingWorkListTable").append(WFSUtil.getTableLockHintStr(vendor)).toString());
                               ((StringBuffer)ref2subquery).append(" ) a where Q_UserID=");
                               ((StringBuffer)ref2subquery).append(myqueue.get(queueData[i][0]));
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
                   queueListXML.append("<QueueList>\n");
                   for(recordsRetrieved = 0; recordsRetrieved < TempNoOfRecordToFetch && rs.next(); recordsRetrieved++) {
                       queueListXML.append("<QueueInfo>\n");
                       queueListXML.append(generator.writeValueOf("ID",rs.getString("TempQueueId")));
                       queueListXML.append(generator.writeValueOf("Name",rs.getString("TempQueueName")));
                       queueListXML.append(generator.writeValueOf("Type", rs.getString("TempQueueType")));
                       queueListXML.append(generator.writeValueOf("AllowReassignment",rs.getString("TempAllowReassignment")));
                       queueListXML.append(generator.writeValueOf("FilterOption",rs.getString("TempFilterOption")));
                       queueListXML.append(generator.writeValueOf("FilterValue",rs.getString("TempFilterValue")));
                       queueListXML.append(generator.writeValueOf("AssignmentInfo", rs.getString("TempAssignedTillDatetime")));
                       queueListXML.append(generator.writeValueOf("OrderBy",rs.getString("TempOrderBy")));
                       queueListXML.append(generator.writeValueOf("SortOrder",rs.getString("TempSortOrder")));
                       if(retrieveData)
                       {
                           queueListXML.append("<Data>\n");
                           queueListXML.append(generator.writeValueOf("NoOfWorkItems",rs.getString("TotalWorkItems")));
                           queueListXML.append(generator.writeValueOf("NoOfActiveUsers",rs.getString("TotalActiveUsers")));
                           queueListXML.append(generator.writeValueOf("NoOfLoggedInActiveUsers", rs.getString("LoginUsers")));
                           queueListXML.append(generator.writeValueOf("NoOfDelayedWorkItems",rs.getString("Delayed")));
                           queueListXML.append(generator.writeValueOf("NoofUserWorkItems",rs.getString("totalassignedtouser")));
                           queueListXML.append(generator.writeValueOf("TotalUsers",rs.getString("totalusers")));
                           queueListXML.append("\n</Data>\n");
                       } 
                       queueListXML.append("</QueueInfo>\n");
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
                   queueListXML.append("</QueueList>\n");
                   queueListXML.append(generator.writeValueOf("TotalCount", totalNoOfRecord+""));
                   queueListXML.append(generator.writeValueOf("RetrievedCount", recordsRetrieved+""));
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
               outputXML.append(queueListXML);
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

    /**
     * Returns the distinct user names mapped to a queue inside a MainCode 0 reply, or throws a
     * WFSException for session, rights, empty-result or database failures.
     */
    public String WMGetUsersInQueue(Connection con, XMLParser inputXMLParser, XMLGenerator outputXMLGen) throws JTSException, WFSException {

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String query = "";

        int dbType;
        int errCode = 0;
        int minorErrCode = 0;
        String errMsg = null;
        String entMsg = null;
        int sessionId = 0;
        String queueName = "";
        String errorType = "TEMPORARY";
        StringBuffer strBuff = null;

        try {
            String engName = inputXMLParser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engName);
            sessionId = inputXMLParser.getIntOf("SessionId", 0, false);
            // The queue name comes from the QueryName element and defaults to empty when absent.
            queueName = inputXMLParser.getValueOf("QueryName", "", false);

            StringBuffer outputXML = new StringBuffer(100);

            String userName;
            WFParticipant wmsessionhandle = null;

            int loopCount = 0;
            int Count = 0;

            wmsessionhandle = WFSUtil.WFCheckSession(con, sessionId);
            // only a valid session of a user participant may list the users of a queue
            if (wmsessionhandle == null || wmsessionhandle.gettype() != 'U') {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                errCode = 11;
                minorErrCode = 0;
                errMsg = WFSErrorMsg.getMessage(errCode);
                entMsg = WFSErrorMsg.getMessage(minorErrCode);
                errorType = "TEMPORARY";
            } else {
                wmsessionhandle.getid();
                wmsessionhandle.gettype();

                // A failed rights check on the queue is raised as error 830 and reported through
                // the WFSException handler below.
                boolean hasRights = WFSUtil.checkRights(con, 'Q', queueName, inputXMLParser, outputXMLGen, null, "010000");

                if (!hasRights) {
                    throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
                }

                // DISTINCT lists a user once even when several groups link them to the queue.
                // Queues of type U are excluded, and the queue name is bound as a parameter rather
                // than concatenated.
                query = "Select  DISTINCT UserName from QUsergroupview, QueueDefTable , WFUserView where QueueDefTable.QueueName = ? and QueueDefTable.QueueType <> " + WFSUtil.TO_STRING("U", true, dbType) + " and QueueDefTable.QueueId = QUsergroupview.QueueId and WFUserView.UserIndex =  QUsergroupview.UserId " + WFSUtil.getQueryLockHintStr(dbType);

                pstmt = con.prepareStatement(query);
                WFSUtil.DB_SetString(1, queueName, pstmt, dbType);
                pstmt.execute();

                rs = pstmt.getResultSet();
                Count = 0;
                while (rs.next()) {
                    userName = rs.getString(1);
                    outputXML.append(outputXMLGen.writeValueOf("UserName", userName));
                    Count++;
                }

                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }

                // The Users wrapper is added only around at least one name. An empty result sets
                // error 18, so RetrievedCount 0 is appended but never returned.
                if (Count > 0) {
                    outputXML.insert(0, "<Users>\n");
                    outputXML.append("</Users>\n");
                } else {
                    errCode = 18;
                    minorErrCode = 0;
                    errMsg = WFSErrorMsg.getMessage(errCode);
                    entMsg = WFSErrorMsg.getMessage(minorErrCode);
                    errorType = "TEMPORARY";
                }
                outputXML.append(outputXMLGen.writeValueOf("RetrievedCount", String.valueOf(Count)));
            }
            if (errCode == 0) {
                strBuff = new StringBuffer(500);
                strBuff.append(outputXMLGen.createOutputFile("WMGetUsersInQueue"));
                strBuff.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                strBuff.append(outputXML);
                strBuff.append(outputXMLGen.closeOutputFile("WMGetUsersInQueue"));

            }
        } catch (SQLException e) {
            WFSUtil.printErr("", e);
            errCode = 15;
            minorErrCode = 801;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "FATAL";
            // With vendor code 0, a message is set only for SQL state 08S01; any other state
            // leaves entMsg null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    entMsg = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                entMsg = e.getMessage();
            }
        } catch (NumberFormatException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 802;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (NullPointerException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 803;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (WFSException x) {
            WFSUtil.printErr("", x);
            errCode = x.getMainErrorCode();
            minorErrCode = x.getSubErrorCode();
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = WFSErrorMsg.getMessage(minorErrCode);
        } catch (JTSException x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = x.getErrorCode();
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.getMessage();
        } catch (Exception x) {
            WFSUtil.printErr("", x);
            errCode = 400;
            minorErrCode = 804;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = x.toString();
        } catch (Error e) {
            WFSUtil.printErr("", e);
            errCode = 400;
            minorErrCode = 804;
            errMsg = WFSErrorMsg.getMessage(errCode);
            errorType = "TEMPORARY";
            entMsg = e.toString();
        } finally {
            try {

                // Only the statement is closed here; the result set is closed on the success path
                // above.
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }

            } catch (Exception ignored) {
            }
            // Throwing from finally replaces the return below, so any nonzero errCode, including
            // 18 for an empty queue, reaches the caller as a WFSException and never as a reply.
            if (errCode != 0) {
                throw new WFSException(errCode, minorErrCode, errorType, errMsg, entMsg);
            }
        }
        // strBuff is built only when errCode is 0; every other path has already thrown in finally,
        // so this never dereferences null.
        return (strBuff.toString());
    }

    /**
     * Changes a queue's properties and its stream, user and group associations.
     */
    public String WMChangeQueueProperty(Connection connection, XMLParser xmlInput, XMLGenerator xmlOutput) throws JTSException, WFSException {
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer output = null;

        int i = 0;
        StringBuffer sQuery = new StringBuffer(100);

        int mainCode = 0;
        int subCode = 0;
        String mainMsg = null;
        String subMsg = null;
        // Only SQL errors are marked FATAL; all other failures stay TEMPORARY.
        String taskStatus = "TEMPORARY";

        try {
            int sessionID = xmlInput.getIntOf("SessionId", 0, false);
            String sEngine = xmlInput.getValueOf("EngineName", "", false);
            int queueID = xmlInput.getIntOf("QueueID", 0, false);
            String queueName = xmlInput.getValueOf("QueueName", "", true).trim();
            String sComments = xmlInput.getValueOf("Description", "", true);
            int iFilterOption = xmlInput.getIntOf("FilterOption", 0, true);
            String sFilterValue = xmlInput.getValueOf("FilterValue", "", true);
            // Option 1 carries no filter value, so whatever value was sent is dropped.
            if (iFilterOption == 1) {
                sFilterValue = "";
            }
            int iOrderBy = xmlInput.getIntOf("OrderBy", 0, true);
            xmlInput.getStartIndex("QueueDetail", 0, 0);
            char allowReassignment = xmlInput.getCharOf("AllowReassignment", '\0', true);

            int dbType = ServerProperty.getReference().getDBType(xmlInput.getValueOf("EngineName"));
            String sStreamTag = xmlInput.getValueOf("StreamOperation");
            String sUserTag = xmlInput.getValueOf("UserOperation");
            String sGroupTag = xmlInput.getValueOf("GroupOperation");
            // '\0' stands for "no operation given" in all three operation fields.
            char chkOperation = 0;
            char chckUserOp = 0;
            char chckGroupOp = 0;
            boolean userQ = false;
            // Collects the FailedStreams, FailedUsers and FailedGroups sections returned to the
            // caller.
            StringBuffer sError = new StringBuffer("");
            StringBuffer highTag = new StringBuffer(100);

            WFParticipant participant = null;
            participant = WFSUtil.WFCheckSession(connection, sessionID);
            // Only a valid session of type 'U' may change queues. Otherwise the call ends with
            // main code 11 through the finally block, with no output built.
            if (participant == null || participant.gettype() != 'U') {
                subCode = 0;
                mainCode = 11;
                mainMsg = WFSErrorMsg.getMessage(mainCode);
                subMsg = WFSErrorMsg.getMessage(subCode);
                taskStatus = "TEMPORARY";
            } else {
                int userId = participant.getid();
                String userName = participant.getname();

                // Everything below runs as one transaction. Any exception leaves autocommit off,
                // so the finally block rolls back the queue update together with all stream, user,
                // group and work-item changes.
                if (connection.getAutoCommit()) {
                    connection.setAutoCommit(false);
                }

                stmt = connection.createStatement();
                sQuery = null;
                sQuery = new StringBuffer();
                // Dialect-specific lock hints are taken from WFSUtil for dbType.
                sQuery.append(" Select QueueName , QueueType from QueueDefTable").append(WFSUtil.getTableLockHintStr(dbType));
                sQuery.append(" where QueueId = ").append(queueID).append(WFSUtil.getQueryLockHintStr(dbType));
                rs = stmt.executeQuery(sQuery.toString());
                // current name and type of the queue
                String oldQueueName = null;
                String oldType = null;
                if (rs.next()) {
                    oldQueueName = rs.getString(1).trim();
                    oldType = rs.getString(2).trim();
                    if (oldType.startsWith("U")) {
                        userQ = true;
                    }
                } else {
                    // An unknown QueueID fails before any rights check or update.
                    throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                }
                // checkRights is handed the same parser. The request text is saved before the call
                // and put back after it, so the later reads (QueueType, the operation tags) parse
                // the full request again.
                String inputXML = xmlInput.toString();
                boolean boolCheckRights = WFSUtil.checkRights(connection, 'Q', oldQueueName, xmlInput, xmlOutput, null, "010100");
                xmlInput.setInputXML(inputXML);
                if (!boolCheckRights) {
                    throw new WFSException(830, 0, "TEMPORARY", WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage(0));
                }
                // QueueType defaults to the current type, so leaving it out of the request means
                // "no type change".
                char type = xmlInput.getCharOf("QueueType", oldType.charAt(0), true);

                // Allowed type moves: an 'I' queue must stay 'I' and a 'U' queue must stay 'U'.
                // Any other type may change to anything except 'U'. For example 'D' to 'S' passes,
                // while 'S' to 'U' fails with 815/819-style codes.
                switch (oldType.charAt(0)) {
                    case 'I': {
                        if (type != 'I') {
                            throw new WFSException(400, 815, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(815));
                        }
                        break;
                    }
                    case 'U': {
                        if (type != 'U') {
                            throw new WFSException(400, 819, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(819));
                        }
                        break;
                    }
                    default: {
                        if (type == 'U') {
                            throw new WFSException(400, 819, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(819));
                        }
                    }
                }

                boolean changeType = (type != oldType.charAt(0));
                // A rename counts only when a non-empty name differs ignoring case. "queue1" to
                // "Queue1" updates QueueDefTable but does not rename work items.
                boolean changeName = (!queueName.equalsIgnoreCase(oldQueueName) && !queueName.equals(""));
                if (type != 'U') {
                    sQuery = null;
                    sQuery = new StringBuffer();
                    sQuery.append(" Update QueueDefTable Set QueueType");
                    String sTemp = "";
                    sTemp = type + "";

                    sQuery.append(" = ").append(WFSUtil.TO_STRING(sTemp, true, dbType));
                    if (!queueName.equals("")) {
                        sQuery.append(", QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType));
                    }
                    // An empty Description keeps the stored comment; it cannot be cleared through
                    // this call.
                    if (!sComments.equals("")) {
                        sQuery.append(", Comments = ").append(WFSUtil.TO_STRING(sComments, true, dbType));
                    }

                    // '\0' means AllowReassignment was not sent, so the column is left as it is.
                    if (allowReassignment != '\0') {
                        sTemp = "";
                        sTemp = allowReassignment + "";
                        sQuery.append(", AllowReassignment = ").append(WFSUtil.TO_STRING(sTemp, true, dbType));
                    }

                    // FilterOption -1 clears both columns and 0 leaves them untouched. Any other
                    // value is written only for non-'I' queues, so an 'I' queue ignores filter
                    // changes.
                    if (iFilterOption == -1) {
                        sQuery.append(", FilterOption = null");
                        sQuery.append(" , FilterValue = null ");
                    } else if (iFilterOption != 0) {
                        if (type != 'I') {
                            sQuery.append(", FilterOption = ").append(iFilterOption).append(" , FilterValue = ").append(WFSUtil.TO_STRING(sFilterValue, true, dbType));
                        }
                    }

                    // OrderBy is written only when positive; 0 or a negative value keeps the
                    // stored order.
                    if (iOrderBy > 0) {
                        sQuery.append(", OrderBy = ").append(iOrderBy);
                    }

                    sQuery.append(" where QueueId = ").append(queueID);
                    i = 0;
                    try {
                        // A failing update is reported as 400/812 rather than going through the
                        // generic SQLException handler. Zero rows updated means the queue row is
                        // gone (810).
                        i = stmt.executeUpdate(sQuery.toString());
                    } catch (SQLException e) {
                        throw new WFSException(400, 812, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(812));
                    }
                    if (i == 0) {
                        throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                    }
                    userQ = false;
                } else if (type == 'U') {
                    userQ = true;
                    if (!sComments.equals("")) {
                        sQuery = null;
                        sQuery = new StringBuffer();
                        sQuery.append(" Update QueueDefTable Set Comments = ").append(WFSUtil.TO_STRING(sComments, true, dbType)).append(" where QueueId = ").append(queueID);
                        i = stmt.executeUpdate(sQuery.toString());
                        if (i == 0) {
                            throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
                        }
                    }

                }
                int iUpdateStatus = 0;
                int noOfPS = 0;
                int groupOper = 0;
                // Reused for the user and group log text after the stream log is written.
                StringBuffer stream = new StringBuffer(100);
                StringBuffer count = new StringBuffer(100);
                String AssignedTillDate = null;
                int processDefID = 0;
                if (!userQ) {
                    if (!sStreamTag.equals("")) {
                        sError.append("<FailedStreams>\n");
                        xmlInput.setInputXML(sStreamTag);
                        chkOperation = xmlInput.getCharOf("Operation", '\0', true);
                        int j = 0;
                        j = xmlInput.getNoOfFields("StreamInfo");
                        String streamName = "";
                        int iStreamID = 0;
                        int activityID = 0;
                        int i2 = 0;
                        int streamInfoEnd = 0;
                        stream.append("<QueueName>").append(oldQueueName.trim()).append("</QueueName>");
                        count.append("<QueueName>").append(oldQueueName.trim()).append("</QueueName>");
                        if (chkOperation == 'N') {
                            // Mode 'N' replaces the stream list: all current streams of the queue
                            // are removed first. noOfPS holds the number of rows removed, and
                            // nothing else adds to it, so per-item 'D' deletes are not counted.
                            noOfPS = stmt.executeUpdate(" DELETE from QueueStreamTable where QueueID = " + queueID);
                        }
                        while (j-- > 0) {
                            // streamInfoEnd ends at the previous StreamInfo, so each search starts after
                            // it and finds the next element.
                            int streamInfoStart = xmlInput.getStartIndex("StreamInfo", streamInfoEnd, 0);
                            streamInfoEnd = xmlInput.getEndIndex("StreamInfo", streamInfoStart, 0);
                            i2 = 0;
                            // Non-numeric IDs throw NumberFormatException, which ends the call
                            // with 400/802 and rolls everything back.
                            iStreamID = Integer.parseInt(xmlInput.getValueOf("ID", streamInfoStart, streamInfoEnd));
                            processDefID = Integer.parseInt(xmlInput.getValueOf("ProcessDefinitionID", streamInfoStart, streamInfoEnd));
                            activityID = Integer.parseInt(xmlInput.getValueOf("ActivityId", streamInfoStart, streamInfoEnd));
                            // Operation characters other than 'A', 'D' and 'N' parse every entry
                            // but change nothing.
                            switch (chkOperation) {
                                case 'A':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select StreamId, StreamName from StreamDefTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        streamName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Select activityName from activityTable where ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            // The "Default" stream is logged under its activity
                                            // name alone, any other as activity.stream. Activity
                                            // "Review" with stream "Fast" gives "Review.Fast".
                                            if (streamName.equalsIgnoreCase("Default")) {
                                                streamName = rs.getString(1);
                                            } else {
                                                streamName = rs.getString(1).trim() + "." + streamName.trim();
                                            }
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Returns 1 only when no queue at all holds this stream
                                        // yet, and only if processdeftable has at least one row. A
                                        // stream already attached to this or another queue is
                                        // therefore never inserted again, and in 'A' mode it is
                                        // skipped without being reported.
                                        sQuery.append("select distinct(1) from processdeftable where not exists (Select * from QueueStreamTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID).append(" ) ");
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            i2 = rs.getInt(1);
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        if (i2 == 1) {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            // The insert copies the row from StreamDefTable, so
                                            // zero inserted rows means the definition vanished,
                                            // and the stream is reported as failed.
                                            sQuery.append("Insert into QueueStreamTable Select ProcessDefId,ActivityId,StreamID,").append(queueID).append(" from StreamDefTable where ProcessDefId = ").append(processDefID).append(" and ActivityId  = ").append(activityID).append(" and  StreamID = ").append(iStreamID);
                                            i = stmt.executeUpdate(sQuery.toString());

                                            if (i == 0) {
                                                sError.append("<StreamInfo>\n");
                                                sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                                sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                                sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                                sError.append("</StreamInfo>\n");
                                            } else {
                                                // Existing work items of this process, activity and
                                                // stream move into the queue in all three tables.
                                                // Rows with q_queueid 0 and a non-zero q_userid are
                                                // excluded.
                                                i2 = stmt.executeUpdate("Update WorklistTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID) + stmt.executeUpdate("Update WorkInProcessTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID) + stmt.executeUpdate("Update PendingWorkListTable set Q_QueueID = " + queueID + " where processdefid = " + processDefID + " and ActivityId = " + activityID + " and not(q_queueid=0 and q_userid != 0) and q_streamid= " + iStreamID);
                                                if (iUpdateStatus++ == 0) {
                                                    stream.append("<StreamList>");
                                                }
                                                stream.append("<StreamName>").append(streamName.trim()).append("</StreamName>");
                                            }
                                        }
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        sError.append("<StreamInfo>\n");
                                        sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                        sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                        sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                        sError.append("</StreamInfo>\n");
                                    }

                                    break;

                                case 'D':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" DELETE from QueueStreamTable where StreamID = ").append(iStreamID).append(" and QueueID = ").append(queueID).append(" and  ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    stmt.execute(sQuery.toString());
                                    break;

                                case 'N':
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select StreamId, StreamName from StreamDefTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        streamName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Select activityName from activityTable where ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            if (streamName.equalsIgnoreCase("Default")) {
                                                streamName = rs.getString(1);
                                            } else {
                                                streamName = rs.getString(1).trim() + "." + streamName.trim();
                                            }
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Same "stream not yet in any queue" test as in 'A' mode.
                                        // Because 'N' first deleted this queue's own streams, a
                                        // miss here means another queue holds the stream, and that
                                        // is reported under FailedStreams.
                                        sQuery.append(" select distinct(1) from processdeftable  ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where not exists (  Select * from QueueStreamTable where StreamID = ").append(iStreamID).append(" and ProcessDefId = ").append(processDefID).append(" and ActivityId = ").append(activityID).append(" )").append(WFSUtil.getQueryLockHintStr(dbType));
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            i2 = rs.getInt(1);
                                            // A NULL result counts as "already assigned" rather
                                            // than as 1.
                                            i2 = rs.wasNull() ? 0 : i2;
                                        }
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        if (i2 == 1) {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Insert into QueueStreamTable  Select ProcessDefId , ActivityId , StreamID ,  ").append(queueID).append(" from StreamDefTable where ProcessDefId = ").append(processDefID).append(" and ActivityId  = ").append(activityID).append(" and  StreamID = ").append(iStreamID);
                                            i = stmt.executeUpdate(sQuery.toString());
                                            if (i == 0) {
                                                sError.append("<StreamInfo>\n");
                                                sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                                sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                                sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                                sError.append("</StreamInfo>\n");
                                            } else {
                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update WorkListTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 = stmt.executeUpdate(sQuery.toString());

                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update WorkInProcessTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 += stmt.executeUpdate(sQuery.toString());

                                                sQuery = null;
                                                sQuery = new StringBuffer();
                                                sQuery.append(" Update PendingWorkListTable  Set q_queueid=").append(queueID).append(" where processdefid=").append(processDefID).append(" and activityid=").append(activityID).append(" and NOT (q_queueid=0 and q_userid != 0) and q_StreamID = ").append(iStreamID);
                                                i2 += stmt.executeUpdate(sQuery.toString());
                                                if (iUpdateStatus++ == 0) {
                                                    stream.append("<StreamList>");
                                                }
                                                stream.append("<StreamName>").append(streamName.trim()).append("</StreamName>");
                                            }
                                        } else {
                                            sError.append("<StreamInfo>\n");
                                            sError.append(xmlOutput.writeValueOf("ID", String.valueOf(iStreamID)));
                                            sError.append(xmlOutput.writeValueOf("ProcessDefinitionID", String.valueOf(processDefID)));
                                            sError.append(xmlOutput.writeValueOf("ActivityId", String.valueOf(activityID)));
                                            sError.append("</StreamInfo>\n");
                                        }
                                    }
                                    break;
                            }
                        }

                        if (iUpdateStatus > 0) {
                            stream.append("</StreamList>");
                            // processDefID here is the one from the last StreamInfo read, not one
                            // per stream.
                            WFSUtil.genAdminLog(sEngine, connection, 62, processDefID, queueID, oldQueueName.trim(), participant.getid(), userName, 0, stream.toString(), null, null);
                        }
                        if (noOfPS > 0) {
                            count.append("<StreamCount>").append(noOfPS).append("</StreamCount>");
                            WFSUtil.genAdminLog(sEngine, connection, 63, processDefID, queueID, oldQueueName.trim(), participant.getid(), userName, 0, count.toString(), null, null);
                        }
                        sError.append("</FailedStreams>\n");
                    }

                    // Unlike streams and groups, this section is not guarded by an empty-tag
                    // check. It runs for every non-user queue, and FailedUsers always appears in
                    // the reply.
                    sError.append("<FailedUsers>\n");
                    int userInfoEnd = 0;
                    xmlInput.setInputXML(sUserTag);
                    chckUserOp = xmlInput.getCharOf("Operation", '\0', true);
                    int userCount = 0;
                    // The loop count comes from the number of Id fields while the loop walks
                    // UserInfo elements, so each UserInfo must carry exactly one Id.
                    userCount = xmlInput.getNoOfFields("Id");
                    iUpdateStatus = 0;
                    // Counters and log buffers are reset so the user log does not carry stream
                    // entries.
                    noOfPS = 0;
                    stream = new StringBuffer(100);
                    count = new StringBuffer(100);
                    stream.append("<QueueName>").append(oldQueueName.trim()).append("</QueueName>");
                    count.append("<QueueName>").append(oldQueueName.trim()).append("</QueueName>");
                    // Mode 'N' replaces all user associations (type 0) while group associations
                    // stay. noOfPS becomes the number removed.
                    if (chckUserOp == 'N') {
                        noOfPS = stmt.executeUpdate(" DELETE from QueueUserTable where associationtype=0 and   QueueID = " + queueID);
                    }
                    while (userCount-- > 0) {
                        int userInfoStart = xmlInput.getStartIndex("UserInfo", userInfoEnd, 0);
                        userInfoEnd = xmlInput.getEndIndex("UserInfo", userInfoStart, 0);
                        String userID = xmlInput.getValueOf("Id", userInfoStart, userInfoEnd);
                        String assignmentType = xmlInput.getValueOf("AssignedTilldate", userInfoStart, userInfoEnd);
                        boolean p = assignmentType.equals("") ? true : false;

                        // A blank AssignedTilldate means a permanent association. It becomes SQL
                        // NULL and is logged as "P".
                        AssignedTillDate = (!assignmentType.equals("")) ? WFSUtil.TO_DATE(assignmentType, true, dbType) : null;
                        String queryRule = xmlInput.getValueOf("QueryFilter", userInfoStart, userInfoEnd).trim();
                        // the user id is put into SQL as it is, so it has to be a number
                        if (chckUserOp == 'A' || chckUserOp == 'D' || chckUserOp == 'N') {
                            Long.parseLong(userID.trim());
                        }
                        switch (chckUserOp) {
                            case 'A': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" Select Username  from WFUserView where UserIndex= ").append(userID);
                                rs = stmt.executeQuery(sQuery.toString());
                                // The user must exist in WFUserView. Otherwise only an ID element
                                // is added to FailedUsers.
                                if (rs.next()) {
                                    String sUserName = rs.getString(1);
                                    rs.close();
                                    rs = null;
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select AssignedTillDateTime from QueueUserTable where associationtype=0 and Userid = ").append(userID).append(" and QueueID =  ").append(queueID);

                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        // The value is read only so that wasNull can tell a
                                        // permanent association (NULL till-date) from a dated one.
                                        rs.getString(1);
                                        // An existing permanent association is left as is and
                                        // reported under FailedUsers with the ID and user name. A
                                        // dated one is overwritten with the new till-date and
                                        // filter.
                                        if (rs.wasNull()) {
                                            sError.append("<UserInfo>\n");
                                            sError.append(xmlOutput.writeValueOf("ID", userID));
                                            rs.close();
                                            rs = null;
                                            ResultSet uName = null;
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Select username from wfuserview where Userindex = ").append(userID);
                                            uName = stmt.executeQuery(sQuery.toString());
                                            if (uName.next()) {
                                                sError.append(xmlOutput.writeValueOf("Username", uName.getString(1)));
                                            }
                                            sError.append("</UserInfo>\n");
                                            uName.close();
                                            uName = null;
                                            break;
                                        } else {
                                            if (rs != null) {
                                                rs.close();
                                            }
                                            rs = null;
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Update QueueUserTable Set AssignedTillDateTime = ").append((AssignedTillDate == null ? "null " : AssignedTillDate)).append(" ,QueryFilter = ").append(WFSUtil.TO_STRING(queryRule, true, dbType)).append(" where associationtype=0 and QueueID =  ").append(queueID).append(" and UserID = ").append(userID);

                                            stmt.execute(sQuery.toString());

                                            sQuery = null;
                                            if (iUpdateStatus++ == 0) {
                                                stream.append("<UserList>");
                                            }
                                            stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                            stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");
                                            break;
                                        }
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Insert into QueueUserTable ");
                                        // When AssignedTillDate is null, StringBuffer.append
                                        // writes the four letters null, so the SQL gets a NULL
                                        // till-date, i.e. a permanent association. Association
                                        // type 0 marks a user row; groups use 1.
                                        sQuery.append(" Values ( ").append(queueID).append(" , ").append(userID).append(" , 0, ").append(AssignedTillDate).append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");
                                        stmt.execute(sQuery.toString());

                                        if (iUpdateStatus++ == 0) {
                                            stream.append("<UserList>");
                                        }
                                        stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                        stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");

                                        sQuery = null;
                                    }
                                    break;
                                } else {
                                    if (rs != null) {
                                        rs.close();
                                    }
                                    rs = null;
                                    sError.append(xmlOutput.writeValueOf("ID", userID));
                                }
                                break;
                            }
                            case 'D': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" DELETE from QueueUserTable where associationtype=0 and UserID = ").append(userID).append(" and QueueID = ").append(queueID);
                                stmt.execute(sQuery.toString());
                                sQuery = null;
                                // Counts one per requested delete, whether or not a row existed.
                                noOfPS++;
                                break;
                            }
                            case 'N': {
                                sQuery = null;
                                sQuery = new StringBuffer();
                                sQuery.append(" Select UserIndex,Username  from WFUserView where UserIndex = ").append(userID);
                                rs = stmt.executeQuery(sQuery.toString());
                                if (rs.next()) {
                                    String sUserName = rs.getString(2);
                                    rs.close();
                                    rs = null;
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Insert into QueueUserTable ");
                                    sQuery.append(" Values ( ").append(queueID).append(" , ").append(userID).append(" , 0, ").append(AssignedTillDate).append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");

                                    stmt.execute(sQuery.toString());
                                    if (iUpdateStatus++ == 0) {
                                        stream.append("<UserList>");
                                    }
                                    stream.append("<UserName>").append(sUserName.trim()).append("</UserName>");
                                    stream.append("<AssignmentType>").append((AssignedTillDate == null ? "P" : AssignedTillDate)).append("</AssignmentType>");

                                    sQuery = null;
                                    break;
                                } else {
                                    if (rs != null) {
                                        rs.close();
                                    }
                                    rs = null;
                                    sError.append(xmlOutput.writeValueOf("ID", userID));
                                }
                                break;
                            }
                        }
                    }
                    // Resets the counter to exactly 1 when any user entry was logged. Group
                    // inserts then continue counting from here: the GroupList tag is opened when
                    // the counter steps past 1, and a value above 1 at the end closes it. So 0
                    // means nothing logged, 1 means users only, more than 1 means groups too.
                    if (iUpdateStatus > 0) {
                        iUpdateStatus = 1;
                        stream.append("</UserList>");
                    }
                    // User and group counts share one log entry (61), written after the group
                    // section.
                    if (noOfPS > 0) {
                        count.append("<UserCount>").append(noOfPS).append("</UserCount>");

                    }

                    sError.append("</FailedUsers>\n");
                    if (!sGroupTag.equals("")) {
                        sError.append("<FailedGroups>\n");
                        int groupInfoEnd = 0;
                        xmlInput.setInputXML(sGroupTag);
                        chckGroupOp = xmlInput.getCharOf("Operation", '\0', true);
                        int j = 0;
                        // As with users, each GroupInfo must carry exactly one Id for the loop
                        // count to match.
                        j = xmlInput.getNoOfFields("Id");
                        // Mode 'N' replaces all group associations (type 1), leaving user ones.
                        // groupOper starts at the number removed and 'D' adds one per requested
                        // delete.
                        if (chckGroupOp == 'N') {
                            groupOper = stmt.executeUpdate(" DELETE from QueueUserTable where associationtype=1 and QueueID = " + queueID);
                        }
                        while (j-- > 0) {
                            int groupInfoStart = xmlInput.getStartIndex("GroupInfo", groupInfoEnd, 0);
                            groupInfoEnd = xmlInput.getEndIndex("GroupInfo", groupInfoStart, 0);
                            String groupID = xmlInput.getValueOf("Id", groupInfoStart, groupInfoEnd);
                            String queryRule = xmlInput.getValueOf("QueryFilter", groupInfoStart, groupInfoEnd).trim();
                            // the group id is put into SQL as it is, so it has to be a number
                            if (chckGroupOp == 'A' || chckGroupOp == 'D' || chckGroupOp == 'N') {
                                Long.parseLong(groupID.trim());
                            }

                            switch (chckGroupOp) {
                                case 'A': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select GroupIndex, groupName from WFGroupView where groupIndex= ").append(groupID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        String sGroupName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        // Group associations reuse the Userid column with
                                        // association type 1. An existing one is reported under
                                        // FailedGroups instead of being inserted again.
                                        sQuery.append(" Select\tUserid from QueueUserTable where associationtype=1 and Userid = ").append(groupID).append(" and QueueID =  ").append(queueID);
                                        rs = stmt.executeQuery(sQuery.toString());
                                        if (rs.next()) {
                                            sError.append(xmlOutput.writeValueOf("ID", groupID));
                                        } else {
                                            sQuery = null;
                                            sQuery = new StringBuffer();
                                            sQuery.append(" Insert into QueueUserTable ");
                                            // Groups are always associated without a till-date.
                                            sQuery.append(" Values ( ").append(queueID).append(" , ").append(groupID).append(" , 1, null ").append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");
                                            stmt.execute(sQuery.toString());
                                            sQuery = null;
                                            if (iUpdateStatus == 0) {
                                                iUpdateStatus = 1;
                                            }
                                            if (iUpdateStatus++ == 1) {
                                                stream.append("<GroupList>");
                                            }
                                            stream.append("<GroupName>").append(sGroupName.trim()).append("</GroupName>");
                                        }
                                        break;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sError.append(xmlOutput.writeValueOf("ID", groupID));
                                    }
                                    break;
                                }
                                case 'D': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" DELETE from QueueUserTable where associationtype=1 and UserID = ").append(groupID).append(" and QueueID = ").append(queueID);
                                    stmt.execute(sQuery.toString());
                                    sQuery = null;
                                    groupOper++;
                                    break;
                                }
                                case 'N': {
                                    sQuery = null;
                                    sQuery = new StringBuffer();
                                    sQuery.append(" Select groupIndex,groupName  from WFGroupView where groupIndex = ").append(groupID);
                                    rs = stmt.executeQuery(sQuery.toString());
                                    if (rs.next()) {
                                        String sGroupName = rs.getString(2);
                                        rs.close();
                                        rs = null;
                                        sQuery = null;
                                        sQuery = new StringBuffer();
                                        sQuery.append(" Insert into QueueUserTable  Values ( ").append(queueID).append(" , ").append(groupID).append(" , 1, null ").append((queryRule.equals("") ? ",NULL" : "," + WFSUtil.TO_STRING(queryRule, true, dbType))).append(" ) ");

                                        stmt.execute(sQuery.toString());
                                        sQuery = null;
                                        if (iUpdateStatus == 0) {
                                            iUpdateStatus = 1;
                                        }
                                        if (iUpdateStatus++ == 1) {
                                            stream.append("<GroupList>");
                                        }
                                        stream.append("<GroupName>").append(sGroupName.trim()).append("</GroupName>");
                                        break;
                                    } else {
                                        if (rs != null) {
                                            rs.close();
                                        }
                                        rs = null;
                                        sError.append(xmlOutput.writeValueOf("ID", groupID));
                                    }
                                    break;
                                }
                            }
                        }
                        sError.append("</FailedGroups>\n");
                    }

                }

                if (iUpdateStatus > 1) {
                    stream.append("</GroupList>");

                }
                if (groupOper > 0) {

                    count.append("<GroupCount>").append(groupOper).append("</GroupCount>");
                }
                // One log entry (60) lists the added users and groups. It passes the till-date of
                // the last user entry read.
                if (iUpdateStatus > 0) {
                    WFSUtil.genAdminLog(sEngine, connection, 60, 0, queueID, oldQueueName.trim(), participant.getid(), userName, 0, stream.toString(), null, AssignedTillDate);
                }
                if (noOfPS > 0 || groupOper > 0) {
                    WFSUtil.genAdminLog(sEngine, connection, 61, 0, queueID, oldQueueName.trim(), participant.getid(), userName, 0, count.toString(), null, null);
                }
                // work items already in the queue follow the new name and type
                switch (type) {
                    // For type 'D' the rename skips WorkListTable. A type change turns items into
                    // shared ('S') assignment except those with assignment type 'A' or 'E'.
                    case 'D': {
                        if (changeName) {
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkInProcessTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + ",QueueType=" + WFSUtil.TO_STRING("D", true, dbType) + " where not (assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ") and Q_Queueid=" + queueID);

                        }

                        stmt.executeBatch();
                        break;
                    }
                    // For type 'F' the rename covers all five work tables. A type change drops the
                    // assigned user from listed and pending items except for assignment types 'A'
                    // and 'E'.
                    case 'F': {
                        if (changeName) {
                            stmt.addBatch("Update Worklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            stmt.addBatch("Update WorkListTable set QueueType=" + ((changeType == false) ? ("QueueType") : (WFSUtil.TO_STRING(type + "", true, dbType))) + ",AssignmentType=null," + "AssignedUser=null,Q_UserID=null where not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + "and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set QueueType=" + ((changeType == false) ? ("QueueType") : (WFSUtil.TO_STRING(type + "", true, dbType))) + ",AssignmentType=null,AssignedUser = null,Q_UserID=null where not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + "and Q_Queueid=" + queueID);
                        }

                        stmt.executeBatch();
                        break;
                    }
                    case 'S': {
                        if (changeName) {
                            stmt.addBatch("Update WorkinProcesstable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkDoneTable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update WorkwithPStable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorklisttable Set QueueName=" + WFSUtil.TO_STRING(queueName, true, dbType) + " where Q_Queueid=" + queueID);
                        }

                        if (changeType) {
                            // Statement order matters: user-held items (non-zero q_userid) move
                            // first to the user's own queue (QueueType 'U', Q_QueueID 0, name
                            // built from AssignedUser plus a WfsStrings text). The following
                            // statement matches Q_Queueid = queueID, so it only touches the items
                            // left behind.
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser" + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + " where q_userid is not null AND q_userid != 0 " + "and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + " and Q_Queueid=" + queueID);
                            // Items still in the queue become shared: AssignmentType and QueueType
                            // 'S', with the new name when the name changed. Items with assignment
                            // type 'A' or 'E' are left out here as in every other type-change
                            // statement.
                            stmt.addBatch("Update WorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueName = " + ((changeName == false) ? "QueueName" : WFSUtil.TO_STRING(queueName, true, dbType)) + " where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                            stmt.addBatch("Update WorkInProcessTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + "," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser " + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + "where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("F", true, dbType) + " ," + "QueueType=" + WFSUtil.TO_STRING("U", true, dbType) + "," + "QueueName=AssignedUser " + WFSUtil.concat(dbType) + "''" + WfsStrings.getMessage(1) + "',Q_QueueID=0 " + " where q_userid is not null AND q_userid != 0 " + "and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")" + " and Q_Queueid=" + queueID);
                            stmt.addBatch("Update PendingWorkListTable set AssignmentType=" + WFSUtil.TO_STRING("S", true, dbType) + " ," + "QueueType=" + WFSUtil.TO_STRING("S", true, dbType) + "," + "QueueName = " + ((changeName == false) ? "QueueName" : WFSUtil.TO_STRING(queueName, true, dbType)) + " where Q_Queueid=" + queueID + " and not(assignmenttype=" + WFSUtil.TO_STRING("A", true, dbType) + " OR assignmenttype=" + WFSUtil.TO_STRING("E", true, dbType) + ")");
                        }

                        stmt.executeBatch();
                        break;
                    }
                    default:
                        break;
                }

                // Runs inside the same transaction, so its work is committed or rolled back with
                // the rest.
                populateUserQueue(connection, queueID, dbType);

                // Commit, then restore autocommit. This turns the rollback in the finally block
                // into a no-op on success.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                    connection.setAutoCommit(true);
                }
                // Written after the commit with autocommit back on, so this log entry stands on
                // its own. The earlier genAdminLog calls get the connection while the transaction
                // is open.
                WFSUtil.genAdminLog(sEngine, connection, 51, 0, queueID, WFSUtil.replace(oldQueueName, "'", "''"), userId, userName, 0, WFSUtil.replace(oldQueueName, "'", "''"), null, null);
            }
            // mainCode is still 0 only when the session check passed and no exception occurred.
            if (mainCode == 0) {
                output = new StringBuffer(500);
                output.append(xmlOutput.createOutputFile("WMChangeQueueProperty"));
                output.append("<Exception>\n<MainCode>0</MainCode>\n").append("</Exception>\n");
                // The Failed* sections follow the exception block. A user queue gets none of them.
                output.append(sError);
                output.append(xmlOutput.closeOutputFile("WMChangeQueueProperty"));
            }
        } catch (SQLException sqle) {
            WFSUtil.printErr("", sqle);
            mainCode = 15;
            subCode = 801;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "FATAL";
            // subMsg is filled only when the driver reports vendor code 0. Otherwise it stays
            // null.
            if (sqle.getErrorCode() == 0) {
                // SQL state 08S01 gets the JTSSQLError text plus the state.
                if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
                    subMsg = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
                } else {
                    subMsg = sqle.getMessage();
                }
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr("", nfe);
            mainCode = 400;
            subCode = 802;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr("", npe);
            mainCode = 400;
            subCode = 803;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = npe.toString();
        } catch (WFSException wfsex) {
            WFSUtil.printErr("", wfsex);
            mainCode = wfsex.getMainErrorCode();
            subCode = wfsex.getSubErrorCode();
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = WFSErrorMsg.getMessage(subCode);
        } catch (JTSException jtsex) {
            WFSUtil.printErr("", jtsex);
            mainCode = 400;
            subCode = jtsex.getErrorCode();
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = jtsex.getMessage();
        } catch (Exception excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = excp.toString();
        } catch (Error excp) {
            WFSUtil.printErr("", excp);
            mainCode = 400;
            subCode = 804;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            taskStatus = "TEMPORARY";
            subMsg = excp.toString();
        } finally {

            // The rollback only applies while the transaction is still open, i.e. after a failure.
            // Errors during cleanup are swallowed so the original error code is what gets thrown.
            try {
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ignored) {
            }
            // Every failure leaves as a WFSException built from the codes set above. The return
            // below is reached only on success, when output has been built.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, taskStatus, mainMsg, subMsg);
            }
        }
        return output.toString();
    }

	public String WMAddQueue(Connection con, XMLParser parser, XMLGenerator generator)
		throws JTSException, WFSException
		{
		StringBuffer			outputXML = null;
		PreparedStatement		preparedStatement = null;
		Statement				statement = null;
		ResultSet				resultSet = null;

		// Error details
		int errorCode = 0;
		int subErrorCode = 0;
		String errorMessage = null;
		String errorDetail = null;
		String escalationType = "TEMPORARY";
		
		try
		{
			// retrieve top level attributes
			int session_Id = parser.getIntOf( "SessionId" , 0 , false );
			String cabinetName = parser.getValueOf( "EngineName" , "" , false );
			String userName = "";
			String addQueueGroupName = "";
			String queueComments = parser.getValueOf( "Description" , "" , true );
			int filterOption = parser.getIntOf( "FilterOption" , 1 , true );
			String filterValue = parser.getValueOf( "FilterValue" , "" , true );
			int sortOrder = parser.getIntOf( "OrderBy", 0, true );
			
			int isAdmin = 0;
			int userId = 0;
			int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));
			
			String streamList = parser.getValueOf( "StreamList" );
			String userList = parser.getValueOf( "UserList" );
			String groupList = parser.getValueOf( "GroupList" );
			String queueFilter = "";
			StringBuffer failureLog = new StringBuffer("");
			int queueId = 0;
			
			WFParticipant wfUser = WFSUtil.WFCheckSession(con,session_Id);

			if (wfUser != null && wfUser.gettype() == 'U')
			{
				userId = wfUser.getid();
				String participantName = wfUser.getname();

				if(con.getAutoCommit())
					con.setAutoCommit(false);

				char cQueueType = parser.getCharOf("QueueType",'\u0000',false);
				
				if(cQueueType=='U' || cQueueType=='\u0000') // User queue, created for the user given in the UserList
				{
					if(cQueueType != 'U') // A missing QueueType is rejected
						throw new WFSException( 800 , 802 , "TEMPORARY" , WFSErrorMsg.getMessage( 800 ) , WFSErrorMsg.getMessage( 802 ) );

					// Only an administrator may add a user queue
					StringBuffer isAdminXML = new StringBuffer(100);

					isAdminXML.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option>");
					isAdminXML.append("<CabinetName>");
					isAdminXML.append(cabinetName);
					isAdminXML.append("</CabinetName><UserDBId>");
					isAdminXML.append(session_Id);
					isAdminXML.append("</UserDBId></NGOIsAdmin_Input>");

					parser.setInputXML( isAdminXML.toString() );
				
					String status;
					parser.setInputXML( WFFindClass.getReference().execute("NGOIsAdmin", cabinetName, con, parser, generator));
					status = parser.getValueOf("Status");
										
					if ( ! status.equals("0") )
					{	
						// Administrator check failed
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
					}
					else if ((status.equals("0"))&&((parser.getValueOf("IsAdmin")).equalsIgnoreCase("N")))
					{
						// Exception User Not Administrator
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
					}

					isAdmin = 1;
					parser.setInputXML(userList);

					userId  = parser.getIntOf("ID",userId,true);

					StringBuffer buff = new StringBuffer(" Select  Username from WFUserView ");
					buff.append(WFSUtil.getTableLockHintStr(dbType));
					buff.append(" where UserIndex = ? ");
					buff.append(WFSUtil.getQueryLockHintStr(dbType));					
					preparedStatement = con.prepareStatement(buff.toString());
					
					preparedStatement.setInt(1,userId);

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if(resultSet.next())
						userName = resultSet.getString(1);
					
					addQueueGroupName = userName.trim();

					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();

					StringBuffer strBuff = new StringBuffer(" Select  queuename from queuedeftable  where ");
					strBuff.append( WFSUtil.TO_STRING("queuename" , false ,dbType) );
					strBuff.append(" = ");
					strBuff.append( WFSUtil.TO_STRING(WFSUtil.TO_STRING(addQueueGroupName + WfsStrings.getMessage(1),true,dbType), false ,dbType) );	
					strBuff.append(" and queuetype=");
					strBuff.append(WFSUtil.TO_STRING("U",true,dbType));
					preparedStatement = con.prepareStatement(strBuff.toString());

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if(resultSet.next())
					{
						if(resultSet.getString(1)!=null)
						{
							//Queue Exists
							errorCode = 400;
							subErrorCode = 812;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";
							throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
						}
					}
					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();
					
					// Insert into QueueDefTable
					preparedStatement = con.prepareStatement(" Insert into QueueDefTable (queuename,queuetype,comments) values ( ? , " + WFSUtil.TO_STRING("U",true,dbType) + " , ? ) ");

					WFSUtil.DB_SetString(1,addQueueGroupName.trim() + WfsStrings.getMessage(1), preparedStatement,dbType);

					if( queueComments.equals("") )
						preparedStatement.setNull(2, java.sql.Types.CHAR);
					else
						WFSUtil.DB_SetString(2,queueComments, preparedStatement,dbType);

					preparedStatement.executeUpdate();
					
					if( preparedStatement != null )
						preparedStatement.close();
					
					preparedStatement = con.prepareStatement(" Select QueueID from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING( WFSUtil.TO_STRING(addQueueGroupName.trim() + WfsStrings.getMessage(1),true,dbType),false,dbType ) + " and QueueType = " + WFSUtil.TO_STRING("U" , true,dbType) );
			
					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					
					if(resultSet.next())
					{
						queueId = resultSet.getInt(1);
					}
					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();
					
					// Associate the user with the user queue; the UserList is not processed for it
					preparedStatement = con.prepareStatement(" Insert into QueueUserTable (QueueId, Userid, AssociationType, AssignedTillDatetime ) values (? , ? , 0 , null )");
					preparedStatement.setInt(1, queueId);
					preparedStatement.setInt(2, userId);

					preparedStatement.executeUpdate();
					
					if( preparedStatement != null )
						preparedStatement.close();
			
					// Add a document for the queue in the queue folder of the cabinet
					try
					{			
						String motherIndex = "0";

						// Queue folder index of the cabinet, from the cache
						motherIndex = (String) CachedObjectCollection.getReference().getCacheObject(con,cabinetName,0,"com.garlevel.omni.jts.cache.WFCabinetPropertyCache","QueueFolder").getData();
						
						if( motherIndex == null || Integer.parseInt(motherIndex) == 0)
						{											
							//Exception Please Wait for Some Time or Contact Admin
							errorCode = 830;
							subErrorCode = 0;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";							
						}
						StringBuffer insDocTabBuff = new StringBuffer(100);
						String docIndex = "";
						if(dbType != 1)
						{
							docIndex = WFSUtil.nextVal(con,"DocumentId",dbType);
						}
						// Creating the db document for the queue
						if(dbType == 1)
						{
							insDocTabBuff.append("Insert Into PDBDocument (VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, getDate(),getDate(), getDate(), 0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");

						}
						else if(dbType == 2)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Commnt, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1 , ").append(WFSUtil.getDate(dbType));
							insDocTabBuff.append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ");
							insDocTabBuff.append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 'N', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 4)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, ").append(WFSUtil.getDate(dbType));
							insDocTabBuff.append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ");
							insDocTabBuff.append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 3)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, current_timestamp, current_timestamp, current_timestamp, 0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}	

						statement = con.createStatement();
						statement.execute(insDocTabBuff.toString());

						if(dbType == 1)
						{
							statement.execute("Select @@IDENTITY");
							resultSet = statement.getResultSet();
							if(resultSet != null && resultSet.next())
							{
								docIndex = resultSet.getString(1);				
								resultSet.close();
							}
						}

						// Next document order number in the queue folder
						StringBuffer docContentString = new StringBuffer(100);
						strBuff = new StringBuffer("select ");
						strBuff.append(WFSUtil.isnull("max(DocumentOrderNo)","0",dbType));
						strBuff.append(" + 1 from PDBDocumentcontent where ParentFolderIndex= ");
						strBuff.append(motherIndex);
						statement.execute(strBuff.toString());
						ResultSet innerResultSet = statement.getResultSet();

						int maxCount = 0;
						
						if(innerResultSet.next())
						{
							maxCount = innerResultSet.getInt(1);					
						}

						docContentString.append("Insert Into PDBDocumentContent\t");
						docContentString.append("(ParentFolderIndex, DocumentIndex, FiledBy, FiledDatetime,");
						docContentString.append("DocumentOrderNo, RefereceFlag, DocStatus ) ");
						docContentString.append("values(").append(motherIndex);
						docContentString.append(",").append(docIndex);
						docContentString.append(", 1, " ).append(WFSUtil.getDate(dbType)).append(",");
						docContentString.append(maxCount);
						docContentString.append(", 'O', 'A')");				
						
						statement.execute(docContentString.toString());

						addQueueGroupName = addQueueGroupName.trim() + WfsStrings.getMessage(1);
					}
					catch(SQLException exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 400;
						subErrorCode = 801;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						escalationType = "FATAL";
						errorDetail = exp.getMessage();
					}
					catch(Exception exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
					}
					// Error while creating the queue document
					if(errorCode != 0)
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage,errorDetail);
		
				}
				else
				{
					if(cQueueType=='I')
					{
						filterOption = 1;
						filterValue = "";
					}
					else if(cQueueType == 'N' || cQueueType == 'n')
					{
						queueFilter = parser.getValueOf("QueueFilter", "", true);	
					}

					addQueueGroupName = parser.getValueOf( "QueueName" , "" , false );

					// retrieve reassignment flag
					char reAssignFlag = parser.getCharOf ( "AllowReassignment" , 'N' ,  true );

					// Check for duplicate queues
					preparedStatement = con.prepareStatement(" Select * from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(addQueueGroupName, true,dbType),false,dbType ));

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if (resultSet.next())
					{
						if ( resultSet != null )
							resultSet.close();
						if ( preparedStatement !=null )
							preparedStatement.close();
						//   Queue already exists Exception
						throw new WFSException( 400 , 812 ,"TEMPORARY", WFSErrorMsg.getMessage( 400 ),WFSErrorMsg.getMessage ( 812 ) );
					}
					
					if( resultSet != null)
						resultSet.close();
					if( preparedStatement != null)
						preparedStatement.close();

					// Inserting information into QueueDefTable
					preparedStatement = con.prepareStatement(" Insert into QueueDefTable (queuename,queuetype,comments,allowReassignment, filterOption , filterValue , OrderBy, QueueFilter) Values (?, ? ,? , ? , ? , ? , ?, ?) ");
					
					WFSUtil.DB_SetString(1,addQueueGroupName.trim(),preparedStatement,dbType);
					WFSUtil.DB_SetString(2,String.valueOf(cQueueType),preparedStatement,dbType);

					if( queueComments.equals("") )
						preparedStatement.setNull(3, java.sql.Types.CHAR);
					else
						WFSUtil.DB_SetString(3,queueComments, preparedStatement,dbType);
					
					WFSUtil.DB_SetString(4,String.valueOf(reAssignFlag), preparedStatement,dbType);
					preparedStatement.setInt(5,filterOption);
					WFSUtil.DB_SetString(6,filterValue, preparedStatement,dbType);
					
					if(sortOrder > 0)
						preparedStatement.setInt(7,sortOrder);
					else
						preparedStatement.setNull(7,java.sql.Types.INTEGER);	
					
					if(queueFilter.equals(""))
						preparedStatement.setNull(8,java.sql.Types.VARCHAR);
					else
						WFSUtil.DB_SetString(8,queueFilter, preparedStatement,dbType);
					
					preparedStatement.executeUpdate();
					preparedStatement.close();
					
					// Add a document for the queue in the queue folder of the cabinet
					
					try
					{			
						String motherIndex = "0";
						// Getting the queue folder index using CachedObjectCollection
						motherIndex = (String) CachedObjectCollection.getReference().getCacheObject(con,cabinetName,0,"com.garlevel.omni.jts.cache.WFCabinetPropertyCache","QueueFolder").getData();
						
						if( motherIndex == null || Integer.parseInt(motherIndex) == 0)
						{	
							// Exception Please Wait for Some Time or Contact Admin
							errorCode = 830;
							subErrorCode = 0;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";							
						}

						StringBuffer insDocTabBuff = new StringBuffer(100);

						String docIndex = "";
						if(dbType != 1)
						{
							docIndex = WFSUtil.nextVal(con,"DocumentId",dbType);
						}
						if(dbType == 1)
						{
							insDocTabBuff.append("Insert Into PDBDocument (VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''"));
							insDocTabBuff.append("', ").append(userId).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 2)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Commnt, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''")).append("', ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 'N', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 4)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values( ").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''")).append("', ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 3)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original',");
							insDocTabBuff.append(WFSUtil.TO_STRING(addQueueGroupName,true,dbType)).append(", ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}


						statement = con.createStatement();
						statement.execute(insDocTabBuff.toString());

						if(dbType == 1)
						{
							statement.execute("Select @@IDENTITY");
							resultSet = statement.getResultSet();
							if(resultSet != null && resultSet.next())
							{
								docIndex = resultSet.getString(1);				
								resultSet.close();
							}
						}

						StringBuffer docContentString = new StringBuffer(100);
						StringBuffer strBuff = new StringBuffer("select ");
						strBuff.append(WFSUtil.isnull("max(DocumentOrderNo)","0",dbType));
						strBuff.append(" + 1 from PDBDocumentcontent where ParentFolderIndex= ");
						strBuff.append(motherIndex);
						statement.execute(strBuff.toString());
						ResultSet innerResultSet = statement.getResultSet();

						int maxCount = 0;
						
						if(innerResultSet.next())
						{
							maxCount = innerResultSet.getInt(1);					
						}

						docContentString.append("Insert Into PDBDocumentContent\t");
						docContentString.append("(ParentFolderIndex, DocumentIndex, FiledBy, FiledDatetime,");
						docContentString.append("DocumentOrderNo, RefereceFlag, DocStatus ) ");
						docContentString.append("values(").append(motherIndex);
						docContentString.append(",").append(docIndex);						
						docContentString.append(", 1, " ).append(WFSUtil.getDate(dbType)).append(",");
						docContentString.append(maxCount);
						docContentString.append(", 'O', 'A')");				
						
						statement.execute(docContentString.toString());
						
					}
					catch(SQLException exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 400;
						subErrorCode = 801;
						errorMessage = WFSErrorMsg.getMessage( errorCode );
						escalationType = "FATAL";	
						errorDetail = exp.getMessage();
					}
					catch(Exception exp)
					{	
						WFSUtil.printErr("",exp);
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						escalationType = "TEMPORARY";
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
					}
					// Error while creating the queue document
					if(errorCode != 0)
						throw new WFSException(errorCode , subErrorCode ,escalationType, errorMessage,errorDetail);

					// Fetching the QueueId from the QueueDefTable
					preparedStatement = con.prepareStatement(" Select QueueID from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING( WFSUtil.TO_STRING(addQueueGroupName,true,dbType),false,dbType ) + " and QueueType = " + WFSUtil.TO_STRING(cQueueType + "",true,dbType) );

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					
					if(resultSet.next())
						queueId = resultSet.getInt(1);
					if( resultSet != null)
						resultSet.close();
					if( preparedStatement != null)
						preparedStatement.close();
				}
				
				StringBuffer strBuff = new StringBuffer(100);

				// Creates WFWORKLIST_QUEUEID view in the database
				strBuff.append("Create view WFWorklistView_").append(queueId).append(" AS Select Worklisttable.ProcessInstanceId,Worklisttable.ProcessInstanceId as ProcessInstanceName,");
				strBuff.append(" Worklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
				strBuff.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
				strBuff.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
				strBuff.append(" IntroducedBy,AssignedUser, Worklisttable.WorkItemId,QueueName,AssignmentType,");
				strBuff.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, ");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
				strBuff.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
				strBuff.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4  ");

				strBuff.append(" from Worklisttable").append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Worklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Worklisttable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Worklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);

				strBuff.append(" union all Select Workinprocesstable.ProcessInstanceId,Workinprocesstable.ProcessInstanceId as ProcessInstanceName,");
				strBuff.append(" Workinprocesstable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
				strBuff.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
				strBuff.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
				strBuff.append(" IntroducedBy,AssignedUser, Workinprocesstable.WorkItemId,QueueName,AssignmentType,");
				strBuff.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, ");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
				strBuff.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
				strBuff.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4  ");

				strBuff.append(" from Workinprocesstable").append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();
				
				strBuff = new StringBuffer(100);

				//creates WFSEARCHQUEUE_view view in the database
				strBuff.append(" Create view WFSearchView_").append(queueId).append(" as Select queueview.ProcessInstanceId,queueview.QueueName,queueview.ProcessName,");
				strBuff.append(" ProcessVersion,queueview.ActivityName, statename, queueview.CheckListCompleteFlag, ");
				strBuff.append(" queueview.AssignedUser,queueview.EntryDateTime,queueview.ValidTill,queueview.workitemid,");
				strBuff.append(" queueview.prioritylevel, queueview.parentworkitemid,queueview.processdefid,");
				strBuff.append(" queueview.ActivityId,queueview.InstrumentStatus,queueview.LockStatus,queueview.LockedByName,");
				strBuff.append(" queueview.CreatedByName,queueview.CreatedDateTime, queueview.LockedTime,");
				strBuff.append(" queueview.IntroductionDateTime,queueview.IntroducedBy ,queueview.assignmenttype,");
				strBuff.append(" queueview.processinstancestate, queueview.queuetype , Status ,Q_QueueId , ");
				strBuff.append(" NULL as TurnaroundTime, ");
				strBuff.append(" ReferredByName ,");
				strBuff.append(" ReferredToName , ExpectedProcessDelayTime , ExpectedWorkItemDelayTime,  ProcessedBy ,Q_UserID , ");
				strBuff.append(" WorkItemState from queueview").append(WFSUtil.getTableLockHintStr(dbType)).append(" ").append((queueId==0)?"":"WHERE Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();

				strBuff = new StringBuffer(100);

				// Creates WFWORKINPROCESS_QUEUEID view in the database

				strBuff.append("Create view WFWorkinProcessView_").append(queueId).append(" AS Select WorkinProcesstable.ProcessInstanceId,WorkinProcesstable.ProcessInstanceId as WorkItemName,");
				strBuff.append(" WorkinProcesstable.ProcessdefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus,");
				strBuff.append(" LockStatus,LockedByName,Validtill,CreatedByName,ProcessInstanceTable.CreatedDateTime,Statename,");
				strBuff.append(" CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy, AssignedUser, ");
				strBuff.append(" WorkinProcesstable.WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_QueueId,");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append("ReferredByname,0 as ReferTo, guid,Q_userId ");

				strBuff.append(" from Workinprocesstable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ,ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ,QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();				

				int totalAddedStreams = 0;

				StringBuffer adminLogBuff = new StringBuffer(100);
				String objectName = "";

				adminLogBuff.append(new StringBuffer().append("<QueueName>").append(addQueueGroupName.trim()).append("</QueueName>").toString());
				if(!streamList.equals(""))
				{
					int totalStreams = 0;
					int streamId = 0;				
					int processDefId = 0;
					int activityId = 0;
					int currentIndex = 0;
					int endIndex = 0;

					failureLog.append("<FailedStreams>\n");
					parser.setInputXML(streamList);

					totalStreams = parser.getNoOfFields("StreamInfo");	

					while( totalStreams > 0 )
					{

						currentIndex = parser.getStartIndex("StreamInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "StreamInfo" , currentIndex , 0 );
						streamId = Integer.parseInt( parser.getValueOf( "ID" ,  currentIndex , endIndex ) );	
						processDefId = Integer.parseInt(parser.getValueOf("ProcessDefinitionID",  currentIndex , endIndex ) );
						activityId = Integer.parseInt(parser.getValueOf("ActivityId",  currentIndex , endIndex ) );
						
						// Searching the StreamId in the StreamDefTable
						preparedStatement = con.prepareStatement(" Select StreamId, StreamName from StreamDefTable where StreamID = ? and ProcessDefId = ? and ActivityId = ? " );

						preparedStatement.setInt(1,streamId);
						preparedStatement.setInt(2,processDefId);
						preparedStatement.setInt(3,activityId);
						
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if (resultSet.next() )
						{
							objectName = resultSet.getString(2);
							resultSet.close();
					
							// Getting Activity Name for the Admin Log
							ResultSet resultSetActivity = statement.executeQuery(" Select activityName from activityTable where ProcessDefId = " + processDefId + " and ActivityId = " + activityId );

							if ( resultSetActivity.next() )
							{
								if (objectName.equalsIgnoreCase("Default"))
									objectName = resultSetActivity.getString(1);
								else
									objectName = resultSetActivity.getString(1).trim() + "." + objectName.trim();
							}
							if( resultSetActivity != null)
								resultSetActivity.close();
							preparedStatement.close();

							// Check that the stream is not yet assigned to a queue
							preparedStatement = con.prepareStatement(" Select distinct(1) from processdeftable where not exists ( select queueid from queuestreamtable where StreamID = ? and ProcessDefId = ? and ActivityId = ? ) ");
							
							preparedStatement.setInt(1,streamId);
							preparedStatement.setInt(2,processDefId);
							preparedStatement.setInt(3,activityId);
							
							preparedStatement.execute();
							resultSet = preparedStatement.getResultSet();
							
							int result=0;
							
							if(resultSet.next())
								result = resultSet.getInt(1);
							
							preparedStatement.close();
							
							if( result == 1)
							{
								// creates the mapping from the StreamTable to the QueueStreamTable , so that we come to know 
								// that which QueueId contains the streams

								preparedStatement = con.prepareStatement( new StringBuffer(" Insert into QueueStreamTable ").append(" Select ProcessDefId , ActivityId , StreamID , ").append(queueId).append(" from StreamDefTable where ProcessDefId = ? and ActivityId  = ? and  StreamID = ?  ").toString());

								preparedStatement.setInt(1,processDefId);
								preparedStatement.setInt(2,activityId);
								preparedStatement.setInt(3,streamId);
								
								int insertedCount = preparedStatement.executeUpdate();
								
								preparedStatement.close();
								
								// Nothing inserted: report the stream as failed
								
								if( insertedCount == 0 )
								{
									failureLog.append("<StreamInfo>\n");
									failureLog.append(generator.writeValueOf("ID", String.valueOf(streamId)));
									failureLog.append(generator.writeValueOf("ProcessDefinitionID", String.valueOf(processDefId)));
									failureLog.append(generator.writeValueOf("ActivityId", String.valueOf(activityId)));
									failureLog.append("</StreamInfo>\n");
								}
								else
								{
									if (statement == null)
										statement = con.createStatement();

									int activityCreated = 0;
	
									activityCreated += statement.executeUpdate( addActivityInQueue("WorkListTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );
		
									activityCreated += statement.executeUpdate( addActivityInQueue("WorkInProcessTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );

									activityCreated += statement.executeUpdate( addActivityInQueue("PendingWorkListTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );

									// building the admin log string buffer
									if(totalAddedStreams++ == 0)
										adminLogBuff.append("<StreamList>");

									adminLogBuff.append(new StringBuffer().append("<ActivityId>").append(activityId).append("</ActivityId>").toString());
									adminLogBuff.append(new StringBuffer().append("<StreamId>").append(streamId).append("</StreamId>").toString());
									adminLogBuff.append(new StringBuffer().append("<StreamName>").append(objectName.trim()).append("</StreamName>").toString());
								}
							}
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();

							failureLog.append("<StreamInfo>\n");
							failureLog.append(generator.writeValueOf("ID", String.valueOf(streamId)));
							failureLog.append(generator.writeValueOf("ProcessDefinitionID", String.valueOf(processDefId)));
							failureLog.append(generator.writeValueOf("ActivityId", String.valueOf(activityId)));
							failureLog.append("</StreamInfo>\n");
						}
						totalStreams--; 
					}
					if(totalAddedStreams > 0)
					{
						adminLogBuff.append("</StreamList>");
						WFSUtil.genAdminLog(cabinetName, con, 62, processDefId, queueId, addQueueGroupName.trim(), wfUser.getid(), participantName, 0, WFSUtil.replace(adminLogBuff.toString(),"'","''"),null, null);
					}
					failureLog.append("</FailedStreams>\n");
				}

				StringBuffer interAdminLogBuff = new StringBuffer(100); // Intermediate Admin Log
				objectName = "";
				interAdminLogBuff.append(new StringBuffer().append("<QueueName>").append(addQueueGroupName.trim()).append("</QueueName>").toString());
					
				int totalAddedUsers = 0;
				int totalAddedGroups = 0;
				int endIndex = 0;
				int currentIndex = 0;

				String assignedTillDatetime = null;

				if( !userList.equals("") && isAdmin == 0)
				{
					int totalUsers = 0;
					int userIndex = 0;
					failureLog.append("<FailedUsers>\n");

					parser.setInputXML( userList );

					parser.getCharOf("Operation",'\u0000',true);
					
					totalUsers = parser.getNoOfFields("Id");					
					
					while (totalUsers > 0 )
					{
						currentIndex = parser.getStartIndex("UserInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "UserInfo" , currentIndex , 0 );
						
						userIndex = Integer.parseInt(parser.getValueOf("Id",currentIndex,endIndex));
						assignedTillDatetime = parser.getValueOf("AssignedTilldate",currentIndex,endIndex);
						
						if( !assignedTillDatetime.equals("") )
						{
							assignedTillDatetime = WFSUtil.TO_DATE(assignedTillDatetime, true,dbType);
						}
						else
							assignedTillDatetime = null;

						int queryCount = parser.getNoOfFields("QueryFilter",currentIndex,endIndex);
						String queryFilterVal = parser.getValueOf("QueryFilter",currentIndex,endIndex);
						
						totalUsers--;
						
						// Check for whether the user name exists in the users table or not
						preparedStatement = con.prepareStatement(" Select UserIndex,UserName  from WFUserView where UserIndex=  ? ");

						preparedStatement.setInt( 1 , userIndex );
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if ( resultSet.next() )
						{
							objectName = resultSet.getString(2);
							resultSet.close();
							preparedStatement.close();
							
							// Check that the user is not yet associated with the queue
							preparedStatement = con.prepareStatement("Select min(1) from processdeftable where not exists ( select queueid from queueusertable where QueueID =  ?  and UserID = ? and queueusertable.associationtype=0 )");

							preparedStatement.setInt(1,queueId);
							preparedStatement.setInt(2,userIndex);
							
							preparedStatement.execute();
							
							resultSet = preparedStatement.getResultSet();
							int result = 0;

							if(resultSet.next())
								result = resultSet.getInt(1);
							if( resultSet != null)
								resultSet.close();
							if( preparedStatement != null)
								preparedStatement.close();
							
							// Add the association to the QueueUserTable
							
							if( result == 1)
							{
							
								preparedStatement = con.prepareStatement(" Insert into QueueUserTable  (Queueid, Userid, AssociationType, AssignedTillDateTime, QueryFilter) Values ( ? , ?, 0, " + ( ( assignedTillDatetime == null )?"NULL ":assignedTillDatetime ) + ( ( queryFilterVal.equals("") ) ? ",NULL" : ( "," + WFSUtil.TO_STRING(queryFilterVal,true,dbType) ) ) + " ) ");			
								
								preparedStatement.setInt(1,queueId);
								preparedStatement.setInt(2,userIndex);
								preparedStatement.executeUpdate();
								preparedStatement.close();
							
								// generating the AdminLog for the User in intermediate Admin Log
								if(totalAddedUsers++ == 0)
									interAdminLogBuff.append("<UserList>");
								
								interAdminLogBuff.append("<UserInfo>");
								interAdminLogBuff.append(new StringBuffer().append("<UserName>").append(objectName.trim()).append("</UserName>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<UserId>").append(userIndex).append("</UserId>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<AssignmentType>").append((assignedTillDatetime==null)?"P":assignedTillDatetime).append("</AssignmentType>").toString());
								
								if( queryCount > 0 )
									interAdminLogBuff.append(new StringBuffer().append("<QueryFilter>").append(queryFilterVal).append("</QueryFilter>").toString());
								interAdminLogBuff.append("</UserInfo>");
							}
							else
								failureLog.append(generator.writeValueOf("ID", String.valueOf(userIndex)));
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();

							failureLog.append(generator.writeValueOf("ID", String.valueOf(userIndex)));
						}
					}
												
					//generating Admin Log for UserList
					if(totalAddedUsers > 0)
						interAdminLogBuff.append("</UserList>");
					
					failureLog.append("</FailedUsers>\n");
				}
				
				if( !groupList.equals("") && isAdmin == 0)
				{
					int groupIndex = 0;					
					int totalGroups = 0;
					endIndex = 0;
					failureLog.append("<FailedGroups>\n");

					parser.setInputXML( groupList);
				
					totalGroups = parser.getNoOfFields("Id");

					while ( totalGroups > 0 )
					{
						currentIndex = parser.getStartIndex( "GroupInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "GroupInfo" , currentIndex , 0 );
						
						int queryCount = 0;
						String queryFilterVal = "";

						groupIndex = Integer.parseInt(parser.getValueOf("Id",currentIndex,endIndex));
						queryCount = parser.getNoOfFields("QueryFilter",currentIndex,endIndex);
						queryFilterVal = parser.getValueOf("QueryFilter",currentIndex,endIndex);

						totalGroups--;
						
						// Check whether the group exists
						preparedStatement = con.prepareStatement(" Select groupIndex,groupName   from WFGroupView where GroupIndex=  ? ");					

						preparedStatement.setInt( 1 , groupIndex ); 
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if ( resultSet.next() )
						{
							objectName = resultSet.getString(2);
							resultSet.close();
							preparedStatement.close();
							
							// Check that the group is not yet associated with the queue
							preparedStatement = con.prepareStatement("Select min(1) from processdeftable where not exists ( select queueid from queueusertable where QueueID =  ?  and UserID = ? and queueusertable.associationtype=1)");

							preparedStatement.setInt(1,queueId);
							preparedStatement.setInt(2,groupIndex);
							
							preparedStatement.execute();
							
							resultSet = preparedStatement.getResultSet();
							int result = 0;

							if(resultSet.next())
								result = resultSet.getInt(1);
							
							if( resultSet != null)
								resultSet.close();
							if( preparedStatement != null)
								preparedStatement.close();
							
							// Add the association to the QueueUserTable
							if( result == 1)
							{
							
								preparedStatement = con.prepareStatement(" Insert into QueueUserTable  (Queueid, Userid, AssociationType, AssignedTillDateTime, QueryFilter) Values ( ? , ?, 1, null " + ( (queryFilterVal.equals(""))? ",NULL" : ( "," + WFSUtil.TO_STRING(queryFilterVal,true,dbType) ) ) + " ) ");			
								
								preparedStatement.setInt(1,queueId);
								preparedStatement.setInt(2,groupIndex);
								preparedStatement.executeUpdate();
								preparedStatement.close();
							
								// generating the AdminLog for the Group in intermediate Admin Log
								if(totalAddedGroups++ == 0)
									interAdminLogBuff.append("<GroupList>");
								
								interAdminLogBuff.append("<GroupInfo>");
								interAdminLogBuff.append(new StringBuffer().append("<GroupName>").append(objectName.trim()).append("</GroupName>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<GroupId>").append(groupIndex).append("</GroupId>").toString());
								if(queryCount > 0 )
									interAdminLogBuff.append(new StringBuffer().append("<QueryFilter>").append(queryFilterVal).append("</QueryFilter>").toString());								
								interAdminLogBuff.append("</GroupInfo>");
							}
							else
								failureLog.append(generator.writeValueOf("ID", String.valueOf(groupIndex)));
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();
							failureLog.append(generator.writeValueOf("ID", String.valueOf(groupIndex)));
						}
					}					
					
					//generating Admin Log for GroupList
					if(totalAddedGroups > 0)
						interAdminLogBuff.append("</GroupList>");					
					failureLog.append("</FailedGroups>\n");
				}
			
				if(totalAddedUsers > 0 || totalAddedGroups > 0)
					WFSUtil.genAdminLog(cabinetName, con, 60,0,queueId,addQueueGroupName.trim(),wfUser.getid(),participantName,0,WFSUtil.replace(interAdminLogBuff.toString(),"'","''"),null,assignedTillDatetime);

				if(!con.getAutoCommit())
				{
					con.commit();
					con.setAutoCommit(true);
				}
				// generating AdminLog
				WFSUtil.genAdminLog(cabinetName, con, 50,0,queueId,WFSUtil.replace(addQueueGroupName,"'","''"),userId,participantName,0,"",null,null);
			}
			else
			{
				// Invalid session or participant is not a user
				errorCode = 11;
				subErrorCode = 0;
				errorMessage = WFSErrorMsg.getMessage(errorCode);
				errorDetail = WFSErrorMsg.getMessage(subErrorCode);
				escalationType = "TEMPORARY";
			}

			if(errorCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WMAddQueue"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(generator.writeValueOf("QueueID", String.valueOf(queueId) ));
				outputXML.append(failureLog);
				outputXML.append(generator.closeOutputFile("WMAddQueue"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			errorCode = 15;
			subErrorCode = 801;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
					errorDetail = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				else				
					errorDetail = sqle.getMessage();
			}
			
		}
		catch (NumberFormatException numException)
		{
			WFSUtil.printErr("",numException);
			errorCode = 400;
			subErrorCode = 802;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = numException.toString();
		}
		catch(NullPointerException nullException)
		{
			
			WFSUtil.printErr("",nullException);
			errorCode = 400;
			subErrorCode = 803;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = nullException.toString();
		}
		catch ( WFSException wfsException )
		{
			WFSUtil.printErr("",wfsException);
			errorCode = wfsException.getMainErrorCode();
			subErrorCode = wfsException.getSubErrorCode();
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = WFSErrorMsg.getMessage(subErrorCode);
		}
		catch ( JTSException jtsException)
		{
			WFSUtil.printErr("",jtsException);
			errorCode = 400;
			subErrorCode = jtsException.getErrorCode() ;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = jtsException.getMessage();
		}
		catch(Exception exception1)
		{	
			WFSUtil.printErr("",exception1);		
			errorCode = 400;
			subErrorCode = 804;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = exception1.toString();
			
		}
		catch(Error error1)
		{
			WFSUtil.printErr("",error1);		
			errorCode = 400;
			subErrorCode = 804;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = error1.toString();
			
		}
		finally
		{
			// Closing DB Objects
			try
			{
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}

				if( statement != null )
				{
					statement.close();
					statement = null;
				}

				if( preparedStatement != null )
				{
					preparedStatement.close();
					preparedStatement = null;
				}
			}
			catch(Exception e)
			{}
			
			if( errorCode != 0)
				throw new WFSException(errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
		}
		return outputXML.toString();
	}

	/**
	 * Reads SessionId, QueueID and DataFlag from the request and returns the queue's properties as
	 * XML. Any failure ends in a WFSException thrown from the finally block, so a normal return
	 * always carries MainCode 0.
	 */
	public String WFGetQueueProperty(Connection connection,
			XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException,
			WFSException {
		/****Logic
		 * Select Queuename from QueueDef Table where queueid=queueid
		 * checkRights
		 * check dataflag
		 * select distinct (Q_UserId) and Q_UserId not in (select from wipt) for user
		 * Count of users in wipt
		 * 
		 */
		int mainCode=0,subCode = 0,sessionId,queueId,dbType;
		String mainMessage=null,subMessage=null,errType = "TEMPORARY";	
		
		StringBuffer outputXML=null,appXML = null;

		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet recordSet = null;
		char dataFlag;
		String queueName="";
		try {
			// Read the input
			sessionId = xmlParser.getIntOf("SessionId", 0, false);
			queueId = xmlParser.getIntOf("QueueID", 0, false);
			// DataFlag defaults to 'N'. 'Y' or 'y' adds the counts and the user, group and stream
			// lists.
			dataFlag= xmlParser.getCharOf("DataFlag", 'N', true);
			xmlParser.getValueOf("EngineName","",false);
			// dbType selects the lock hint and dummy table syntax used in every query below.
			dbType=ServerProperty.getReference().getDBType(xmlParser.getValueOf("EngineName"));
			appXML=new StringBuffer(100);

			// Check the session
			WFParticipant participant = WFSUtil.WFCheckSession(connection,
					sessionId);
			// Only participants of type 'U' may read queue properties. A missing or other session
			// gives main code 11.
			if (participant == null || participant.gettype() != 'U') {
				mainCode = 11;subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				participant.getid();
				participant.getname();
				Statement stmt1 = connection.createStatement();
				ResultSet recordSet1 = stmt1.executeQuery(" Select QueueName from QueueDefTable  "+WFSUtil.getTableLockHintStr(dbType)+" where QueueId = "+queueId +WFSUtil.getQueryLockHintStr(dbType));
				
				// A queue id missing from QueueDefTable is reported before any rights check is
				// attempted.
				if(!recordSet1.next())
				{
					recordSet1.close();
					stmt1.close();
					throw new WFSException(400, 810, "TEMPORARY", WFSErrorMsg.getMessage(400),
							WFSErrorMsg.getMessage(810));
				}
				queueName = recordSet1.getString(1).trim();  
				recordSet1.close(); 
				recordSet1 = null;
				if(stmt1!= null) 
				{
					stmt1.close();
					stmt1= null;
				}
				// checkRights may change the parser's input, so it is restored afterwards
				StringBuffer inputXMLBuffer=new StringBuffer(xmlParser.toString());
				boolean hasRights=false;
                // The rights check runs against the trimmed queue name with object type 'Q'. A
                // false result gives main code 830.
                hasRights=WFSUtil.checkRights(connection,'Q',queueName,xmlParser,xmlGenerator,null,"010000");
				xmlParser.setInputXML(inputXMLBuffer.toString());
				if(!hasRights)
				{
                    mainCode = 830;subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
				}
					

			}
			if(mainCode==0)
			{
				String query;
				if(dataFlag=='Y'|| dataFlag=='y')
					// Queue properties along with user, stream, workitem and active/inactive user counts
					query = new StringBuffer().append("select QueueName, QueueType, Comments, FilterOption, FilterValue, " + 
						"OrderBy, SortOrder, AllowReassignment, QueueFilter, (select count(distinct(userid)) from qusergroupview ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where qusergroupview.queueid=queuedeftable.queueid ) as count1, " + 
						" (select count(distinct(streamid)) from queuestreamtable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where queuestreamtable.queueid=queuedeftable.queueid) as count2," + 
						" (select (select count(*) from worklisttable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where worklisttable.q_queueid = queuedeftable.queueid)+" + 
						" (select count(*) from workinprocesstable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where workinprocesstable.q_queueid = queuedeftable.queueid)+" + 
						" (select count(*) from pendingworklisttable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where pendingworklisttable.q_queueid = queuedeftable.queueid)").append(WFSUtil.getDummyTableName(dbType)).append("),"+
						" (Select count(distinct(Q_UserId)) from workinprocesstable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where workinprocesstable.Q_QueueID = queuedeftable.QueueID)," + 
						" (select count(distinct(userid)) from qusergroupview ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where qusergroupview.queueid=queuedeftable.queueid and qusergroupview.userid not in " + 
						" (select distinct(Q_userID) from WorkInProcessTable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where  WorkInProcessTable.Q_QueueID = queuedeftable.QueueID) ) from " + 
						" queuedeftable ").append(WFSUtil.getTableLockHintStr(dbType)).append("where queuedeftable.queueid=").append(queueId).toString();
                else
					query = new StringBuffer().append("select QueueName, QueueType, Comments, FilterOption, FilterValue, OrderBy, SortOrder," + 
						" AllowReassignment, QueueFilter from  queuedeftable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where queuedeftable.queueid=").append(queueId).toString();

				pstmt = connection.prepareStatement(
						new StringBuffer().append(query).append(WFSUtil.getQueryLockHintStr(dbType)).toString());
				pstmt.execute();
				recordSet = pstmt.getResultSet();
				// A queue that disappears between the name lookup and this select gives main code
				// 18.
				if (recordSet.next()) {
					appXML.append("\n<QueueInfo>\n");
					appXML.append(xmlGenerator.writeValueOf("Name", recordSet.getString("QueueName")));
					appXML.append(xmlGenerator.writeValueOf("Type", recordSet.getString("QueueType")));
					appXML.append(xmlGenerator.writeValueOf("Comments", recordSet.getString("Comments")));
					appXML.append(xmlGenerator.writeValueOf("FilterOption", recordSet.getString("FilterOption")));
					appXML.append(xmlGenerator.writeValueOf("FilterValue", recordSet.getString("FilterValue")));
					appXML.append(xmlGenerator.writeValueOf("OrderBy", recordSet.getString("OrderBy")));
					appXML.append(xmlGenerator.writeValueOf("SortOrder", recordSet.getString("SortOrder")));
					appXML.append(xmlGenerator.writeValueOf("AllowReassignment", recordSet.getString("AllowReassignment")));
					appXML.append(xmlGenerator.writeValueOf("QueueFilter", recordSet.getString("QueueFilter")));
					if(dataFlag=='Y'|| dataFlag=='y')
					{
						// Column numbers 10 to 14 follow the order of the scalar subqueries in the
						// DataFlag select. For example, 5 users mapped to the queue, 2 of whom
						// hold items in WorkInProcessTable, give NoofActiveUsers 2 and
						// NoofInActiveUsers 3. Active users are counted from WorkInProcessTable
						// alone, so the two counts need not add up to UserCount.
						appXML.append(xmlGenerator.writeValueOf("UserCount", String.valueOf(recordSet.getInt(10))));
						appXML.append(xmlGenerator.writeValueOf("StreamCount", String.valueOf(recordSet.getInt(11))));
						appXML.append(xmlGenerator.writeValueOf("NoofWorkItems", String.valueOf(recordSet.getInt(12))));
						appXML.append(xmlGenerator.writeValueOf("NoofActiveUsers", String.valueOf(recordSet.getInt(13))));
						appXML.append(xmlGenerator.writeValueOf("NoofInActiveUsers", String.valueOf(recordSet.getInt(14))));
					}
					if (recordSet != null) {
						recordSet.close();
						recordSet=null;
					}
					pstmt.close();
				}
				else
				{
					if (recordSet != null) {
						recordSet.close();
						recordSet=null;
					}
					pstmt.close();
					pstmt=null;
					mainCode = 18;subCode = 0;mainMessage = WFSErrorMsg.getMessage(mainCode);
					subMessage = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";	
				}
			}


			if(dataFlag=='Y'|| dataFlag=='y')
			{
				if(mainCode==0)
				{
					appXML.append("\n<Data>\n");
					stmt = connection.createStatement();
					// Users associated with the queue
					appXML.append("\n<UserList>\n");
					// QueueUserTable.UserId holds a user index when AssociationType is 0 and a
					// group index when it is 1. The group query below relies on this.
					String Query=" SELECT A.Userindex, A.Username, B.QueryFilter FROM wfuserview A, QueueUserTable B "+
								"where A.Userindex = B.UserId And AssociationType = 0 AND Queueid="+queueId;
					recordSet = stmt.executeQuery(Query);	
					while(recordSet.next())
					{
						appXML.append("\n<UserInfo>\n");
						appXML.append(xmlGenerator.writeValueOf("Id",String.valueOf(recordSet.getInt(1))));
						appXML.append(xmlGenerator.writeValueOf("Name", recordSet.getString(2)));
						appXML.append(xmlGenerator.writeValueOf("QueryFilter", recordSet.getString("QueryFilter")));
						appXML.append("\n</UserInfo>\n");
						
					}
					appXML.append("\n</UserList>\n");		
					if(recordSet!=null) 
					{ 
						recordSet.close();
						recordSet = null;
					}
					// Groups associated with the queue
					appXML.append("\n<GroupList>\n");
					 Query="SELECT A.Groupindex,A.Groupname, B.QueryFilter FROM Wfgroupview A, QueueUserTable B "+
								"Where A.Groupindex = B.Userid And AssociationType = 1 And Queueid = "+queueId;
					recordSet = stmt.executeQuery(Query);	
					while(recordSet.next())
					{
						appXML.append("\n<GroupInfo>\n");
						appXML.append(xmlGenerator.writeValueOf("Id",String.valueOf(recordSet.getInt(1))));
						appXML.append(xmlGenerator.writeValueOf("Name", recordSet.getString(2)));
						appXML.append(xmlGenerator.writeValueOf("QueryFilter", recordSet.getString("QueryFilter")));
						appXML.append("\n</GroupInfo>\n");
						
					}
					appXML.append("\n</GroupList>\n");	
					if(recordSet!=null) 
					{ 
						recordSet.close();
						recordSet = null;
					}					
					
					// Streams of the queue
					appXML.append("\n<StreamList>\n");
                    // Streams are listed only when their stream, activity and process rows all
                    // join consistently. Streams with unmatched rows are left out.
                    Query=" Select distinct streamdeftable.streamid,streamname,  queuestreamtable.processdefid," +
							"queuestreamtable.activityid,  activitytable.activityname,processdeftable.processname, "+
							" streamdeftable.streamcondition, processdeftable.versionno "+
							" from streamdeftable,queuestreamtable,processdeftable,activitytable "+
							" where queuestreamtable.queueid="+queueId+" and " +
							" queuestreamtable.streamid=streamdeftable.streamid and "+
							" processdeftable.processdefid=queuestreamtable.processdefid "+
							" and queuestreamtable.activityid=activitytable.activityid "+
							" and activitytable.processdefid=processdeftable.processdefid "+
							" and streamdeftable.processdefid=processdeftable.processdefid "+
							" and streamdeftable.activityid=activitytable.activityid ";


							
					recordSet = stmt.executeQuery(Query);	
					while(recordSet.next())
					{
						appXML.append("\n<StreamInfo>\n");
						appXML.append(xmlGenerator.writeValueOf("Id",String.valueOf(recordSet.getInt(1))));
						appXML.append(xmlGenerator.writeValueOf("Name", recordSet.getString(2)));
						appXML.append(xmlGenerator.writeValueOf("ProcessDefId",String.valueOf(recordSet.getInt(3))));
						appXML.append(xmlGenerator.writeValueOf("ActivityId", String.valueOf(recordSet.getInt(4))));
						appXML.append(xmlGenerator.writeValueOf("ActivityName",recordSet.getString(5)));
						appXML.append(xmlGenerator.writeValueOf("ProcessName",recordSet.getString(6)));
						appXML.append(xmlGenerator.writeValueOf("Definition", recordSet.getString(7)));
                        appXML.append(xmlGenerator.writeValueOf("VersionNo", recordSet.getString(8)));
						appXML.append("\n</StreamInfo>\n");
						
					}
					if(recordSet!=null) 
					{ 
						recordSet.close();
						recordSet = null;
					}
					
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					appXML.append("\n</StreamList>\n");
					appXML.append("\n</Data>\n");
				}
				
				
			}
				// This is appended even after an error, but appXML is only used when mainCode is
				// 0, and in that case the opening tag was written when the queue row was read.
				appXML.append("\n</QueueInfo>\n");
			
			
			if(mainCode==0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenerator.createOutputFile("WFGetQueueProperty"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(appXML);
				
				outputXML.append(xmlGenerator.closeOutputFile("WFGetQueueProperty"));
			}
		} 
		

		catch (SQLException sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 15;subCode = 801;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			switch (sqlx.getErrorCode()) {
			// Only vendor error code 0 fills subMessage. SQLState 08S01 gets the JTSSQLError text
			// with the state appended. Other error codes leave subMessage null.
			case (0):
                if (sqlx.getSQLState().equalsIgnoreCase("08S01")) {
                	subMessage = new JTSSQLError(sqlx.getSQLState()).getMessage()+"(SQL State : "+sqlx.getSQLState()+")";
                }
                else 
				    subMessage = sqlx.getMessage();
				break;
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;subCode = 802;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			mainCode = 400;subCode = 803;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr("", jtse);
			mainCode = 400;subCode = jtse.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = jtse.getMessage();
		} catch (Exception excp) {
			WFSUtil.printErr("", excp);
			mainCode = 400;subCode = 804;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = excp.toString();
		} catch (Error err) {
			WFSUtil.printErr("", err);
			mainCode = 400;subCode = 804;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = err.toString();
		} finally
		{
			// Close failures are swallowed so they cannot replace the error built above.
			try
			{				
							
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e)
			{}
			// Throwing from finally means the error codes set in the catch clauses become the
			// caller's exception instead of a return value.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, mainMessage,
						subMessage);
		}
		
		// outputXML is non-null here because every path that leaves it unset also leaves mainCode
		// nonzero, and the finally block then throws.
		return outputXML.toString();
	}

	/**
	 * Sets User preferred Queue list in db
	 * @param con database connection
	 * @param objXMLParser parser holding the input XML
	 * @param objWriteXML generator for the output XML
	 * @return the output XML with the list of failed queues
	 */

	public String WFSetPreferredQueueList(Connection con,XMLParser  objXMLParser,XMLGenerator objWriteXML) throws JTSException,WFSException{

		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet result = null;

		StringBuffer outputStr = null;

		int mainCode				= 0;
		int subCode					= 0;
		String mainMsg				= null;
		String subMsg				= null;
		String errType				= "TEMPORARY";
		int sessionId 				= 0;
		int inputUserId				= 0;
		StringBuffer failedList 	= null;

		int startIndex				= 0;
		int endIndex				= 0;
		boolean isEnabled 			= false;
		boolean isRightsValid 		= false;
		int value					= 0;
		int preferredCount			= 0;
		int userindex				= 0;
		String userName				= "";
		int queueIndex				= 0;
		String engineName			= "";
		String queueName 			= "";
		String operation			= "";
		StringBuffer queueList		= null;
		StringBuffer auditXML		= null;
		int deleteCount				= 0;

		try {

			sessionId =objXMLParser.getIntOf ("SessionId",	0, false);
			inputUserId=objXMLParser.getIntOf ("UserId",		0, true);
			engineName= objXMLParser.getValueOf( "EngineName",	"", false );
			operation =	objXMLParser.getValueOf("Operation","A",false);
			queueIndex = 0;
			int noOfFields = 0;
			failedList = new StringBuffer("");
			WFParticipant participant = WFSUtil.WFCheckSession (con, sessionId);
			
			int userID = 0, actualUserID = 0;
			String userName1="";
			int userSecurityLevel = 0;
			
			if( participant != null ) {

				userindex = participant.getid();
				userName = participant.getname();
				userSecurityLevel = participant.gettype();

				if(con.getAutoCommit())
					con.setAutoCommit(false);

				startIndex = 0;
				endIndex = 0;
				noOfFields = objXMLParser.getNoOfFields( "QueueInfo" );
				queueName = "";
				int subCount = 1;
				queueList = new StringBuffer(100);
				preferredCount =0;
				deleteCount = 0;
				auditXML = new StringBuffer(100);
				queueList = new StringBuffer(100);
				if (operation.trim().equalsIgnoreCase("A"))
				{
					while( noOfFields-- > 0 ) {
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String queueIdValue = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (queueIdValue.equals("") ?0: Integer.parseInt(queueIdValue));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								if (stmt == null)
									stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010000");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//insert this userindex,queueindex in preferredqueuetab
										pstmt = con.prepareStatement (" Insert into PreferredQueueTable values (? , ? )");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
										pstmt.setInt (2, queueIndex);
										pstmt.executeUpdate ();
										pstmt.close ();
										pstmt = null;
										if (preferredCount++ == 0) {
											queueList.append("<QueueList>");
										}
										queueList.append("<QueueName>" + queueName + "</QueueName>");
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}// End of IF for operation
				
				else if(operation.trim().equalsIgnoreCase("N"))
				{
					//first delete from table
					pstmt = con.prepareStatement ("Delete from PreferredQueueTable where userindex= ? ");
					pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
					deleteCount = pstmt.executeUpdate ();
					if (deleteCount > 0) {
						auditXML.append("<QueueList>");
					}
					pstmt.close ();
					pstmt = null;
					//then add a record
					while( noOfFields-- > 0 ) 
					{
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String queueIdValue = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (queueIdValue.equals("") ?0: Integer.parseInt(queueIdValue));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								if (stmt == null)
									stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010000");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//insert this userindex,queueindex in preferredqueuetab
										pstmt = con.prepareStatement (" Insert into PreferredQueueTable values (? , ? )");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
										pstmt.setInt (2, queueIndex);
										pstmt.executeUpdate ();
										pstmt.close ();
										pstmt = null;
										if (preferredCount++ == 0) {
											queueList.append("<QueueList>");
										}
										queueList.append("<QueueName>" + queueName + "</QueueName>");
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}
				
				else if (operation.trim().equalsIgnoreCase("D"))
				{
					
					while( noOfFields-- > 0 ) {
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String queueIdValue = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (queueIdValue.equals("") ?0: Integer.parseInt(queueIdValue));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								if (stmt == null)
									stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010010");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//delete this userindex,queueindex from preferredqueuetab
										pstmt = con.prepareStatement (" Delete from PreferredQueueTable where userindex= ? and queueindex= ?");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId);
										pstmt.setInt (2, queueIndex);
										if(pstmt.executeUpdate () == 0) {
											isEnabled = false;
										}
										pstmt.close ();
										pstmt = null;
										if (isEnabled) {
											if (deleteCount++ == 0) {
												auditXML.append("<QueueList>");
											}
											auditXML.append("<QueueName>" + queueName + "</QueueName>");
										}
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}

				if (preferredCount > 0) {
					queueList.append("</QueueList>");
					WFSUtil.genAdminLog(engineName,con,64,0,queueIndex,queueName,userindex,userName,0,queueList.toString(),null,null);
				}
				if (deleteCount > 0) {
					auditXML.append("<QueueCount>" + deleteCount + "</QueueCount>");
					auditXML.append("</QueueList>");
					WFSUtil.genAdminLog(engineName,con,65,0,queueIndex,queueName,userindex,userName,0,auditXML.toString(),null,null);
				}
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			else {
				if( result != null ) {
					result.close();
					result = null;
				}
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
				mainCode	= 11;
				subCode		= 0;
				mainMsg		= WFSErrorMsg.getMessage(mainCode);
				subMsg		= WFSErrorMsg.getMessage(subCode);
				errType		= "TEMPORARY";
			}
			if(mainCode == 0 ) {
				outputStr = new StringBuffer(500);
				outputStr.append(objWriteXML.createOutputFile("WFSetPreferredQueueList"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>" + mainCode + "</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append("<FailedList>\n");
				outputStr.append(failedList);
				outputStr.append("</FailedList>\n");
				outputStr.append(objWriteXML.closeOutputFile("WFSetPreferredQueueList"));
			}
		} catch (SQLException sqlExc) {
			WFSUtil.printErr("", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if(sqlExc.getSQLState().equalsIgnoreCase("08S01")){
					subMsg = (new JTSSQLError(sqlExc.getSQLState())).getMessage() + "(SQL State : " + sqlExc.getSQLState() + ")";
				}else{
					subMsg = sqlExc.getMessage ();
				}
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			subCode = 802;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = nfe.toString();
		} catch(NullPointerException npe){
			WFSUtil.printErr("", npe);
			mainCode = 400;
			subCode = 803;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = npe.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = e.getMessage();
		} catch(Exception exc) {
			WFSUtil.printErr("", exc);
			mainCode = 400;
			subCode = 804;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = exc.toString();
		} catch(Error exc) {
			WFSUtil.printErr("", exc);
			mainCode = 400;
			subCode = 804;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = exc.toString();
		} finally {
			try {
				if(!con.getAutoCommit()){
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception ex) {}
			try {
				if( result != null ) {
					result.close();
					result = null;
				}
			} catch (Exception ex) {}
			try {
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ex) {}
			try {
				if( stmt != null ) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {}
			if( mainCode != 0 )
				throw new WFSException( mainCode, subCode, errType, mainMsg, subMsg);
		}
		return outputStr.toString();
	}

	

/**
 * Request handlers for queue operations. Each method either returns an XML response string or
 * throws a WFSException, built in its finally block from the codes set by the branches and catch
 * blocks.
 */
    /**
     * Lists the preferred queues of the requested UserId, keeping only those the session may
     * access. The user comes from the request, not the session, and is 0 when absent. The call
     * goes on only when the session participant has type 85; any other type, or no session, gives
     * main code 11.
     */
    public String WFGetPreferredQueueList(Connection con, XMLParser parser, XMLGenerator generator)
        throws JTSException, WFSException
    {

        StringBuffer outputXML = null;
        PreparedStatement pstmtGetQueue = null;
        ResultSet rsQueue = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMsg = null;
        String subMsg = null;

        String errType = "TEMPORARY";

        try
        {

            int userDBId = parser.getIntOf("SessionId", 0, false);
            int prefUserId = parser.getIntOf("UserId", 0, false);
            StringBuffer sqlGetQueues = null;

            StringBuffer queueList = new StringBuffer(100);
            boolean accessFlag = false;

            int userId = 0;
            char userType = 0;
            WFParticipant participant = WFSUtil.WFCheckSession(con, userDBId);
            if (participant != null && participant.gettype() == 85)
            {
                userId = participant.getid();
                userType = participant.gettype();
                sqlGetQueues = new StringBuffer();
                sqlGetQueues.append
                (
                    " Select distinct queueindex,queuename"
                    +" from preferredqueuetable, queuedeftable"+
                    "   where preferredqueuetable.queueindex=queuedeftable.queueid"+
                    " and preferredqueuetable.userindex="
                    + prefUserId
                );

                pstmtGetQueue = con.prepareStatement(sqlGetQueues.toString());
                pstmtGetQueue.execute();
                rsQueue = pstmtGetQueue.getResultSet();


                int queueCount = 0;


                // Entries are queueId Char255 queueName, each terminated by Char252
                String finalQueueIdList = "";

                String columnValue = "";
                while(rsQueue.next())
                {
                    columnValue= String.valueOf(rsQueue.getInt(1));

                    finalQueueIdList += columnValue;
                    finalQueueIdList += JTSConstant.Char255;

                    columnValue =String.valueOf(rsQueue.getString(2));
                    finalQueueIdList += columnValue;
                    finalQueueIdList += JTSConstant.Char252;
                    queueCount++;
                }
                if(rsQueue != null)
                {
                    rsQueue.close();
                    rsQueue = null;
                }
                pstmtGetQueue.close();
                pstmtGetQueue = null;


                String queueEntry = null;

                // Keeps the request so it can be put back into the parser after every rights
                // check. Then nothing checkRights leaves in the parser carries into the next
                // check.
                StringBuffer inputXML = new StringBuffer(parser.toString());
                // Takes one entry at a time and drops it, up to and including its Char252. For
                // "5"+Char255+"Sales"+Char252+"7"+Char255+"Ops"+Char252, the first pass yields id
                // "5" and name "Sales", and leaves "7"+Char255+"Ops"+Char252. The loop stops once
                // no Char252 remains.
                while (finalQueueIdList.indexOf(JTSConstant.Char252) != -1)
                {
                    accessFlag = false;
                    queueEntry =
                        finalQueueIdList.substring(
                            0,
                            finalQueueIdList.indexOf(JTSConstant.Char252));
						// Rights are checked against the queue name (everything after the first
						// Char255), not the id. Any exception counts as no access, so that queue
						// is silently left out.
						try
                        {
                           accessFlag = WFSUtil.checkRights(con,
                            'Q',
                            queueEntry.substring(queueEntry.indexOf(JTSConstant.Char255) + 1),
                            parser,
							generator,
                            null,
                            "010000");
                         }catch (Exception e)
							{

								accessFlag=false;
							}
		parser.setInputXML(inputXML.toString());
							if(accessFlag)
							{
			                          queueList.append("\n<QueueInfo>\n");
									queueList.append(generator.writeValueOf("QueueId",queueEntry.substring(0,queueEntry.indexOf(JTSConstant.Char255))));
			 queueList.append(generator.writeValueOf("QueueName",queueEntry.substring(queueEntry.indexOf(JTSConstant.Char255) + 1)));
	queueList.append("\n</QueueInfo>\n");
                            }

                  if (finalQueueIdList.indexOf(JTSConstant.Char252)<finalQueueIdList.length())
                    {
                        finalQueueIdList =finalQueueIdList.substring( finalQueueIdList.indexOf(JTSConstant.Char252)+1,
                        finalQueueIdList.length());
                    }

                }

                // queueCount counts rows read before the rights filter. Main code 18 comes only
                // when the user has no preferred queues at all. If rows exist but none pass, the
                // result is an empty QueueList with main code 0.
                if (queueCount == 0)
                {
                    mainCode = 18;
                    subCode = 0;
                    mainMsg = WFSErrorMsg.getMessage(mainCode);
                    subMsg = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }

            }
            else
            {

                if (rsQueue != null)
                {
                    rsQueue.close();
                    rsQueue = null;
                }

                if (pstmtGetQueue != null)
                {
                    pstmtGetQueue.close();
                    pstmtGetQueue = null;
                }

                mainCode = 11;
                subCode = 0;
                mainMsg = WFSErrorMsg.getMessage(mainCode);
                subMsg = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0)
            {
                outputXML = new StringBuffer(500);
                outputXML.append(generator.createOutputFile("WFGetPreferredQueueList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append("\n<QueueList>\n");
				outputXML.append(queueList);
                outputXML.append("\n</QueueList>\n");
                outputXML.append(generator.closeOutputFile("WFGetPreferredQueueList"));
            }

        }
        catch (SQLException sqle)
        {
            WFSUtil.printErr("", sqle);
            mainCode = 15;
            subCode = 801;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // subMsg is filled only when the vendor error code is 0; otherwise it stays null.
            // State 08S01 gets the JTSSQLError message with the state appended.
            if(sqle.getErrorCode() == 0) {
            	if(sqle.getSQLState().equalsIgnoreCase("08S01"))
            		subMsg= new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
            	else
            		subMsg = sqle.getMessage();
            }
        }
        catch (java.lang.NumberFormatException nfe)
        {
            WFSUtil.printErr("", nfe);
            mainCode = 400;
            subCode = 802;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMsg = nfe.toString();
        }
        catch (java.lang.NullPointerException npe)
        {
            WFSUtil.printErr("", npe);
            mainCode = 400;
            subCode = 803;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMsg = npe.toString();
        }
        catch (JTSException jtsExcp)
        {
            WFSUtil.printErr("", jtsExcp);
            mainCode = 400;
            subCode = jtsExcp.getErrorCode();
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMsg = jtsExcp.getMessage();
        }
        catch (Exception exp)
        {
            WFSUtil.printErr("", exp);
            mainCode = 400;
            subCode = 804;
            mainMsg = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            subMsg = exp.toString();
        }
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode = 400;
			subCode = 804;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = err.toString();
		}
        finally
        {
            try
            {
                if (rsQueue != null)
                {
                    rsQueue.close();
                    rsQueue = null;
                }
            }
            catch (SQLException sql)
            {}
            try
            {
                if (pstmtGetQueue != null)
                {
                    pstmtGetQueue.close();
                    pstmtGetQueue = null;
                }
            }
            catch (Exception ignored)
            {}

            // Thrown only after the result set and statement are closed. The return below runs
            // only when mainCode is 0, which is the only case where outputXML was built.
            if (mainCode != 0)
                throw new WFSException(mainCode, subCode, errType, mainMsg, subMsg);
        }
        return outputXML.toString();
    }

	/**
	 * Deletes each queue listed as QueueInfo/QueueID in the request. Per queue it deletes the
	 * queue's documents, detaches work items, removes queue rows and views, and writes an admin
	 * log. A queue that fails is reported in FailedList instead of failing the call. A QueueID
	 * that is empty or not above 0 is skipped and not reported.
	 */
	public String WFDeleteQueue(Connection con, XMLParser parser, XMLGenerator generator)
        throws JTSException, WFSException
    {

        StringBuffer outputXML = null;
        PreparedStatement pstmtGetQueue = null;
        ResultSet rsQueue = null;
        int mainCode = 0;
        int subCode = 0;
        String mainMsg = null;
        String subMsg = null;

        String errType = "TEMPORARY";

        try
        {

            int userDBId = parser.getIntOf("SessionId", 0, false);
			String cabinetName = parser.getValueOf("EngineName", "", false);
            // Overwritten below by the session participant's id, so the admin log records the
            // session user.
            int userIdx = parser.getIntOf("UserId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));
            int startIndex = 0;
            int endIndex = 0;
            int queueId = 0;

			String queueName = "";
            boolean accessFlag = false;
			StringBuffer failedList=new StringBuffer("");

			String userName = "";
            WFParticipant participant = WFSUtil.WFCheckSession(con, userDBId);
            if (participant != null && participant.gettype() == 85)
            {
				userIdx = participant.getid();
				userName = participant.getname();
				// All queues share one transaction, committed once after the loop. If any
				// exception escapes the loop, the finally block rolls back every queue, including
				// ones already processed.
				if(con.getAutoCommit())
					con.setAutoCommit(false);

                int queueCount =parser.getNoOfFields("QueueInfo");

                StringBuffer documentIdList = new StringBuffer(100);
                StringBuffer inputXML = new StringBuffer(100);
                while (queueCount-- > 0)
                {
                    // endIndex carries over, so each search starts after the previous QueueInfo.
                    startIndex = parser.getStartIndex("QueueInfo", endIndex, 0);
                    endIndex = parser.getEndIndex("QueueInfo", startIndex, 0);
					// A non-numeric QueueID throws NumberFormatException. That aborts the whole
					// call with subCode 802 and a rollback.
					queueId =((parser.getValueOf("QueueID", startIndex, endIndex).equals(""))
                              ? 0
                              : Integer.parseInt(parser.getValueOf("QueueID", startIndex, endIndex)));
					if(queueId >0){
						accessFlag =true;
						// A queue whose SQL fails is rolled back to here, so its partial changes
						// are not committed with the other queues after the loop.
						java.sql.Savepoint queueSavepoint = con.setSavepoint();
						try
						{
							pstmtGetQueue = con.prepareStatement
							(
								" select queuename from queuedeftable where queueid=? "
							);
							pstmtGetQueue.setInt(1,queueId);
							pstmtGetQueue.execute();
							rsQueue = pstmtGetQueue.getResultSet();
							if (rsQueue.next() )
							{
								queueName=rsQueue.getString(1);
								rsQueue.close();
								pstmtGetQueue.close();
								// The parser is reloaded with the document-delete request and its
								// reply below. This copy is restored afterwards so the start and
								// end indexes keep pointing into the original request.
								inputXML=new StringBuffer(parser.toString());
								documentIdList = new StringBuffer();
								// documentIdList is handed to checkRights and then sent as
								// DocumentIndex in the delete request.
								accessFlag = WFSUtil.checkRights(con,'Q',queueName,parser,
								generator,documentIdList,"010010");
								if(accessFlag)
									{
									StringBuffer deleteDocXML = new StringBuffer("<?xml version=\"1.0\"?><NGODeleteDocument_Input><Option>NGODeleteDocument</Option><CabinetName>");
									deleteDocXML.append(cabinetName);
									deleteDocXML.append("</CabinetName><UserDBId>");
									deleteDocXML.append(userDBId);
									deleteDocXML.append("</UserDBId><DocumentIndex>");
									deleteDocXML.append(documentIdList);
									deleteDocXML.append("</DocumentIndex></NGODeleteDocument_Input>");
									parser.setInputXML(deleteDocXML.toString());
									parser.setInputXML
										(
										WFFindClass.getReference().execute
										(
										"NGODeleteDocument",
											 cabinetName, con, parser, generator
										)
								    );
									// Any Status other than "0" marks the queue failed and skips
									// all table changes for it.
									if (!parser.getValueOf("Status").equals("0"))
									{
										 accessFlag=false;
									}
								 }
								  parser.setInputXML(inputXML.toString());
								 if(accessFlag)
								 {
									// Order matters. Existing WorkListTable and
									// PendingWorkListTable items are detached first.
									// WorkInProcessTable rows are then copied into WorkListTable
									// still carrying this queue id, so the second WorkListTable
									// update detaches the copies. Only then are the originals
									// deleted. Deleting before the copy would lose those work
									// items.
									pstmtGetQueue =con.prepareStatement
									(
												 "Update WorkListTable "+
										"set Q_UserId = 0, Q_QueueId = 0, "+
												"AssignmentType = null,AssignedUser=null, "+
											 "LockedTime = null "+
											 "where q_queueid = ?"
									 );
									 pstmtGetQueue.setInt(1,queueId);
									 pstmtGetQueue.executeUpdate();
									 pstmtGetQueue.close();
									 pstmtGetQueue =con.prepareStatement
									 (
												  "Update PendingWorkListTable "+
									  "set Q_UserId = 0, Q_QueueId = 0, "+
						 "AssignmentType = null,AssignedUser=null,"+
												 "LockedTime = null "+
											 "where q_queueid = ?"
									);
									pstmtGetQueue.setInt(1,queueId);
									pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									pstmtGetQueue =con.prepareStatement
									(
										  "Insert into WorkListTable (ProcessInstanceId,"+
											 "WorkItemId,ProcessName,ProcessVersion,"+
							 "ProcessDefID,LastProcessedBy,"+
							 "ProcessedBy,ActivityName,"+
											 "ActivityId,EntryDateTime,"+
							 "ParentWorkItemId,AssignmentType,"+
							 "CollectFlag,PriorityLevel,"+
							 "ValidTill,Q_StreamId,"+
							 "Q_QueueId,Q_UserId,"+
											 "AssignedUser,"+
							 "Createddatetime,WorkItemState,"+
							 "StateName,ExpectedWorkitemDelay,"+
										   "PreviousStage,LockedByName,LockStatus,"+
										  "LockedTime,QueueName,QueueType"+
								 ") Select "+
						"ProcessInstanceId,WorkItemId,ProcessName,"+
						"ProcessVersion,ProcessDefID,LastProcessedBy,"+
						"ProcessedBy,ActivityName,ActivityId,"+
						"EntryDateTime,ParentWorkItemId,"+
						"AssignmentType,CollectFlag,PriorityLevel,"+
						"ValidTill,Q_StreamId,Q_QueueId,Q_UserId,"+
						"AssignedUser,Createddatetime,"+
						"WorkItemState,StateName,"+
						"ExpectedWorkitemDelay,PreviousStage,"+
						"LockedByName,LockStatus,"+
						"LockedTime,QueueName,QueueType from WorkInProcessTable  "
						+ WFSUtil.getTableLockHintStr(dbType)+
						" where q_queueid = ?" +
						WFSUtil.getQueryLockHintStr(dbType)
										  );

									pstmtGetQueue.setInt(1,queueId);
									pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									  pstmtGetQueue =
										con.prepareStatement
										(
												  "Update WorkListTable "+
											 "set Q_UserId = 0, Q_QueueId = 0, "+
											  "AssignmentType = null,AssignedUser=null, "+
												 "LockedTime = null "+
											  "where q_queueid = ?"
										 );
									pstmtGetQueue.setInt(1,queueId);
									pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									 pstmtGetQueue =
											 con.prepareStatement
											 (
											   "Delete from WorkInProcessTable "+
											   "where  q_queueid = ?"
											 );
									pstmtGetQueue.setInt(1,queueId);
									pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									 // Queue definition rows go only after every work item has
									 // been moved off the queue.
									 pstmtGetQueue =
											 con.prepareStatement
											 (
											   "Delete from queueusertable "+
											   "where queueid="+queueId
											 );
									 pstmtGetQueue.executeUpdate();
									 pstmtGetQueue.close();
									 pstmtGetQueue=
									 con.prepareStatement
											 (
											   "Delete from queuedeftable "+
											   "where queueid="+queueId
											 );
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									pstmtGetQueue =
											 con.prepareStatement
											 (
											   "Delete from queuestreamtable "+
											   "where queueid="+queueId
											 );
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									pstmtGetQueue =
											 con.prepareStatement
											 (
											   "Delete from preferredqueuetable "+
											   "where queueindex="+queueId
											 );
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();

									// Each view drop ignores SQLException, so a queue lacking any
									// of these per-queue views is still deleted.
									try{
									pstmtGetQueue =
										con.prepareStatement
											 (
											  "Drop view "+
											  "WFWorklistview_"+queueId
											);
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									}catch(SQLException sq){ try{ pstmtGetQueue.close(); }catch(SQLException ce){} }
									try{
									pstmtGetQueue =
										con.prepareStatement
											 (
											  "Drop view "+
											  "WFSearchview_"+queueId
											);
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									 }catch(SQLException sq){ try{ pstmtGetQueue.close(); }catch(SQLException ce){} }
									 try{
									pstmtGetQueue =
										con.prepareStatement
											 (
											  "Drop view "+
											  "WFWorkinProcessView_"+queueId
											);
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									}catch(SQLException sq){ try{ pstmtGetQueue.close(); }catch(SQLException ce){} }
									WFSUtil.genAdminLog(cabinetName,con,52,0,queueId,queueName,userIdx,userName,
													0,"",null,null);

								}
	}
							else
							{
								accessFlag =false;
								if (rsQueue != null)
									rsQueue.close();
								pstmtGetQueue.close();
							}
						 }
						catch(SQLException sqlexp)
						{
							con.rollback(queueSavepoint);
							accessFlag=false;
						}

						if(!accessFlag)
						{
							failedList.append("<QueueInfo>");
							failedList.append(generator.writeValueOf("QueueID",String.valueOf(queueId)));
							failedList.append("</QueueInfo>");

						}
					}
				 }
				// The single commit for all queues. Auto-commit is switched back on, so the
				// rollback in finally has no effect after a successful commit.
				if(!con.getAutoCommit())
				{
					con.commit();
					con.setAutoCommit(true);
				}
			 }
			 else
			 {
                mainCode = 11;
                subCode = 0;
                mainMsg = WFSErrorMsg.getMessage(mainCode);
                subMsg = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
			 }

			 if (mainCode == 0)
			 {
				 outputXML= new StringBuffer(500);
				 outputXML.append(generator.createOutputFile("WFDeleteQueue"));
				 outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				 outputXML.append("<FailedList>\n");
				 outputXML.append(failedList);
				 outputXML.append("</FailedList>\n");
				 outputXML.append(generator.closeOutputFile("WFDeleteQueue"));
			 }
			 }
			catch (SQLException sqle)
			{
				WFSUtil.printErr("", sqle);
				mainCode = 15;
				subCode = 801;
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "FATAL";
				if(sqle.getErrorCode() == 0) {
					if(sqle.getSQLState().equalsIgnoreCase("08S01"))
						subMsg= new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
					else
						subMsg = sqle.getMessage();
				}
			}
			catch (java.lang.NumberFormatException nfe)
			{
				WFSUtil.printErr("", nfe);
				mainCode = 400;
				subCode = 802;
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				subMsg = nfe.toString();
			}
			catch (java.lang.NullPointerException npe)
			{
				WFSUtil.printErr("", npe);
				mainCode = 400;
				subCode = 803;
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				subMsg = npe.toString();
			}
			catch (JTSException jtsExcp)
			{
				WFSUtil.printErr("", jtsExcp);
				mainCode = 400;
				subCode = jtsExcp.getErrorCode();
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				subMsg = jtsExcp.getMessage();
			}
			catch (Exception exp)
			{
				WFSUtil.printErr("", exp);
				mainCode = 400;
				subCode = 804;
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				subMsg = exp.toString();
			}
			catch (Error err)
			{
				WFSUtil.printErr("", err);
				mainCode = 400;
				subCode = 804;
				mainMsg = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				subMsg = err.toString();
			}
			finally
			{
				try{
					// Reached with auto-commit still off only when the commit was skipped by an
					// exception. That rolls back every queue's changes.
					if (con!=null && !con.getAutoCommit()) { con.rollback(); con.setAutoCommit(true); }
					if (pstmtGetQueue!=null) { pstmtGetQueue.close(); pstmtGetQueue=null; }
				} catch(Exception e){ }

				if (mainCode != 0) throw new WFSException(mainCode, subCode, errType, mainMsg, subMsg);

			}

        return outputXML.toString();
    }

    /**
     * Rebuilds the UserQueueTable rows for one queue from QUserGroupView, as a delete followed by
     * an insert in one batch. SQL errors are logged, not thrown. No commit is issued here, so the
     * outcome follows the connection's auto-commit setting.
     */
    private void populateUserQueue(Connection con,int queueId,int dbType)
    {
            Statement stmt = null;
            try
            {
                stmt = con.createStatement();
                stmt.addBatch(" Delete From UserQueueTable Where QueueID = "+queueId);
                // Distinct keeps one row per UserId and QueueID pair even when the view repeats a
                // pair.
                stmt.addBatch("Insert into UserQueuetable select Distinct UserId, QueueID from QUserGroupView where QueueID = "+queueId + WFSUtil.getQueryLockHintStr(dbType));
                stmt.executeBatch();
                stmt.close();
                stmt=null;
            }
            catch(SQLException sqle)
            {
                WFSUtil.printErr("",sqle);
            }
            finally
            {
                if ( stmt != null )
                {
                    try
                    {
                        stmt.close();
                        stmt = null;
                    }
                    catch (SQLException sql){}
                }
            }
    }

/**
 * Server transaction handler for queue administration; each call runs against the connection it is
 * given and reports failures as WFSException.
 */
	// Changes the properties of a queue and its stream, user and group associations, and writes the audit entries
	private String WMChangeQueuePropertyEx(Connection connection, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String strOutputXml = null;
		StringBuffer OutputXml = null;

		Statement statement = null;
		ResultSet resultSet = null;

		int nMainCode = 0;
		int nSubErrCode = 0;
		int sessionId = 0;
		int queueID = 0;
		String queueName = "";
		String desc = "";
		String engineName = "";
		String userName = "";
		String subMessage = null;
		String Message = null;
		String ErrorType = "TEMPORARY";
		char queueType = 0;
		char allowReassignment = 0;
		int filterOpt=0;
		String filterVal = "";
		int orderBy = 0;
		String sortOrder = "";
		int skip = 0;
		boolean isRight = false;
		int entryFailed = 0;
		String userOps = "";
		String grpOps = "";
		String streamOps = "";
		StringBuffer strFailXml = new StringBuffer("");
		char updop = 0;
		int streamId = 0;
		int activityId = 0;
		String strProcDefId = "ProcessDefinitionID";
		boolean bNameChanged = false;
		boolean bQTypeChanged = false;
		int updateCount = 0;
		int userId = 0;
		String streamName = "";
		String userIndex = "";
		int processId=0;
		String assignedTill = null;
		String newQFilterStr = " NULL ";
		Object groupResultSet=null;
		StringBuffer log_MailIn=null;
		StringBuffer log_MailDe=null;
		StringBuffer changeInfo = null;
		int stream_inserted = 0;
		int removed_stream = 0;
		String originalQueueName = " ";

		try {
			XMLParser parserStream = new XMLParser();
			XMLParser parserUser = new XMLParser();
			XMLParser parserGroup = new XMLParser();
			sessionId = parser.getIntOf("SessionId", 0, false);

			queueID = parser.getIntOf("QueueID", 0, false);
			engineName = parser.getValueOf("EngineName", "", false);
			queueName = parser.getValueOf("QueueName", "", true).trim();
			desc = parser.getValueOf("Description", "", true);
			filterOpt = parser.getIntOf("FilterOption", 0, true);
			filterVal = parser.getValueOf("FilterValue", "", true);
			// Option 1 discards any FilterValue sent, so an empty string is written with it.
			if(filterOpt==1)	filterVal="";
			orderBy = parser.getIntOf("OrderBy", 0, true);
			sortOrder = parser.getValueOf("SortOrder", "A", true);
			int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));

			allowReassignment = parser.getCharOf("AllowReassignment", '\0', true);

			streamOps = parser.getValueOf("StreamOperation");
			userOps = parser.getValueOf("UserOperation");
			grpOps = parser.getValueOf("GroupOperation");

			WFParticipant participant = WFSUtil.WFCheckSession(connection, sessionId);
			if (participant != null && participant.gettype() == 'U') {
				userId=participant.getid();
				String participantName=participant.getname();
				// All updates below run in one transaction. The finally block rolls back whenever
				// auto-commit is still off, so any exception before the commit undoes the queue
				// update, the associations and the admin logs written so far.
				if (connection.getAutoCommit() == true) {
					connection.setAutoCommit(false);
				}

				statement = connection.createStatement();

				resultSet = statement.executeQuery(" Select QueueName, QueueType, Comments, " +
						"AllowReassignment, FilterOption, FilterValue, OrderBy, SortOrder, QueueFilter " +
						"from QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueId = " + queueID + WFSUtil.getQueryLockHintStr(dbType));

				if (resultSet.next()) {
					originalQueueName = resultSet.getString("QueueName").trim();
					String originalQueueType = resultSet.getString("QueueType").trim();
					String originalDesc = resultSet.getString("Comments");
					String originalAllowReassignmentStr = resultSet.getString("AllowReassignment");
					String originalAllowReassignment = "N";
					if (!(resultSet.wasNull())) {
						originalAllowReassignment = originalAllowReassignmentStr;
					}
					int originalFilterOpt = resultSet.getInt("FilterOption");
					String originalFilterVal = resultSet.getString("FilterValue");
					int originalOrderBy = resultSet.getInt("OrderBy");
					String originalSortOrder = resultSet.getString("SortOrder");

					// A U queue gets skip = 1, which later bypasses all stream, user and group
					// operations; only its description can change.
					if (originalQueueType.startsWith("U")) {
						skip = 1;
					}
					String rightsFlag = "010100";

					// checkRights is handed the request parser and may leave it holding other
					// input; the request text is saved here and restored after the check so
					// QueueType is read from the request.
					StringBuffer oldText = new StringBuffer(parser.toString());
					isRight=WFSUtil.checkRights(connection,'Q',originalQueueName,parser,gen,null,rightsFlag);
					parser.setInputXML(oldText.toString());
					if (!isRight) {
						throw new WFSException(830 ,0,"TEMPORARY",WFSErrorMsg.getMessage(830),WFSErrorMsg.getMessage(0));
					} else {
						// When QueueType is not sent, the stored type is kept.
						queueType = parser.getCharOf("QueueType", originalQueueType.charAt(0), true);

						switch (originalQueueType.charAt(0)) {
						case 'I':
							if (queueType != 'I') {
								throw new WFSException (400,815,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(815));
							}
							break;
						case 'U':
							if (queueType != 'U') {
								throw new WFSException (400,819,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(819));
							}
							break;
						default:
							if (queueType == 'U') {
								throw new WFSException (400,819,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(819));
							}
							break;
						}
						bQTypeChanged = (queueType != originalQueueType.charAt(0));

						// An empty name or a change of case only does not count as a rename, so
						// the work item tables and the queue folder document are left untouched in
						// that case.
						bNameChanged = !queueName.equalsIgnoreCase(originalQueueName) && !queueName.equals("");

						// The update always sets QueueType and QueueFilter. QueueFilter stays NULL
						// unless the new type is N or n and a non-empty QueueFilter is sent, so
						// saving any other type clears it.
						if (queueType != 'U') {
							StringBuffer query = new StringBuffer(" Update QueueDefTable Set QueueType = ").append(
									WFSUtil.TO_STRING(queueType+"", true, dbType));
							if (!queueName.equals("")) {
								query.append(", QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType));
							}
							if (!desc.equals("")) {
								query.append(", Comments = ").append(
										WFSUtil.TO_STRING(desc, true, dbType));
							}
							if (allowReassignment != '\0') {
								query.append(", AllowReassignment = ").append(
										WFSUtil.TO_STRING(allowReassignment+"", true, dbType));
							}
							// FilterOption -1 clears both filter columns, 0 leaves them as they
							// are, and any other value is written only for queues that are not of
							// type I.
							if(filterOpt==-1){
								query.append(", FilterOption = null , FilterValue = null ");
							}else if (filterOpt != 0 && queueType != 'I') {
								query.append(", FilterOption = ").append(filterOpt).append(" , FilterValue = ").append(
										WFSUtil.TO_STRING(filterVal, true, dbType));
							}
							if (orderBy > 0) {
								query.append(", OrderBy = ").append(orderBy);
							}
							// SortOrder defaults to "A" when absent, so it is overwritten on every
							// call unless sent explicitly empty.
							if (!sortOrder.equals("")) {
								query.append(", SortOrder = ").append(WFSUtil.TO_STRING(sortOrder, true, dbType));
							}
							if (queueType == 'N' || queueType == 'n') {
								String queueFilter = parser.getValueOf("QueueFilter", "", true).trim();

								if (queueFilter.equals("")) {
									newQFilterStr = " NULL ";
								} else {
									newQFilterStr = WFSUtil.TO_STRING(queueFilter, true, dbType);
								}
							}
							query.append(", QueueFilter = ").append( newQFilterStr);
							query.append(" where QueueId = ").append(queueID);
							try {
								updateCount = statement.executeUpdate(query.toString());

							} catch (SQLException ex) {
								throw new WFSException(400 , 812,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(812));
							}

							// Zero updated rows means the row read above no longer matches, and
							// the call fails with 400/810.
							if (updateCount == 0) {
								throw new WFSException(400 ,810,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(810));
							}

							skip = 0;
						}

						else if (queueType == 'U') {
							skip = 1;
							if (!desc.equals("")) {
								if (statement.executeUpdate(" Update QueueDefTable Set Comments = " +
										WFSUtil.TO_STRING(desc, true, dbType) +
										" where QueueId = " + queueID) == 0) {
									throw new WFSException(400, 810,"TEMPORARY",WFSErrorMsg.getMessage(400),WFSErrorMsg.getMessage(810));
								}
							}
						}

						// The change log always starts with the queue name as read from the table
						// before the update.
						changeInfo = new StringBuffer(100);
						changeInfo.append(new StringBuffer().append("<").append("originalQueueName").append(
								">").append(originalQueueName.trim()).append("</").append("originalQueueName").append(">").toString());
						log_MailIn=new StringBuffer(100);
						log_MailDe=new StringBuffer(100);
						if (skip == 0) {

							// With no stream operations, no FailedStreams element is written.
							if (!streamOps.equals("")) {
								strFailXml.append("<FailedStreams>\n");
								// From here the shared parser holds only the operation fragments,
								// so every request field the method needs is read near the top
								// before this point; a later parser.getValueOf on the request
								// would read the fragment instead.
								parser.setInputXML(streamOps);
								int noFields = parser.getNoOfFields("StreamInfo");
								log_MailIn.append(new StringBuffer().append("<").append("QueueName>").append(
										originalQueueName.trim()).append("</").append("QueueName>").toString());
								log_MailDe.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).append(
										"</").append("QueueName>").toString());
								if (noFields > 0) {
									parserStream.setInputXML(parser.getFirstValueOf("StreamInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserStream.setInputXML(parser.getNextValueOf("StreamInfo"));
										}
										entryFailed = 0;
										streamName = parserStream.getValueOf("StreamName", "", true);
										// A missing or non-numeric Id, ProcessDefinitionID or
										// ActivityId throws NumberFormatException, which is
										// reported as 400/802 and rolls back the whole call.
										streamId = Integer.parseInt(parserStream.getValueOf("Id", "", false));
										updop = parserStream.getCharOf("Operation", '\0', true);

										processId = Integer.parseInt(parserStream.getValueOf(strProcDefId, "", false));
										activityId = Integer.parseInt(parserStream.getValueOf("ActivityId", "", false));

										switch (updop) {
										case ('I'):	{


											// A stream is accepted only if it exists in
											// StreamDefTable for the given process and activity
											// and its activity exists in ActivityTable; otherwise
											// the entry is reported as failed.
											resultSet=statement.executeQuery(" Select StreamName, activityName from StreamDefTable, " +
													"ActivityTable where StreamDefTable.StreamID = " + streamId +
													" and " + "StreamDefTable.ActivityId = " + activityId +
													" and " + "StreamDefTable.ProcessDefId = " + processId +
													" and " + "StreamDefTable.ProcessDefId = ActivityTable.ProcessDefId " +
													"and " + "StreamDefTable.ActivityId = ActivityTable.ActivityId ");

											// Display name: a stream named Default shows as the
											// activity name alone; any other shows as
											// activity.stream, e.g. "Approve.Urgent".
											if (resultSet.next()) {
												String definedStreamName = resultSet.getString("StreamName");

												if (definedStreamName.equalsIgnoreCase("Default")) {
													streamName = resultSet.getString("activityName");
												} else {
													streamName = (new StringBuffer()).append(resultSet.getString("activityName").trim()).append(".").append(definedStreamName.trim()).toString();
												}
												if (resultSet != null) {
													resultSet.close();
												}

												resultSet = statement.executeQuery("Select processDefId from QueueStreamTable where StreamID = "+streamId+
														" and ActivityId = "+activityId+" and ProcessDefId = "+processId);

												// A stream already linked to some queue is reported
												// as failed rather than inserted twice.
												if (resultSet.next()) {
													if (resultSet != null) {
														resultSet.close();
													}
													entryFailed = 1;
												} else {
													if (resultSet != null) {
														resultSet.close();
													}

													// only streams present in StreamDefTable are associated
													if (statement.executeUpdate(" Insert into QueueStreamTable Select ProcessDefId, ActivityId, StreamID , "+queueID+" from StreamDefTable where StreamID = " + streamId + " and "+"ActivityId  = " +activityId + " and "+ "ProcessDefId = "+processId) != 0) {

														// Existing work items of that process, activity and
														// stream are moved into this queue in all three work
														// tables, so the queue sees work items that already
														// exist as well as new ones.
														statement.executeUpdate(addActivityInQueue("WorkListTable",queueID,queueType+"",processId,activityId,streamId,dbType));

														statement.executeUpdate(addActivityInQueue("WorkInProcessTable",queueID,queueType+"",processId,activityId,streamId,dbType));

														statement.executeUpdate(addActivityInQueue("PendingWorkListTable",queueID,queueType+"",processId,activityId,streamId,dbType));
														
														// The post-increment opens the StreamList element
														// only on the first successful insert; the closing
														// tag is added after the loop only if the count is
														// above zero.
														if(stream_inserted++ ==0){
															log_MailIn.append("<StreamList>");
														}
														log_MailIn.append(new StringBuffer().append("<").append("ActivityId>").append(activityId).append(
																"</").append("ActivityId>").toString());
														log_MailIn.append(new StringBuffer().append("<").append("StreamId>").append(streamId).append(
																"</").append("StreamId>").toString());
														log_MailIn.append(new StringBuffer().append("<").append("StreamName>").append(streamName.trim()).
																append("</").append("StreamName>").toString());
													}
													else{
														entryFailed=1;
													}

												}

											} else {
												entryFailed = 1;
												if (resultSet != null) {
													resultSet.close();
												}
											}


											break;
										}

										case ('D'):
											// A delete counts as done only when exactly one
											// association row is removed; zero rows mark the entry
											// as failed.
											if (statement.executeUpdate(" DELETE from QueueStreamTable where StreamID = " +
													streamId + " and " + "ActivityId = " + activityId + " and " + " ProcessDefId = " +
													processId + " and "+"QueueID = "+queueID) == 1) {
												if(removed_stream++==0){
													log_MailDe.append("<StreamList>");
												}
												log_MailDe.append("<StreamInfo>");
												log_MailDe.append(new StringBuffer().append("<").append("ActivityId>").append(activityId).append("</").append("ActivityId>").toString());
												log_MailDe.append(new StringBuffer().append("<").append("StreamId>").append(streamId).append("</").append("StreamId>").toString());
												log_MailDe.append(new StringBuffer().append("<").append("StreamName>").append(streamName.trim()).
														append("</").append("StreamName>").toString());
												log_MailDe.append("</StreamInfo>");
											} else {
												entryFailed = 1;
											}
										}

										if (entryFailed !=0){
											strFailXml.append("<StreamInfo>\n");
											strFailXml.append(gen.writeValueOf("ID", String.valueOf(streamId)));

											strFailXml.append(gen.writeValueOf(strProcDefId,String.valueOf(processId)));

											strFailXml.append(gen.writeValueOf("ActivityId",String.valueOf(activityId)));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</StreamInfo>\n");
										}
									}
								}
								strFailXml.append("</FailedStreams>\n");

								if(stream_inserted>0){
									log_MailIn.append("</StreamList>");
									// processId holds the value from the last StreamInfo entry
									// read, whichever process the logged streams belong to.
									WFSUtil.genAdminLog(engineName, connection, 62, processId, queueID, originalQueueName.trim(), participant.getid(), participantName,
											0, log_MailIn.toString(), null, null);
								}
								if(removed_stream>0){
									log_MailDe.append(new StringBuffer().append("<").append("StreamCount>").append(removed_stream).append(
											"</").append("StreamCount>").toString());
									log_MailDe.append("</StreamList>");

									WFSUtil.genAdminLog(engineName, connection, 63, processId, queueID, originalQueueName.trim(), participant.getid(), participantName,
											0, log_MailDe.toString(), null, null);
								}
							}

							// Users and groups share these buffers, so their inserts are written
							// as one admin log entry after both loops, and their removals as
							// another.
							int users_grps_inserted = 0;
							int users_grps_removed = 0;
							StringBuffer log_Mail=new StringBuffer("");
							log_MailIn=new StringBuffer(100);
							log_MailDe=new StringBuffer(100);
							log_MailIn.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());

							log_MailDe.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());

							log_Mail.append(new StringBuffer().append("<").append("QueueName>").append(originalQueueName.trim()).
									append("</").append("QueueName>").toString());
							boolean indicator = false;
							// assignedTill is reset only per user entry and is left alone by the
							// group loop, so the insert log below receives the value of the last
							// user entry.
							assignedTill=null;
							if (!userOps.equals("")) {
								strFailXml.append("<FailedUsers>\n");
								parser.setInputXML(userOps);
								int noFields = parser.getNoOfFields("UserInfo");
								if (noFields > 0) {
									parserUser.setInputXML(parser.getFirstValueOf("UserInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserUser.setInputXML(parser.getNextValueOf("UserInfo"));
										}
										entryFailed = 0;
										indicator = false;
										userName = parserUser.getValueOf("UserName", "", true);
										userIndex = parserUser.getValueOf("Id", "", false);
										// An empty Operation makes charAt throw; the generic
										// handler reports it as 804 and the whole call is rolled
										// back.
										updop = parserUser.getValueOf("Operation", "", false).charAt(0);
										// A non-empty AssignedTilldate is turned into a database
										// date literal; null means a permanent assignment and is
										// logged as AssignmentType "P".
										assignedTill = parserUser.getValueOf("AssignedTilldate", "", true);
										if(!assignedTill.equals("")){
											assignedTill =  WFSUtil.TO_DATE(assignedTill, true, dbType);
										} else {
											assignedTill = null;
										}
										// The count tells an absent QueryFilter tag, meaning leave
										// the filter as it is, from an empty one, meaning set it
										// to NULL.
										int filterInd = parserUser.getNoOfFields("QueryFilter");
										String filterValue = parserUser.getValueOf("QueryFilter", "", true);
										// the id goes into the SQL only as a number
										switch (updop) {
										case ('I'):	
											resultSet = statement.executeQuery(
													"Select UserName from WFUserView where UserIndex = " + Integer.parseInt(userIndex));
											if (resultSet.next()) {
												userName = resultSet.getString("UserName");
												resultSet.close();

												resultSet = statement.executeQuery("Select AssignedTillDateTime from QueueUserTable where associationtype = 0 and Userid = " + Integer.parseInt(userIndex) + " and QueueID =  " + queueID);
												// An existing permanent association, one with a NULL
												// AssignedTillDateTime, is reported as failed; a
												// dated one gets its date and, if the tag was sent,
												// its filter updated.
												if (resultSet.next()) {
													resultSet.getString("AssignedTillDateTime");
													if (resultSet.wasNull()) {
														resultSet.close();
														entryFailed = 1;
													} else {
														if (resultSet != null) {
															resultSet.close();
														}
														statement.execute("Update QueueUserTable Set " +
																"AssignedTillDateTime = " + (assignedTill == null? "null " : assignedTill) +
																(filterInd > 0 ? (filterValue.equals("")? ", QueryFilter =  NULL": " ,QueryFilter = "+ WFSUtil.TO_STRING(filterValue, true, dbType)): "") +
																" where associationtype=0 and QueueID =  " + queueID +
																" and UserID = " + Integer.parseInt(userIndex));

													}
												} else {
													if (resultSet != null) {
														resultSet.close();
													}
													// Column order is queue, user, association type 0,
													// date, filter; a null assignedTill concatenates as
													// the text null, which the SQL reads as NULL.
													statement.execute(" Insert into QueueUserTable  Values ( " + queueID + " , " + Integer.parseInt(userIndex) +
															" , 0, " + assignedTill+ (filterValue.equals("")? ",NULL": ","+WFSUtil.TO_STRING(filterValue, true, dbType)) + " ) ");

												}
											}
											else {

												if (resultSet != null) {
													resultSet.close();
												}

												entryFailed = 1;
											}

											if (entryFailed == 0) {
												if (users_grps_inserted++ == 0) {
													log_MailIn.append("<" + "UserList" + ">");
												}

												log_MailIn.append("<UserInfo>");
												log_MailIn.append(gen.writeValueOf("UserName", userName.trim()));
												log_MailIn.append(gen.writeValueOf("UserId", userIndex));

												log_MailIn.append(gen.writeValueOf("AssignmentType",
														assignedTill == null ? "P" : assignedTill));
												log_MailIn.append("</UserInfo>");
												if(filterInd > 0 ){
													indicator = true;
												}
											}

											break;

										case ('D'):	

											if (statement.executeUpdate(
													" DELETE from QueueUserTable where associationtype=0 and UserID = " + Integer.parseInt(userIndex) +
													" and QueueID = " + queueID) == 1) {
												if(users_grps_removed++==0) {
													log_MailDe.append("<UserList>");
												}

												log_MailDe.append("<UserInfo>");
												log_MailDe.append(new StringBuffer().append("<UserName>").append(userName.trim()).append("</UserName>").toString());
												log_MailDe.append(new StringBuffer().append("<UserId>").append(userIndex).append("</UserId>").toString());
												log_MailDe.append("</UserInfo>");
											} else {
												entryFailed = 1;
											}
											break;
										// Only the query filter changes here, and only when the
										// tag was sent; zero matched rows are not reported as a
										// failure.
										case ('U'):{
											// only the query filter of the association is changed
											if (filterInd > 0){

												int uRc = statement.executeUpdate("Update QueueUserTable Set QueryFilter = " + (filterValue.equals("")? " NULL": WFSUtil.TO_STRING(filterValue, true, dbType))+
														" where associationtype=0 and QueueID =  "+ queueID + " and UserID = " + Integer.parseInt(userIndex) );

												if (uRc > 0) {
													indicator = true;
												}
											}
											break;}
										}

										if(entryFailed!=0){
											strFailXml.append("<UserInfo>\n");
											strFailXml.append(gen.writeValueOf("ID", userIndex));
											// The user name is left out of the failure entry when
											// none was sent or resolved.
											strFailXml.append((userName.trim().equals("")) ? "" :  gen.writeValueOf("Username", userName));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</UserInfo>\n");
										}

										if(indicator ){
												log_Mail.append("<UserInfo>");
												log_Mail.append(gen.writeValueOf("UserId", userIndex));
												log_Mail.append(gen.writeValueOf("UserName", userName.trim()));
												log_Mail.append( new StringBuffer().append("<QueryFilter>").append(filterValue).append("</QueryFilter>").toString());
												log_Mail.append("</UserInfo>");
										}
									}
								}
								if(users_grps_inserted>0){
									log_MailIn.append("</UserList>");
								}

								if(users_grps_removed>0){
									log_MailDe.append(new StringBuffer().append("<UserCount>").append(users_grps_removed).append("</UserCount>").toString());
									log_MailDe.append("</UserList>");
								}
								strFailXml.append("</FailedUsers>\n");
							}

							int groups_inserted = 0;
							int groups_removed = 0;
							if (!grpOps.equals("")) {
								strFailXml.append("<FailedGroups>\n");
								parser.setInputXML(grpOps);
								int noFields = parser.getNoOfFields("GroupInfo");
								if (noFields > 0) {
									parserGroup.setInputXML(parser.getFirstValueOf("GroupInfo"));
									for (int j = 0; j < noFields; j++) {
										if (j != 0) {
											parserGroup.setInputXML(parser.getNextValueOf("GroupInfo"));
										}
										entryFailed = 0;
										indicator = false;
										userName = parserGroup.getValueOf("GroupName", "", true);
										userIndex = parserGroup.getValueOf("Id", 0, 0);

										updop = parserGroup.getValueOf("Operation", "", false).charAt(0);
										int filterInd = parserGroup.getNoOfFields("QueryFilter");
										String filterValue = parserGroup.getValueOf("QueryFilter", "", true);
										switch (updop) {
										case ('I'):	
											groupResultSet = statement.executeQuery(" Select GroupIndex, groupName from WFGroupView where" +
													" groupIndex= " + Integer.parseInt(userIndex));
											if (((ResultSet) groupResultSet).next()) {
												userName = ((ResultSet) groupResultSet).getString(2);
												((ResultSet) groupResultSet).close();
											}else {
												((ResultSet) groupResultSet).close();
												entryFailed = 1;
												// This break leaves the switch, so an unknown group
												// is reported as failed and nothing is inserted.
												break;
											}
											resultSet = statement.executeQuery(
													" Select\tUserid from QueueUserTable " +
															"where associationtype=1 and Userid = " + Integer.parseInt(userIndex) +
															" and QueueID =  " + queueID);

											// A group that is already associated with the queue is
											// reported as failed instead of being inserted again.
											if (!resultSet.next()) {

												statement.execute(" Insert into QueueUserTable  Values ( " + queueID + " , " + Integer.parseInt(userIndex) + " , 1, null "+ (filterValue.equals("")? ",NULL": ","+WFSUtil.TO_STRING(filterValue, true, dbType)) + " ) ");
												if (groups_inserted++ == 0) {
													log_MailIn.append(new StringBuffer().append("<").append("GroupList").append(">").toString());
												}
												log_MailIn.append(gen.writeValueOf("GroupName", userName.trim()));
												log_MailIn.append(gen.writeValueOf("GroupId", userIndex));
												if(filterInd > 0){
													indicator = true;
												}
											} else {
												entryFailed = 1;
											}
											break;
										case ('D'):	
											if ( statement.executeUpdate(" DELETE from QueueUserTable where associationtype=1 and UserID = " +
													Integer.parseInt(userIndex) + " and QueueID = " + queueID) == 1) {
												if (groups_removed++ == 0) {
													log_MailDe.append(new StringBuffer().append("<").append("GroupList").append(">").toString());
												}

												log_MailDe.append((new StringBuffer()).append("<GroupName>").append(userName.trim()).
														append("</GroupName>").toString());
												log_MailDe.append(new StringBuffer().append("<GroupId>").append(userIndex).append("</GroupId>").toString());
											} else {
												entryFailed = 1;
											}
											break;
										case ('U'):	
											if ( filterInd > 0){
												int uRc = statement.executeUpdate("Update QueueUserTable Set QueryFilter = " + WFSUtil.TO_STRING(filterValue, true, dbType)+
														" where associationtype=1 and QueueID =  "+ queueID + " and UserID = " + Integer.parseInt(userIndex) );

												if (uRc > 0) {
													indicator = true;
												}
											}
											break;
										}

										if(entryFailed!=0){
											strFailXml.append("<GroupInfo>");
											strFailXml.append(gen.writeValueOf("ID", userIndex));
											strFailXml.append(gen.writeValueOf("GroupName", userName));
											strFailXml.append(gen.writeValueOf("Operation", String.valueOf(updop)));
											strFailXml.append("</GroupInfo>");
										}

										if(indicator ){
												log_Mail.append("<GroupInfo>");
												log_Mail.append(gen.writeValueOf("GroupId", userIndex));
												log_Mail.append(gen.writeValueOf("GroupName", userName.trim()));
												log_Mail.append( new StringBuffer().append("<QueryFilter>").append(filterValue).append("</QueryFilter>").toString());
												log_Mail.append("</GroupInfo>");
										}
									}
								}
								if(groups_inserted>0){
									log_MailIn.append(new StringBuffer().append("</").append("GroupList>").toString());
								}
								if(groups_removed>0){
									log_MailDe.append(new StringBuffer().append("<").append("GroupCount>").append(groups_removed).append("</").append("GroupCount>").toString());
									log_MailDe.append(new StringBuffer().append("</").append("GroupList>").toString());
								}
								strFailXml.append("</FailedGroups>\n");
							}

							if(users_grps_inserted>0 || groups_inserted>0){
								WFSUtil.genAdminLog(engineName, connection, 60, 0, queueID, originalQueueName.trim(), participant.getid(), participantName, 0, log_MailIn.toString(), null, assignedTill);
							}
							if(users_grps_removed>0 || groups_removed>0){
								WFSUtil.genAdminLog(engineName, connection, 61, 0, queueID, originalQueueName.trim(), participant.getid(), participantName, 0, log_MailDe.toString(), null, null);
							}

							if(!log_Mail.toString().equals("")){
								WFSUtil.genAdminLog(engineName, connection, 77, 0, queueID, originalQueueName.trim(), participant.getid(), participantName, 0, log_Mail.toString(), null, null);
							}
						}


						// SET clause example for queue 5: name only gives "Set QueueName = 'X'
						// WHERE Q_Queueid=5"; type only gives "Set  QueueType = 'F'"; both give
						// "Set QueueName = 'X',  QueueType = 'F'".
						if ((bNameChanged) || bQTypeChanged) {
							if (bNameChanged) {
								// The document in the queue folder taken from the cabinet cache
								// that carries the old queue name is renamed to match the new
								// name.
								statement.addBatch(new StringBuffer().append("UPDATE pdbdocument Set name = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).append(
								" WHERE documentindex = (Select A.DocumentIndex From PDBDocumentContent A ").append(WFSUtil.getTableLockHintStr(dbType)).append(
										", PDBDocument B ").append(WFSUtil.getTableLockHintStr(dbType)).append(" WHERE A.DocumentIndex = B.DocumentIndex ").append(
										" AND  A.parentFolderIndex = ").append(((String)(CachedObjectCollection.getReference().getCacheObject(connection, engineName, 0, "com.garlevel.omni.jts.cache.WFCabinetPropertyCache", "QueueFolder").getData()))).append(
												" And B.Name = ").append(WFSUtil.TO_STRING(originalQueueName, true, dbType)).append(" )").toString());
							}

							statement.addBatch(new StringBuffer().
											append("Update Worklisttable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());


							statement.addBatch(new StringBuffer().
											append("Update WorkInProcesstable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());

							statement.addBatch(new StringBuffer().
											append("Update PendingWorkListTable").
											append(bNameChanged ? (new StringBuffer().append(" Set QueueName = ").append(WFSUtil.TO_STRING(queueName, true, dbType)).toString()):"").
											append(!bNameChanged && bQTypeChanged ?" Set ": (bQTypeChanged ? ", " : " ")).
											append(bQTypeChanged ?
													(new StringBuffer().append(" QueueType = ").append(WFSUtil.TO_STRING(queueType+"", true, dbType)).toString()): "").
													append(" WHERE Q_Queueid=").append(queueID).toString());

							// When the type changes to F or N, work list items return to
							// AssignmentType S with no assigned user; when it changes to S, items
							// that already have a user in the work list and work-in-process tables
							// move to that user's U queue with Q_QueueID 0.
							if (bQTypeChanged) {

								switch (queueType) {
								case 'F':
								case 'N':
									statement.addBatch(new StringBuffer().
											append("Update WorkListTable Set AssignmentType = ").append(WFSUtil.TO_STRING("S", true, dbType)).
											append(" , AssignedUser = null").append(", Q_UserID = null where Q_Queueid = ").append(queueID).toString());
									break;
								case 'S':
									statement.addBatch(new StringBuffer().
											append("Update WorkListTable set AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", QueueType = ").
											append(WFSUtil.TO_STRING("U", true, dbType)).append(", QueueName = AssignedUser ").append(WFSUtil.concat(dbType)).append("''").
											append(WfsStrings.getMessage(1)).append("', Q_QueueID = 0 WHERE Q_Queueid = ").append(queueID).
											append(" AND (q_userid != 0 AND q_userid IS NOT NULL) ").toString());

									statement.addBatch(new StringBuffer().
											append("Update WorkInProcessTable set AssignmentType = ").append(WFSUtil.TO_STRING("F", true, dbType)).append(", QueueType = ").
											append(WFSUtil.TO_STRING("U", true, dbType)).append(", QueueName = AssignedUser ").append(WFSUtil.concat(dbType)).append("''").
											append(WfsStrings.getMessage(1)).append("', Q_QueueID = 0 WHERE Q_Queueid = ").append(queueID).
											append(" AND (q_userid != 0 AND q_userid IS NOT NULL) ").toString());
									break;
								default:
									break;

								}
							}

							// The batch runs inside the transaction and before populateUserQueue,
							// so that call sees the renamed and retyped work items.
							statement.executeBatch();
						}

						// This runs on every successful change of an existing queue, including a
						// description-only change of a U queue.
						populateUserQueue(connection, queueID, dbType);

						if (bNameChanged) {
							changeInfo.append("<queueName>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalQueueName.trim()).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(queueName.trim()).append("</").append(
									"new>").toString()));
							changeInfo.append("</queueName>");

						}
						if (bQTypeChanged) {

							changeInfo.append("<queueType>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalQueueType).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(queueType).append("</").append(
									"new>").toString()));
							changeInfo.append("</queueType>");
						}
						// Description and filter value compare case-insensitively, and an empty
						// new value counts as unchanged.
						if(!(desc.equalsIgnoreCase(originalDesc)) && !desc.equals("")){
							changeInfo.append("<comments>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalDesc).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(desc).append("</").append(
									"new>").toString()));
							changeInfo.append("</comments>");

						}

						// A NULL stored AllowReassignment was read as "N", so sending N against a
						// NULL column logs no change.
						if(allowReassignment != '\0' && allowReassignment != originalAllowReassignment.charAt(0)){
							changeInfo.append("<allowReassingment>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalAllowReassignment).
									append("</").append("old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(allowReassignment).append("</").append(
									"new>").toString()));

							changeInfo.append("</allowReassingment>");
						}

						if((filterOpt != 0 && filterOpt != originalFilterOpt ) || (!(filterVal.equalsIgnoreCase(originalFilterVal) ) && !filterVal.equals(""))){


							changeInfo.append("<filter>");



							if(filterOpt != 0 && filterOpt != originalFilterOpt ){

								changeInfo.append("<filterOption>");
								changeInfo.append((new StringBuffer().append("<").append("old>").append(originalFilterOpt).append("</").append(
										"old>").toString()));
								changeInfo.append((new StringBuffer().append("<").append("new>").append(filterOpt).append("</").append(
										"new>").toString()));

								changeInfo.append("</filterOption>");

							}

							if(!(filterVal.equalsIgnoreCase(originalFilterVal) ) && !filterVal.equals("")){

								changeInfo.append("<filterValue>");
								changeInfo.append((new StringBuffer().append("<").append("old>").append(originalFilterVal).append("</").append(
										"old>").toString()));
								changeInfo.append((new StringBuffer().append("<").append("new>").append(filterVal).append("</").append(
										"new>").toString()));

								changeInfo.append("</filterValue>");
							}
							changeInfo.append("</filter>");
						}

						if((orderBy != 0 && orderBy !=originalOrderBy)){
							changeInfo.append("<orderBy>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalOrderBy).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(orderBy).append("</").append(
									"new>").toString()));
							changeInfo.append("</orderBy>");

						}
						// The comparison is case-sensitive and uses the default "A" when SortOrder
						// was not sent, so a stored "D" is logged as changed to "A" even if the
						// caller never mentioned it.
						if(originalSortOrder != null && !sortOrder.equals(originalSortOrder) ){
							changeInfo.append("<SortOrder>");
							changeInfo.append((new StringBuffer().append("<").append("old>").append(originalSortOrder).append("</").append(
									"old>").toString()));
							changeInfo.append((new StringBuffer().append("<").append("new>").append(sortOrder).append("</").append(
									"new>").toString()));
							changeInfo.append("</SortOrder>");

						}

						// Turning auto-commit back on after the commit is what stops the finally
						// block from rolling the work back.
						if (connection.getAutoCommit() != true) {
							connection.commit();
							connection.setAutoCommit(true);
						}

						// This log entry is written after the commit, with auto-commit on, so it
						// is not part of the transaction; if it throws, the queue changes stay
						// committed and the call still reports an error.
						WFSUtil.genAdminLog(engineName, connection, 51, 0, queueID, originalQueueName.trim(), userId, participantName, 0, changeInfo.toString(), null, null);
					}
				} else {
					throw new WFSException(400, 810,"TEMPORARY",WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(810));
				}
			} else {
				// An invalid session or a participant that is not a user returns no output; the
				// finally block throws code 11.
				nMainCode = 11;
				nSubErrCode = 0;
				Message = WFSErrorMsg.getMessage(nMainCode);
				subMessage = WFSErrorMsg.getMessage(nSubErrCode);
				ErrorType = "TEMPORARY";
			}

		} catch (SQLException se) {
			WFSUtil.printErr("", se);
			nMainCode = 15;
			nSubErrCode = 801;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "FATAL";
			// Only errors with vendor code 0 get a sub-message; SQLState class 08 marks a
			// connection exception and gets the state text appended.
			if (se.getErrorCode() == 0) {
				if (se.getSQLState().equalsIgnoreCase("08S01")) {
					subMessage = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(
									")").toString();
				} else {
					subMessage = se.getMessage();
				}
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			nMainCode = 400;
			nSubErrCode = 802;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = nfe.toString();
		} catch (NullPointerException ne) {
			WFSUtil.printErr("", ne);
			nMainCode = 400;
			nSubErrCode = 803;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = ne.toString();
		} catch (WFSException e) {
			WFSUtil.printErr("", e);
			nMainCode = e.getMainErrorCode();
			nSubErrCode = e.getSubErrorCode();
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = WFSErrorMsg.getMessage(nSubErrCode);
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubErrCode = e.getErrorCode();
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubErrCode = 804;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = e.toString();
		} catch (Error err) {
			WFSUtil.printErr("", err);
			nMainCode = 400;
			nSubErrCode = 804;
			Message = WFSErrorMsg.getMessage(nMainCode);
			ErrorType = "TEMPORARY";
			subMessage = err.toString();
		} finally {
			try {
				if (connection.getAutoCommit() != true) {
					connection.rollback();
					connection.setAutoCommit(true);
				}

				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception rbe) {
			}
			// Every error path ends here by throwing, so the output below is built only on success
			// and always reports MainCode 0.
			if (nMainCode != 0) {
				throw  new WFSException (nMainCode,nSubErrCode,ErrorType,Message,subMessage);
			}
		}

		// start the output
		OutputXml = new StringBuffer(500);
		OutputXml.append(gen.createOutputFile("WMChangeQueuePropertyEx"));
		OutputXml.append((new StringBuffer().append("<").append("Exception>").append("\n").append("<").append(
				"MainCode>").append(nMainCode).append("</").append("MainCode>").append("\n").append("</").append(
		"Exception>").append("\n").toString()));
		// Per-entry failures only mark the entry as failed in FailedStreams, FailedUsers or
		// FailedGroups; they neither stop the loop nor roll back the other entries.
		OutputXml.append(strFailXml);
		OutputXml.append(gen.closeOutputFile("WMChangeQueuePropertyEx"));
		strOutputXml = OutputXml.toString();

		return strOutputXml;
	}
	
/**
 * Builds the update that moves one stream's work items into the queue, e.g. for table
 * WorkListTable, queue 5, process 2, activity 7, stream 1: "Update WorkListTable set Q_QueueID =
 * 5, QueueType = 'F' where processdefid = 2 and ActivityId = 7 and NOT (q_queueid=0 and q_userid
 * != 0) and q_streamid= 1". Items held in a user's own queue, with queue id 0 and a user set, are
 * skipped.
 */
private String addActivityInQueue(String worktableName, int queueID,String queueType, int processDefId, 
		int activityid, int streamid, int dbType) {
	return new StringBuffer().append("Update ").append(worktableName).append(
	" set Q_QueueID = ").append(queueID).append(
	", QueueType = ").append(WFSUtil.TO_STRING(queueType + "", true, dbType)).append(
	" where processdefid = ").append(processDefId).append(
	" and ActivityId = ").append(activityid).append(
	" and NOT (q_queueid=0 and q_userid != 0) and q_streamid= ").append(streamid).toString();
}
}
