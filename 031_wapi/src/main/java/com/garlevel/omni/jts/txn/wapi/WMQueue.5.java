package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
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
import java.sql.Statement;

public class WMQueue extends NGOServerInterface {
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
				boolean ret=false;
                // The rights check runs against the trimmed queue name with object type 'Q'. A
                // false result gives main code 830.
                ret=WFSUtil.checkRights(connection,'Q',queueName,xmlParser,xmlGenerator,null,"010000");
				xmlParser.setInputXML(inputXMLBuffer.toString());
				if(!ret)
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
		} catch (NumberFormatException sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 400;subCode = 802;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = sqlx.toString();
		} catch (NullPointerException sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 400;subCode = 803;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = sqlx.toString();
		} catch (JTSException sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 400;subCode = sqlx.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = sqlx.getMessage();
		} catch (Exception sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 400;subCode = 804;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = sqlx.toString();
		} catch (Error sqlx) {
			WFSUtil.printErr("", sqlx);
			mainCode = 400;subCode = 804;mainMessage = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMessage = sqlx.toString();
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

}
