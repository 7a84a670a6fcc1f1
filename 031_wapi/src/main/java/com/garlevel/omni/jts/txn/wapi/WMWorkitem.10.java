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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Work item operations over PendingWorklisttable, Worklisttable and QueueDataTable that report
 * failures as a WFSException with a main and a sub error code.
 */
public class WMWorkitem extends NGOServerInterface
{

//***************************************************************************************************
	//code for the method WFWithDraw starts here.....

	public static void WFWithDraw(WFParticipant participant, Connection con, String pinstanceID, int wid,String sEngineName) throws SQLException, JTSException{
		// Moves a referred work item back from PendingWorklisttable into Worklisttable for the
		// user it is assigned to, then clears the referral. Every error, including any exception
		// from the SQL, ends in a WFSException raised from the finally block; mainCode 0 returns
		// normally.
		int dbType=ServerProperty.getReference().getDBType(sEngineName);
		//To store the Main & Sub error code.
		int mainCode=0,subCode=0;
		//To store the Main & Sub error message.
		String errMessage=null,subErrMessage=null;
		//Exception type
		String exceptionType = "TEMPORARY";
		//To change and reset the autocommit value.
		boolean isAutoCommitChanged = false;

		PreparedStatement stmt=null;
		ResultSet rs=null;
		try{
		// The id is compared with Q_UserID and the name with AssignedUser, so both must identify
		// the same user.
		int pid	=	 participant.getid(); //Or uid
		String udName = participant.getname();

		// Get WFWorklist Data
		stmt = con.prepareStatement("SELECT WorkItemState, AssignedUser, Q_QueueId, AssignmentType, "+
				"Q_UserID, ReferredTo, ReferredToName, ReferredBy, ReferredByName "+
				" FROM PendingWorklisttable " + WFSUtil.getLockPrefixStr(dbType) +
				", QueueDataTable " + WFSUtil.getLockPrefixStr(dbType) +
				" WHERE PendingWorklisttable.processinstanceid = QueueDataTable.processinstanceid"+
				" AND PendingWorklisttable.workitemid = QueueDataTable.workItemId"+
				" AND PendingWorklisttable.ProcessInstanceID = ? AND PendingWorklisttable.WorkItemID = ? ");
		WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
		stmt.setInt(2, wid);

		//Execute the query to Select data from database.
		stmt.execute();
		rs = stmt.getResultSet();
		//To check the valid PendingWorklisttable.


		if(rs.next()){
			int workItemState = rs.getInt("WorkItemState");
			String assigneduser = rs.getString("AssignedUser");
			// A null AssignedUser becomes "" so the trim() in the check below never sees null.
			if(rs.wasNull()) assigneduser = "";
			rs.getInt("Q_QueueId");
			String assignmentType = rs.getString("AssignmentType");
			char aType;
			if(rs.wasNull())
			{
				aType = '\0';
			}
			else
			{
				aType = assignmentType.charAt(0);
			}
			int qUserID = rs.getInt("Q_UserID");
			int referredTo = rs.getInt("ReferredTo");
			rs.getString("ReferredToName");
			rs.getInt("ReferredBy");
			rs.getString("ReferredByName");
			// The select is closed here because stmt is reused for the three statements that
			// follow.
			rs.close();
			stmt.close();
			//Check the 4 cases in the following
			if ((workItemState==3) && (qUserID==pid) && (assigneduser.trim().equalsIgnoreCase(udName)) 
					&& (referredTo != 0)){
				// The insert, delete and referral update must take effect together. If the caller
				// passed a connection in auto-commit mode, auto-commit is switched off here and
				// restored after the commit or rollback. If the caller already had auto-commit
				// off, nothing is committed here and the caller's transaction holds the changes.
				if(con.getAutoCommit())
				{
					con.setAutoCommit(false);
					isAutoCommitChanged = true;
				}//if end

				// Copies the pending row into Worklisttable with WorkItemState 2, state name
				// RUNNING and LockStatus 'N', so the item is back in a running, unlocked state.
				stmt = con.prepareStatement("Insert into Worklisttable (ProcessInstanceId, WorkItemId, "+
										 "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										 "ActivityName, ActivityId, EntryDateTime, "+
										 "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "+
										 "ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
										 "FilterValue, CreatedDateTime, WorkItemState, Statename, ExpectedWorkitemDelay, PreviousStage, "+
										 "LockStatus, Queuename, Queuetype, NotifyStatus) "+
										 "Select ProcessInstanceId, WorkItemId, "+
										 "ProcessName, ProcessVersion, ProcessDefID, LastProcessedBy, ProcessedBy, "+
										 "ActivityName, ActivityId, EntryDateTime, "+
										 "ParentWorkItemId, AssignmentType, CollectFlag, PriorityLevel, "+
										 "ValidTill, Q_StreamId, Q_QueueId, Q_UserId, AssignedUser, "+
										 "FilterValue, CreatedDateTime, 2, " +
										 WFSUtil.TO_STRING("RUNNING", true, dbType) +
										 ", ExpectedWorkitemDelay, PreviousStage, N'N', "+
										 " Queuename, Queuetype, NotifyStatus from PendingWorklisttable "+
										 "where ProcessInstanceID=? and WorkItemID=? ");
				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret1 = stmt.executeUpdate();
				stmt.close();

				// The delete runs after the copy, so inside the transaction the row is never
				// absent from both tables.
				stmt = con.prepareStatement("Delete from PendingWorklisttable " +
				"where ProcessInstanceID=? and WorkItemID=?");
				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret2 = stmt.executeUpdate();
				stmt.close();

				stmt = con.prepareStatement("Update QueueDataTable " +
				"Set ReferredTo = null, ReferredToName = null " +
				"where ProcessInstanceID = ? and WorkItemID = ?");

				WFSUtil.DB_SetString(1, pinstanceID, stmt, dbType);
				stmt.setInt(2, wid);

				int ret3 = stmt.executeUpdate();
				stmt.close();

				// Each of the three statements must touch at least one row. If any returns 0, the
				// whole move is rolled back and 6/810 is reported.
				if(ret1>0 && ret2>0 && ret3>0){
					if(isAutoCommitChanged){
						con.commit();
						con.setAutoCommit(true);
						isAutoCommitChanged = false;
					}//if end

					// When this method switched auto-commit off, the move is already committed
					// before this call, so an exception from it does not undo the move. Such an
					// exception is still reported as 400/804 by the catch below.
					withdrawWI(sEngineName,con, pinstanceID,wid, pid, udName);

				}//first if end
				else{
					mainCode = 6;
					subCode = 810;
					errMessage =   WFSErrorMsg.getMessage(mainCode);
					subErrMessage = WFSErrorMsg.getMessage(subCode);
					if(isAutoCommitChanged){
						con.rollback();
						con.setAutoCommit(true);
						isAutoCommitChanged = false;
					}//if end
				}
			}
			else{
				// Reached when the item is not in state 3, is not assigned to this participant by
				// both id and name, or has no referral (ReferredTo 0).
				mainCode = 6; subCode = 822;
				errMessage = WFSErrorMsg.getMessage(mainCode);
				subErrMessage = WFSErrorMsg.getMessage(subCode);
				exceptionType = "TEMPORARY";
			}
		}//second if end
		else{
			if(rs!=null){ 
				rs.close();
				
			}
			stmt.close();
			// No matching pending row gives 6/814.
			mainCode = 6; subCode = 814;
			errMessage = WFSErrorMsg.getMessage(mainCode);
			subErrMessage = WFSErrorMsg.getMessage(subCode);
			exceptionType = "TEMPORARY";
		}//end of else
	}//end of try


		catch(Exception e){
			WFSUtil.printErr("", e);
			mainCode = 400; subCode = 804;
			errMessage = WFSErrorMsg.getMessage(mainCode);
			exceptionType = "TEMPORARY";
			subErrMessage = e.toString();
		}//Genral exception end
		finally{
			try{
				// This is still true only when an exception cut the move short before its commit
				// or rollback, so the partial work is undone here.
				if(isAutoCommitChanged){
					con.rollback();
					con.setAutoCommit(true);
				}
				if(stmt!=null){
					stmt.close(); 
					stmt=null;
				}
			}	//try end
			catch(Exception e){
			}    //catch End
		
		//Throws exception if exception generated.
		if(mainCode != 0)
				throw new WFSException(mainCode, subCode, exceptionType, errMessage, subErrMessage);
		}

	}//end of method
//***************************************************************************************************

	public String WFFetchWorkItemsWithLock(Connection con, XMLParser parser, XMLGenerator generator)
	throws JTSException, WFSException{

	      //Initialize Local Variable
	      int sessionID = 0,queueID = 0,noOfRecord = 0,orderBy = 0,lastWorkItem = 0;
	      // Locks and fetches a page of work items from a queue through the WFLockWorkItem
	      // procedure and returns them as XML. An empty page is reported as a WFSException with
	      // main code 18, not as empty output. previousCount stays 0, so the initial buffer
	      // capacity is 500 * min(0, noOfRecord) = 0 and the buffer grows as rows are appended.
	      int rCounter = 0,previousCount = 0,mainCode = 0,subCode = 0,colCount = 0;
	      String filter = null,engineName = null,lastValue = null,lastProcessInstance = null,instruments = null,
	      lData = "", pidData = "", pniData = "", awnData = "", wsData = "", 
	      rtData = "", rnData = "", acData = "", psData = "", instrumentStatus = null, checkList = null;
	      //To store the Main & Sub error message and the exception type.
	      String errMessage = null, subErrMessage = null, exceptionType = "TEMPORARY";
	      StringBuffer sbInstruments = null;
	      char countFlag ='\0',sortOrder ='\0',dataFlag = 'N';
	      ResultSetMetaData rsmd = null;
	      int dbType =0; 
	      JTSSQLError s=null;
	      //Define the variables used to hold data received from CallableStatement
	   	  int iRCode,iMCode,iTCount,RetCount;
	      ResultSet rs=null;
	      CallableStatement cstmt=null;
	      try{
	      //Retrive Value from as per user input
	          sessionID = parser.getIntOf("SessionId", 0, false);
	          engineName = parser.getValueOf("EngineName");
	          dbType=ServerProperty.getReference().getDBType(engineName);
	          queueID = parser.getIntOf("QueueId", 0, true);
	          countFlag = parser.getCharOf("CountFlag", 'N', true);
	          noOfRecord = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(),true);
	          lastWorkItem = parser.getIntOf("LastWorkItem", 0, true);
	          lastValue = parser.getValueOf("LastValue", "", true);
	          lastProcessInstance = parser.getValueOf("LastProcessInstance", "", true);
	          sortOrder = parser.getCharOf("SortOrder", 'D', true);
	          orderBy = parser.getIntOf("OrderBy", 1, true);
	          dataFlag = parser.getCharOf("DataFlag", 'Y', true);

	      //Create the filter string to use in the query.
	          filter = WFSUtil.getFilter(parser, con, dbType);
	        
	        //Call a procedure WFLockWorkItem using CallableStatement
	          if(noOfRecord > ServerProperty.getReference().getBatchSize() || noOfRecord <= 0){
	          	// A requested count of zero, a negative count, or one above the server batch size
	          	// falls back to the batch size.
	          	noOfRecord = ServerProperty.getReference().getBatchSize();
	          }//end of if
	          //DB types 1 and 4 return result sets, DB type 2 uses out parameters
	          if (dbType == 1 || dbType == 4) {
	        	  // DB types 1 and 4 take nine input parameters and return two result sets: first
	        	  // a status row, then the work items.
	        	  cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}"); 
		          }
	          else if (dbType == 2) {
		          // DB type 2 takes the same nine inputs plus five out parameters: four integer
		          // status values (10 to 13) and a cursor over the work items (14).
		          cstmt = con.prepareCall("{call WFLockWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
	          }
	          cstmt.setInt(1,sessionID);
	          cstmt.setInt(2,queueID);
	          cstmt.setString(3,sortOrder+"");
	          cstmt.setInt(4,orderBy);
	          cstmt.setInt(5,noOfRecord);
	          cstmt.setInt(6, lastWorkItem);
	          cstmt.setString(7,lastProcessInstance);
	          cstmt.setString(8, lastValue);
	          cstmt.setString(9,filter);
	          
	          if (dbType == 2) {
		          //register the out parameter
		          cstmt.registerOutParameter(10,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(11,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(12,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(13,java.sql.Types.INTEGER);
		          cstmt.registerOutParameter(14,oracle.jdbc.OracleTypes.CURSOR);
	          }
	          // Execute the CallableStatement
	          cstmt.execute();
	          if (dbType == 1 || dbType == 4) {
	          //Put the returned result set in the ResultSet object.
	             rs = cstmt.getResultSet();
	          }
	          //Store the returned values in the Output parameters
	          if(((dbType == 1 || dbType == 4) && rs != null && rs.next()) || (dbType == 2)){
	        	  // Both paths give the status values in the same order: main code, return code,
	        	  // retrieved count, total count. A non-zero main code is thrown with that code as
	        	  // main and the return code as sub.
	        	  if (dbType == 2) {
		        	  iMCode 	= cstmt.getInt(10);
		        	  iRCode 	= cstmt.getInt(11);
		        	  RetCount	= cstmt.getInt(12);
		        	  iTCount		= cstmt.getInt(13);
	        	  } 
	        	  else {
		              iMCode = rs.getInt(1);// iMCode
		              iRCode = rs.getInt(2);// iRCode
		              RetCount = rs.getInt(3);// iRCount
		              iTCount = rs.getInt(4);// iTCount
              }
              if(iMCode != 0){
                throw new WFSException(iMCode, iRCode, "TEMPORARY", WFSErrorMsg.getMessage(iMCode), WFSErrorMsg.getMessage(iMCode));
              }
              if(rs!=null){
              	rs.close();
              }
           if (dbType == 1 || dbType == 4) {  
	              // The status result set is closed above before moving to the second result set.
	              // If no second set follows, 800/800 is reported.
	              if(!cstmt.getMoreResults()){
	                throw new WFSException(800, 800, "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(800));
	              }
           }
	              if (dbType == 1 || dbType == 4) {  
	              	rs = cstmt.getResultSet();
	              }
	              else {
	            	  rs = (ResultSet)cstmt.getObject(14);
	              }
	              if(rs==null){
	                throw new WFSException(800, 800, "TEMPORARY", WFSErrorMsg.getMessage(800), WFSErrorMsg.getMessage(800));
	              }
	          }
	          else{
	            // No status row came back from DB type 1 or 4. This is reported as 18, the same
	            // code as an empty page.
	            mainCode = 18;
	            subCode = 0;
	            throw new WFSException(mainCode, subCode, "TEMPORARY", WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(mainCode));
	          }        


	      //Initialised the Counter
	          rCounter = 0;

	      //initilies the StringBuffer
	          sbInstruments = new StringBuffer(500*((previousCount) > noOfRecord?noOfRecord:(previousCount)));
	          colCount = 0;
	      //Retrive the QueueData and generate the output
	          if(dataFlag == 'Y'){
	            // With DataFlag other than 'Y', colCount stays 0 and the queue data loop below
	            // runs zero times.
	            rsmd = rs.getMetaData();
	            colCount = rsmd.getColumnCount();
	          }

	          // Columns 1 to 30 are fixed work item fields written under fixed tag names, so their
	          // positions must match the procedure's select list.
	          while(rCounter < noOfRecord && rs.next())
	          { 
	            sbInstruments.append("<Instrument>\n");
	            pidData = rs.getString(1);
	            sbInstruments.append(generator.writeValueOf("ProcessInstanceId", pidData));
	            pniData = rs.getString(2);
	            sbInstruments.append(generator.writeValueOf("WorkItemName", pniData));
	            rtData = rs.getString(3);
	            sbInstruments.append(generator.writeValueOf("RouteId", rtData));
	            rnData = rs.getString(4);
	            sbInstruments.append(generator.writeValueOf("RouteName", rnData));
	            wsData = rs.getString(5);
	            sbInstruments.append(generator.writeValueOf("WorkStageId", wsData));
	            awnData =  rs.getString(6);
	            sbInstruments.append(generator.writeValueOf("ActivityName", awnData));
	            acData = rs.getString(7);
	            sbInstruments.append(generator.writeValueOf("PriorityLevel", acData));
	            instrumentStatus = rs.getString(8);
	            sbInstruments.append(generator.writeValueOf("InstrumentStatus", instrumentStatus));
	            lData = rs.getString(9);
	            // Only LockStatus and LockedByUserName turn null into ""; other null columns are
	            // passed to writeValueOf as they are.
	            if(rs.wasNull()) lData = "";
	            sbInstruments.append(generator.writeValueOf("LockStatus", lData));
	            lData = rs.getString(10);
	            if(rs.wasNull()) lData = "";
	            sbInstruments.append(generator.writeValueOf("LockedByUserName", lData));
	            lData = rs.getString(11);
	            sbInstruments.append(generator.writeValueOf("ExpiryDateTime", lData));
	            lData = rs.getString(12);
	            sbInstruments.append(generator.writeValueOf("CreatedByUserName", lData));
	            lData = rs.getString(13);
	            sbInstruments.append(generator.writeValueOf("CreationDateTime", lData));
	            lData = rs.getString(14);
	            sbInstruments.append(generator.writeValueOf("WorkitemState", lData));
	            checkList = rs.getString(15);
	            sbInstruments.append(generator.writeValueOf("CheckListCompleteFlag", checkList));
	            psData = rs.getString(16);
	            sbInstruments.append(generator.writeValueOf("EntryDateTime", psData));
	            lData = rs.getString(17);
	            sbInstruments.append(generator.writeValueOf("LockedTime", lData));
	            lData = rs.getString(18);
	            sbInstruments.append(generator.writeValueOf("IntroductionDateTime", lData));
	            lData = rs.getString(19);
	            sbInstruments.append(generator.writeValueOf("IntroducedBy", lData));
	            lData = rs.getString(20);
	            sbInstruments.append(generator.writeValueOf("AssignedTo", lData));
	            lData = rs.getString(21);
	            sbInstruments.append(generator.writeValueOf("WorkItemId", lData));
	            lData = rs.getString(22);
	            sbInstruments.append(generator.writeValueOf("QueueName", lData));
	            lData = rs.getString(23);
	            sbInstruments.append(generator.writeValueOf("AssignmentType", lData));
	            lData = rs.getString(24);
	            sbInstruments.append(generator.writeValueOf("ProcessInstanceState", lData));
	            lData = rs.getString(25);
	            sbInstruments.append(generator.writeValueOf("QueueType", lData));
	            lData = rs.getString(26);
	            sbInstruments.append(generator.writeValueOf("Status", lData));
	            lData = rs.getString(27);
	            sbInstruments.append(generator.writeValueOf("QueueId", lData));
	            lData = rs.getString(28);
	            sbInstruments.append(generator.writeValueOf("Turnaroundtime", lData));
                  lData = rs.getString(29);
                  sbInstruments.append(generator.writeValueOf("Referredby", lData));
                  lData = rs.getString(30);
                  sbInstruments.append(generator.writeValueOf("Referredto", lData));
            
	            sbInstruments.append("<Data>\n");

	            //Queue data columns start at column 54
	            for(int i = 0; i < colCount - 53; i++){
	              // This runs for columns 54 up to colCount, using each column label as the name.
	              // With 60 columns that is 60 - 53 = 7 entries. Columns 31 to 53 are not written.
	              sbInstruments.append("<QueueData>\n");
	              lData = rsmd.getColumnLabel((54 + i));
	              sbInstruments.append(generator.writeValueOf("Name", lData));
	              lData = rs.getString(54 + i);
	              sbInstruments.append(generator.writeValueOf("Value", lData));
	              sbInstruments.append("\n</QueueData>\n");
	            }//for end

	             sbInstruments.append("</Data>\n");
	             sbInstruments.append("</Instrument>\n");
	             rCounter++;
	          }

	          //Check whether more records exist
	          if(rs.next()){
	             // One more readable row bumps rCounter, but rCounter only feeds the empty check
	             // below and is never written to the output.
	             rCounter++;
	          }//end of if
	          if(rs != null) rs.close();
	        
	          // The Instruments wrapper is added only when at least one row was read.
	          if(rCounter > 0){
	            sbInstruments.insert(0,"<Instruments>\n");
	            sbInstruments.append("</Instruments>\n");
	          }//if Ends here
	          else{
	            mainCode = 18;
	            subCode = 0;
	            errMessage = WFSErrorMsg.getMessage(mainCode);
	            subErrMessage = WFSErrorMsg.getMessage(subCode);
	            exceptionType = "TEMPORARY";
	          }//end of else

	          // RetrievedCount comes from the procedure's status, not from the rows counted here.
	          // Count is written only when CountFlag is 'Y'.
	          sbInstruments.append(generator.writeValueOf("RetrievedCount", RetCount+""));
		      if(countFlag == 'Y')  {
		    	  sbInstruments.append(generator.writeValueOf("Count", iTCount+""));
		      }
	          instruments = sbInstruments.toString();
	          //Generate Required Output
	          if(mainCode == 0) {
	            // On success the buffer is replaced by the full response: header, MainCode 0, the
	            // items, then the closing tag.
	            sbInstruments = new StringBuffer(500);
            sbInstruments.append(generator.createOutputFile("WFFetchWorkItemsWithLock"));
	            sbInstruments.append("<Exception>\n<MainCode>0</MainCode>\n"+ "</Exception>\n");
	            sbInstruments.append(instruments);
	            sbInstruments.append(generator.closeOutputFile("WFFetchWorkItemsWithLock"));
	          }
	      }//end of try
	      //if any sql error(can be DB specific)
	      catch(SQLException e){
	          WFSUtil.printErr("", e);
	          mainCode = 15;
	          subCode = 801;
	          exceptionType = "FATAL";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          // Error code 0 with SQL state 08S01 gets the JTSSQLError message. Error code 0 with
	          // any other state leaves subErrMessage null.
	          if(e.getErrorCode()==0){
	            String sqlErrCode=e.getSQLState();
	            if(sqlErrCode.equalsIgnoreCase("08S01")){
	              s = new JTSSQLError(e.getSQLState());
	              subErrMessage = s.getMessage() + "(SQL State : "
	              +e.getSQLState()+")";
	            }
	          }
	          else{
	            subErrMessage = e.getMessage();
	          }
	      }//SQLLException end

	      //if wrong data type is retried.
	      catch(NumberFormatException e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 802;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//NumberFormatException Block ends

	      //if NULL values are returned.
	      catch(java.lang.NullPointerException e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 803;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//NullPointerException Block ends

	      //For WFS related Exceptions
	      catch(WFSException e){
	          WFSUtil.printErr("", e);
	          // The sub message is looked up again from the sub code, and the type is set to
	          // TEMPORARY whatever the thrown exception carried.
	          mainCode = e.getMainErrorCode();
	          subCode = e.getSubErrorCode();
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = WFSErrorMsg.getMessage(subCode);
	      }//WFSException end

	      //For JTS related Exceptions
	             catch(JTSException e){
               mainCode = 400;
               subCode = e.getErrorCode();
               exceptionType = "TEMPORARY";
               errMessage = WFSErrorMsg.getMessage(mainCode);
               subErrMessage = e.getMessage();
	      }//JTSException end

	        //For All other Exceptions
	          catch(Exception e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 804;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//Exception end

	      //For All other Errors
	          catch(Error e){
	          WFSUtil.printErr("", e);
	          mainCode = 400;
	          subCode = 804;
	          exceptionType = "TEMPORARY";
	          errMessage = WFSErrorMsg.getMessage(mainCode);
	          subErrMessage = e.toString();
	      }//Error end

	      finally{
	        try{
	          //Code to release the database specific and other resources.
	          if(cstmt!=null){
	            cstmt.close(); 
	            cstmt=null;
	          }
	        }//try end
	        catch(Exception e){
	        }//catch End
	      //Throws exception if exception generated.
	      if(mainCode != 0)
	                  throw new WFSException(mainCode, subCode, exceptionType, errMessage, subErrMessage);
	      }//finally ends here
	      // Reached only with mainCode 0, since the finally block throws otherwise.
	      return (sbInstruments.toString());
	  }//end of method


//***************************************************************************************************

}//end of class
