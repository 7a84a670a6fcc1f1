package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Server transactions on workitems: changing priority with lock release, and bulk locking through
 * a stored procedure.
 */
public class WMWorkitem extends NGOServerInterface {

  /*
   * <p>Changes the priority of the specified workitem and releases its lock.</p>
   */
  private String WFChangeWorkItemPriority(Connection con, XMLParser parser,
		  XMLGenerator gen) throws WFSException {
		int mainCode = 0, subCode = 0;
		String subject = null, descr = null, errType = "TEMPORARY", engine;
		StringBuffer outputXML = new StringBuffer();
		PreparedStatement pstmt = null;
		String queryString = null;
		boolean commit = false;
		ArrayList parameters = new ArrayList();
		ResultSet rs = null;
		try {
			String strUserName;
			int userId, procDefID = 0, actID = 0;
			String procInstID = "", actName = "", lockedTime = "", currentDateTime = "";
			int wrkItemID = 0, queueId = 0;
			engine = "";
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			boolean debugFlag = false;
			String debugFlagStr = parser.getValueOf("DebugFlag", "N", true);
			if (debugFlagStr.equalsIgnoreCase("Y")) {
				debugFlag = true;
			}
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if ((participant == null) || (participant.gettype() != 'U')) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			} else {
				userId = participant.getid();
				strUserName = participant.getname();
				procInstID = parser.getValueOf("ProcessInstanceId", "", false);
				wrkItemID = parser.getIntOf("WorkItemId", 0, false);
				// Non-admin users must pass a WMGetWorkItem check on the same workitem first.
				// Admin scope skips it and goes straight to the update.
				if (!participant.getscope().equalsIgnoreCase("ADMIN")) {
				StringBuilder wmGetWorkItemInputXml = new StringBuilder();
				wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><").append("WMGetWorkItem").append("_Input><");
				wmGetWorkItemInputXml.append("Option").append(">").append("WMGetWorkItem").append("</");
				wmGetWorkItemInputXml.append("Option").append(">");
				wmGetWorkItemInputXml.append("<").append("EngineName").append(">").append(engine).append("</");
				wmGetWorkItemInputXml.append("EngineName").append(">");
				wmGetWorkItemInputXml.append("<").append("SessionId").append(">").append(sessionID).append("</");
				wmGetWorkItemInputXml.append("SessionId").append(">");
				wmGetWorkItemInputXml.append("<").append("ProcessInstanceId").append(">").append(procInstID).append("</");
				wmGetWorkItemInputXml.append("ProcessInstanceId").append(">");
				wmGetWorkItemInputXml.append("<").append("WorkItemId").append(">").append(wrkItemID).append("</");
				wmGetWorkItemInputXml.append("WorkItemId").append(">");
				wmGetWorkItemInputXml.append("<").append("UtilityFlag").append(">").append("N").append("</");
				wmGetWorkItemInputXml.append("UtilityFlag").append(">");
				wmGetWorkItemInputXml.append("</").append("WMGetWorkItem").append("_Input>");
				XMLParser parser1 = new XMLParser();
				parser1.setInputXML(wmGetWorkItemInputXml.toString());
				try {
					Long startTime = System.currentTimeMillis();
					// The generated output replaces the input in parser1, so the MainCode read
					// next comes from WMGetWorkItem's reply.
					String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, parser1, gen);
					parser1.setInputXML(wmGetWorkItemOutputXml);
					Long endTime = System.currentTimeMillis();
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", startTime, endTime, 0,wmGetWorkItemInputXml.toString(), wmGetWorkItemOutputXml);
					wmGetWorkItemInputXml = null;
					mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
				} catch (WFSException wfs) {
					WFSUtil.printErr(engine, "[WMGetworkItem] : WFSException in WMGetworkItem");
					WFSUtil.printErr(engine, wfs);
					mainCode = wfs.getErrorCode();
						}
						// Any nonzero result from WMGetWorkItem, thrown or returned, is reported
						// as main code 400, with the original code kept as the sub code.
						if (mainCode != 0) {
						subCode = mainCode;
						mainCode = 400;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
						}
					}
				if (mainCode == 0) {
					// The method owns the transaction only if the caller had auto-commit on. The
					// commit flag records that, so the finally block rolls back only work this
					// method started.
					if (con.getAutoCommit()) {
						con.setAutoCommit(false);
						commit = true;
					}
					
					int priority = parser.getIntOf("Priority", 0, false);					
					
					queryString = "Update WFInstrumentTable Set PriorityLevel = ? where ProcessInstanceId = ? and workitemId = ?";					
					pstmt = con.prepareStatement(queryString);
					pstmt.setInt(1, priority);
					WFSUtil.DB_SetString(2, procInstID, pstmt, dbType);
					pstmt.setInt(3, wrkItemID);

					// This list only feeds jdbcExecuteUpdate for logging. The same list is reused
					// for the unlock update below.
					parameters.addAll(Arrays.asList(priority, procInstID, wrkItemID));
					int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userId,queryString, pstmt, parameters, debugFlag, engine);

					// A zero update count means no row matches this ProcessInstanceId and
					// WorkItemId. Main code 400 with sub code 6 then stops the commit at the final
					// check, so the finally block rolls back.
					if (res > 0) {
						pstmt = con.prepareStatement(
								"Select ProcessDefId, ActivityId, ActivityName, LockedTime, Q_QueueId, "
										+ WFSUtil.getDate(dbType)
										+ " from WFInstrumentTable  where ProcessInstanceId = ? and workitemId = ?");
						WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
						pstmt.setInt(2, wrkItemID);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if (rs != null) {
							if (rs.next()) {
								procDefID = rs.getInt(1);
								actID = rs.getInt(2);
								actName = rs.getString(3);
								lockedTime = rs.getString(4);
								queueId = rs.getInt(5);
								currentDateTime = rs.getString(6);
								rs.close();
								rs = null;
							}
						}
						String strPriority = null;
						// Maps the priority to a label used only in the audit log: 2 gives Medium,
						// 3 High and 4 Very High. Any other value, including 0 or 1, is logged as
						// Low.
						switch (priority)
						  {
						  case 2:
							  strPriority = "Medium";
							break;
						case 3:
							strPriority = "High";
							break;
						case 4:
							strPriority = "Very High";
							break;
						default:
							strPriority = "Low";
							break;
						  }
						WFSUtil.generateLog(engine, con, 13, procInstID,
								wrkItemID, procDefID, actID, actName, 0, userId, strUserName, 0, strPriority,
								 currentDateTime, "", "", "");
					} else {
						// workitem not found
						mainCode = 400;
						subCode = 6;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
						}					

					// A queueId of 0, which is also the value when the select found no row,
					// releases only the lock. Any other queue also clears Q_userid and
					// AssignedUser.
					if (queueId == 0) {
						queryString = "Update WFInstrumentTable set LockStatus = 'N', LockedbyName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ? and LockStatus = ?";
					} else {
						queryString = "Update WFInstrumentTable set Q_userid = 0, AssignedUser = null, LockStatus = 'N', LockedbyName = null, LockedTime = null where ProcessInstanceId = ? and WorkItemId = ? and LockStatus = ?";
					}
					pstmt = con.prepareStatement(queryString);
					WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
					pstmt.setInt(2, wrkItemID);
					// Matching only rows with LockStatus 'Y' means an unlocked workitem updates
					// nothing, and no unlock log entry is written.
					WFSUtil.DB_SetString(3, "Y", pstmt, dbType);

					parameters.addAll(Arrays.asList(procInstID, wrkItemID, "Y"));
					res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userId, queryString, pstmt, parameters,
							debugFlag, engine);

					if (res > 0) {
						// Log entry 8 carries the lockedTime read before the lock was cleared.
						WFSUtil.generateLog(engine, con, 8, procInstID, wrkItemID,
								procDefID, actID, actName, 0, userId, strUserName, 0, null, currentDateTime, null,
								lockedTime, null);
					}
				}
			}

			// Commits only when this method turned auto-commit off. Resetting commit to false
			// keeps the finally block from rolling back committed work.
			if (mainCode == 0) {
				if (commit) {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
						commit = false;
					}
				}
				// create output XML
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFChangeWorkItemPriority"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFChangeWorkItemPriority"));
			}
		}

		catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// With error code 0, a description is set only for SQL state 08S01. Otherwise descr
			// stays null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally {
			try {
				// The commit flag is still true here only on an error path, so this undoes both
				// updates.
				if (commit) {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				}
			} catch (Exception ex) {
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
			}
			if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch (SQLException sqle)
				{
				}
			}

			// if there are errors , process it
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}
  /*
   * <p>Bulk locks the given workitems of a queue through a stored procedure.</p> <P>Input : (1)
   * ProcessInstanceIdList,WorkitemIdList</P> <P>Output : (1) when BatchComplete is N, the process
   * instances that could not be locked, with the reason for each.</P>
   */
  public String WFBulkLockWorkitem(Connection con, XMLParser parser, XMLGenerator gen)
      throws JTSException, WFSException
  {
    int subCode = 0;
    int mainCode = 0;
    String descr = null, subject = null;
    StringBuffer outputXML = null;
    String errType = "TEMPORARY";
    String engine = "";
    CallableStatement cstmt = null;
    String option = null;
    int noOfFailedRecord = 0;
    String strFailedProcessInstances = null; 
    String strFailedWISubCodes = null; 
    try
    {
      option = parser.getValueOf("Option", "", false);
      int sessionID = parser.getIntOf("SessionId", 0, false);
      engine = parser.getValueOf("EngineName");
      int dbType = ServerProperty.getReference().getDBType(engine);
      int queueid = parser.getIntOf("QueueId", 0, false);
      // Defaults to the server batch size, and this value also has to match the tag count checked
      // below.
      int noOfRecordToLock = parser.getIntOf("NoOfRecordsToLock",
          ServerProperty.getReference().getBatchSize(), true);
      String strBatchComplete = parser.getValueOf("BatchComplete", "Y", true);
      
      int NoOfProcessInstanceId = parser.getNoOfFields("ProcessInstanceId");
      
      
      WFConfigurationLocator configLocator = WFConfigurationLocator.getSharedInstance();
      String strConfigFileName = configLocator.getPath("Omniflow_Config_Location") + "WFSConfig"
          + File.separator + "WFAppContext.xml";
      
      // Passed to the procedure as "Y" or "N".
      boolean isHistoryNew = CachedObjectCollection.getReference().isHistoryNew(con, engine);
      String strHistoryNew;
      if (isHistoryNew)
      {
        strHistoryNew = "Y";
      }
      else
      {
        strHistoryNew = "N";
      }
      
      XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));      
      // Falls back to 50 when WFAppContext.xml has no MaxProcessInstanceCount.
      int maxNoOfRecord = parserTemp.getIntOf("MaxProcessInstanceCount", 50, true);
      
      StringBuffer sbProcessInstanceIdList = new StringBuffer();
      StringBuffer sbWorkitemList = new StringBuffer();
      StringBuffer sbFailedProccessInstances = new StringBuffer();
	
  	int startIndex = 0 ;
	int startIndex1 =0;
  	int startIndex2 =0;
    int endIndex = 0;
    int endIndex1 = 0;
    int endIndex2 = 0; 
	  String pInstId = "";
	  String wItemId = "";
      // Checks run in a fixed order: a positive queue id, then the configured maximum, then
      // agreement between NoOfRecordsToLock and the number of ProcessInstanceId tags.
      if(queueid <= 0)
      {
        mainCode = 400;
        subCode = 983;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }
      else if(noOfRecordToLock > maxNoOfRecord)
      {
        mainCode = 400;
        subCode = 984;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";        
      }      
      else if(noOfRecordToLock != NoOfProcessInstanceId)
      {
        mainCode = 400;
        subCode = 986;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";        
      }
      else
      {
    	  // Each ProcessInstance block is searched from the end of the previous one, so entries
    	  // are read in document order. Both lists are comma-terminated. For example, two blocks
    	  // give "P1,P2," and "10,11,".
    	  for(int i=0;i<noOfRecordToLock;i++)
    	  {
    		startIndex = parser.getStartIndex("ProcessInstance", endIndex, 0);				
		    endIndex = parser.getEndIndex("ProcessInstance", startIndex, 0);				
			  pInstId = parser.getValueOf("ProcessInstanceId", startIndex, endIndex).trim();
			  wItemId = parser.getValueOf("WorkItemId", startIndex, endIndex).trim();
			  sbProcessInstanceIdList.append(pInstId+",");
			  sbWorkitemList.append(wItemId+",");
    	  }
    	  
        // Only dbType 1 or 2 prepares the call. For any other value cstmt stays null, execute
        // throws NullPointerException, and the reply carries sub code 803.
        if (dbType == 1 || dbType == 2)
        {
          cstmt = con.prepareCall("{call WFBulkLockWorkitem(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
          cstmt.setInt(1, sessionID);
          cstmt.setInt(2, queueid);
          cstmt.setInt(3, noOfRecordToLock);
          cstmt.setString(4, strBatchComplete);
          cstmt.setString(5, strHistoryNew);
          cstmt.setString(6, sbProcessInstanceIdList.toString());
          cstmt.setString(7, sbWorkitemList.toString());
          // The outputs are: main code, sub code, failed record count, failed process instance
          // ids, and failed sub codes.
          cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(9, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(10, java.sql.Types.INTEGER);
          cstmt.registerOutParameter(11, java.sql.Types.NVARCHAR);
          cstmt.registerOutParameter(12, java.sql.Types.NVARCHAR);
        }


        cstmt.execute();

        if (dbType == 1 || dbType == 2)
        {
          mainCode = cstmt.getInt(8);
          subCode = cstmt.getInt(9);
          noOfFailedRecord = cstmt.getInt(10);
          strFailedProcessInstances = cstmt.getString(11);
        }

        // A nonzero procedure code is thrown here, caught by the WFSException handler below, and
        // returned as an error XML string, not propagated.
        if (mainCode != 0)
        {
          throw new WFSException(mainCode, subCode, "TEMPORARY",
              WFSErrorMsg.getMessage(mainCode), WFSErrorMsg.getMessage(subCode));
        }
        else
        {
          outputXML = new StringBuffer(50);
          if (strBatchComplete.equalsIgnoreCase("N"))
          {
        	  startIndex1 = 0;
        	  startIndex2=0;
        	  strFailedWISubCodes = cstmt.getString(12);        		  
			
			// Walks the two comma-terminated outputs in step, noOfFailedRecord times. For example,
			// "P1,P2," with "12,15," and a count of 2 pairs P1 with 12 and P2 with 15. Each sub
			// code is turned into its message text.
			while (noOfFailedRecord>0) {
				
				endIndex1 = strFailedProcessInstances.indexOf(",",startIndex1);
				endIndex2 = strFailedWISubCodes.indexOf(",",startIndex2);
				sbFailedProccessInstances.append("<ProcessInstanceId>"+strFailedProcessInstances.substring(startIndex1,endIndex1)+"</ProcessInstanceId>\n");
				sbFailedProccessInstances.append("<Description>"+WFSErrorMsg.getMessage(Integer.parseInt(strFailedWISubCodes.substring(startIndex2,endIndex2)))+"</Description>\n");
				
				startIndex1 = endIndex1 + 1;
				startIndex2 = endIndex2 + 1;				
			noOfFailedRecord--;		
			}
          }
          
          
          // The FailedProcessInstances element is written only when BatchComplete is N. Otherwise
          // the reply carries just main code 0.
          if (strBatchComplete.equalsIgnoreCase("N"))
          {
            
          outputXML.append(gen.createOutputFile("WFBulkLockWorkitem"));
          outputXML.append("<Exception>\n");
          outputXML.append("<MainCode>0</MainCode>\n");
          outputXML.append("</Exception>\n");
          
          outputXML.append("<FailedProcessInstances>\n"+sbFailedProccessInstances+"</FailedProcessInstances>\n");
          
          outputXML.append(gen.closeOutputFile("WFBulkLockWorkitem"));            
          }
          else 
          {
            outputXML.append(gen.createOutputFile("WFBulkLockWorkitem"));
            outputXML.append("<Exception>\n");
            outputXML.append("<MainCode>0</MainCode>\n");
            outputXML.append("</Exception>\n");
          outputXML.append(gen.closeOutputFile("WFBulkLockWorkitem"));            
          }
        }
      }
    }
    catch (SQLException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 15;
      subCode = 801;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "FATAL";
      if (e.getErrorCode() == 0)
      {
        if (e.getSQLState().equalsIgnoreCase("08S01"))
        {
          descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : "
              + e.getSQLState() + ")";
        }
      }
      else
      {
        descr = e.getMessage();
      }
    }
    catch (NullPointerException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 400;
      subCode = 803;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    catch (WFSException e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = e.getMainErrorCode();
      subCode = e.getSubErrorCode();
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = WFSErrorMsg.getMessage(subCode);
    }
    catch (Exception e)
    {
      WFSUtil.printErr(engine, "", e);
      mainCode = 400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }
    finally
    {
      try
      {
        if (cstmt != null)
        {
          cstmt.close();
          cstmt = null;
        }
      }
      catch (Exception e)
      {
      }
      // Returning from finally means every error reaches the caller as a generalError XML string.
      // This method never throws to the caller.
      if (mainCode != 0)
      {
          String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode,errType, subject, descr);
          return errorString;
      }
    }

    // return success
    return outputXML.toString();

  }  
  
}
