package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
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

public class WMProcessDefinition extends NGOServerInterface
{
 /**
  * Sets the turnaround duration of a process and of each listed activity in one transaction. Each
  * duration lives in WFDurationTable, and ProcessDefTable or ActivityTable holds its DurationId.
  * On any failure the finally block rolls back and throws a WFSException built from mainCode and
  * subCode.
  */
 public String WMSetTurnAroundTime(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
    {
        StringBuffer outputXML = null;
        PreparedStatement pStmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        WFSException wErr = null;
        int mainCode = 0;
        int subCode = 0;
        String description = null;
        String additionalinfo = null;
        String errorType = "TEMPORARY";
        try{
        String cabinetName = null;
        int sessionID = parser.getIntOf ("SessionId" , 0 , false );
        int processDefID = parser.getIntOf ("ProcessDefinitionID" ,0 , false );
        String turnAroundXML = parser.getValueOf ("ProcessTurnAround");
        WFParticipant user = null;
        WFDuration turn = null;

        user = WFSUtil.WFCheckSession (con , sessionID);
        cabinetName = parser.getValueOf("EngineName", "", false);
        String processTATCalFlag = parser.getValueOf("ProcessTATCalFlag", "N", true);
        int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));
 		boolean isAdminLogWriten = false;
        StringBuffer failedList = new StringBuffer(100);
		// last duration id used; shared by the process and the activity entries
		int maxDurationId = 0;

        if(user != null)
        {          
			// Manual commit makes every duration insert, id link and admin log below succeed or
			// fail together. The finally block rolls back whenever this mode is still on.
			if(con.getAutoCommit())
				con.setAutoCommit(false);
			stmt = con.createStatement();
			String sqlQuery = "";
			String processName = null;
			int processTAT = 0;

			sqlQuery = " Select ProcessName , ProcessTurnAroundTime from ProcessDefTable " + WFSUtil.getTableLockHintStr(dbType) +
						" where ProcessDefId = " + processDefID + WFSUtil.getQueryLockHintStr(dbType) ;
			rs = stmt.executeQuery(sqlQuery);
			if(rs.next())
			{
				processName = rs.getString("ProcessName").trim();
				processTAT = rs.getInt("ProcessTurnAroundTime");
			}
			else
				throw (new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2)));
			rs.close();
			if(stmt != null)
			{
				stmt.close();
				stmt = null;
			}
            // logical rights check
			StringBuffer locParser = new StringBuffer(parser.toString());
    		StringBuffer locInputXml = new StringBuffer(100);
			locInputXml.append(new StringBuffer().append("<ProcessName>").append(processName.trim()).append("</ProcessName>").toString());
			boolean bRet = WFSUtil.checkRights(con,'P',processName,parser,gen,null,"010100");
			// Puts back the request text copied before checkRights, so the ActivityInfo reads
			// below work on the original input whatever checkRights did with the parser.
			parser.setInputXML(locParser.toString());
			if(!bRet)
			{
				// A rights failure skips all updates; the finally block then throws error 830.
				mainCode = 830;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
			}
            if(mainCode == 0)
            {
    			// An empty ProcessTurnAround leaves the process duration untouched, but the
    			// activity entries are still processed.
    			if(!turnAroundXML.equals(""))
				{	// process turn around time
					turn = new WFDuration(turnAroundXML);
					// ProcessTurnAroundTime holds the DurationId of the process entry; 0 means
					// none has been linked yet.
					if(processTAT != 0) 
					{
						pStmt = con.prepareStatement(
							"Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? , WFMinutes = ? , WFSeconds = ? where " +
							"processdefid = ? and durationid = ?");
		                WFSUtil.DB_SetString(1,turn.getYears(),pStmt,dbType);   
		                WFSUtil.DB_SetString(2,turn.getMonths(),pStmt,dbType);   
		                WFSUtil.DB_SetString(3,turn.getDays(),pStmt,dbType);   
		                WFSUtil.DB_SetString(4,turn.getHours(),pStmt,dbType);   
		                WFSUtil.DB_SetString(5,turn.getMinutes(),pStmt,dbType);   
		                WFSUtil.DB_SetString(6,turn.getSeconds(),pStmt,dbType);
						pStmt.setInt(7, processDefID);
						pStmt.setInt(8, processTAT);
						pStmt.executeUpdate();
						pStmt.close();
					}
					else
					{ // no duration entry for the process yet, insert a new one
						// The new id is the current maximum plus one. For example, a maximum of 4
						// gives 5.
						maxDurationId = getMaxDurationId(con, processDefID,dbType);
						maxDurationId++;
						pStmt = con.prepareStatement(" Insert Into WFDurationTable(ProcessDefId, " +
								"DurationId, WFYears, WFMonths, WFDays, WFHours, WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ");							
						pStmt.setInt(1, processDefID);
						pStmt.setInt(2, maxDurationId);
		                WFSUtil.DB_SetString(3,turn.getYears(),pStmt,dbType);   
		                WFSUtil.DB_SetString(4,turn.getMonths(),pStmt,dbType);   
		                WFSUtil.DB_SetString(5,turn.getDays(),pStmt,dbType);   
		                WFSUtil.DB_SetString(6,turn.getHours(),pStmt,dbType);   
		                WFSUtil.DB_SetString(7,turn.getMinutes(),pStmt,dbType);   
		                WFSUtil.DB_SetString(8,turn.getSeconds(),pStmt,dbType);
						int updated = pStmt.executeUpdate();
						pStmt.close();
						if(updated <= 0)
							throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
					}
					// The link column is set only when a new entry was inserted. That gives three
					// placeholders in that case and two otherwise, which is why the indices below
					// differ.
					String sQuery = "Update ProcessDefTable  Set tatCalFlag = ?" +
							((processTAT == 0) ? ", ProcessTurnAroundTime = ? " : "" ) +
							", lastModifiedOn = " + WFSUtil.getDate(dbType) + 
							" where ProcessDefId = ?";
					pStmt = con.prepareStatement(sQuery);

					WFSUtil.DB_SetString(1,processTATCalFlag,pStmt,dbType);
					if(processTAT == 0)
					{ // the process had no duration entry, so ProcessTurnAroundTime must point to the new one
						pStmt.setInt(2, maxDurationId);
						pStmt.setInt(3, processDefID);
					}
					else
						pStmt.setInt(2, processDefID);
					int updated = pStmt.executeUpdate();
					pStmt.close();
					if(updated == 0)
						throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
					locInputXml.append(new StringBuffer().append("<ProcessTATime>").append(turn).append("</ProcessTATime>").toString());
					locInputXml.append(new StringBuffer().append("<ProcessTATCalFlag>").append(processTATCalFlag).append("</ProcessTATCalFlag>").toString());
					WFSUtil.genAdminLog(cabinetName,con,68,processDefID,0,null,user.getid(),user.getname(),0,locInputXml.toString(),null,null);
					isAdminLogWriten = true;
                }

            	int certificate = 0;
	            int activityID;
				int countNo = parser.getNoOfFields("ActivityInfo");
                int startIndex = 0;
                int endIndex = 0;
                String activityTATCalFlag = "";
                String sQueryString = "";
				String activityName = "";
				int totalRows = 0;
	            int activityTAT = 0;
				StringBuffer locOutPutXml = new StringBuffer(100);
				locOutPutXml.append(new StringBuffer().append("<ProcessName>").append(processName.trim()).append("</ProcessName>").toString());
            	failedList.append("<FailedList>");
				while(countNo-- > 0)
				{
	               		// Each search starts at the previous block's end, so the ActivityInfo
	               		// blocks are read in order, one per pass.
	               		startIndex = parser.getStartIndex("ActivityInfo",endIndex,0);
	        			endIndex = parser.getEndIndex("ActivityInfo",startIndex,0);
	                    // A non-numeric Id throws NumberFormatException, reported as 400/802, and
	                    // the whole call is rolled back.
	                    activityID = Integer.parseInt(parser.getValueOf("Id",startIndex,endIndex));
	    			    activityTATCalFlag = parser.getValueOf("ActivityTATCalFlag",startIndex,endIndex).trim();
						activityTATCalFlag = ((activityTATCalFlag.equals("")) ? "N" : activityTATCalFlag);
		                activityName = "";
	    			    String activityTurnAroundXML = parser.getValueOf("TurnAround",startIndex,endIndex);
						turn = new WFDuration(activityTurnAroundXML);

						// get activityTAT (activityTurnAround)
						stmt = con.createStatement();
						sQueryString = " Select ActivityName , ActivityTurnAroundTime from activitytable " + 
							WFSUtil.getTableLockHintStr(dbType) + 
							" where ActivityId = " + activityID + 
							" and ProcessDefId = " + processDefID + WFSUtil.getQueryLockHintStr(dbType);
						rs = stmt.executeQuery(sQueryString);
						if(rs.next())
						{
							activityName = rs.getString("ActivityName").trim();
							activityTAT = rs.getInt("ActivityTurnAroundTime");
							if(rs.wasNull())
								activityTAT = -1; // a null ActivityTurnAroundTime is treated like a missing duration entry
						}
						else
						{
							// An activity that is not in the process aborts the whole call,
							// including activities already handled.
							throw (new WFSException(400, 3, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(3)));
						}
						if(rs != null)
						rs.close();
                        stmt.close();
           			
						// Both 0 and the -1 null marker mean no duration entry is linked to the
						// activity.
						if(activityTAT != 0 && activityTAT != -1 )
						{ // activityTurnAroundTime is present in activitytable
							// update the existing duration entry of the activity in WFDurationTable
							pStmt = con.prepareStatement(" Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , " +
								"WFHours = ? , WFMinutes = ? , WFSeconds = ? where durationid = ? and processdefid = ? ");
	                        WFSUtil.DB_SetString(1,turn.getYears(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(2,turn.getMonths(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(3,turn.getDays(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(4,turn.getHours(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(5,turn.getMinutes(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(6,turn.getSeconds(),pStmt,dbType);
							pStmt.setInt(7, activityTAT);
							pStmt.setInt(8, processDefID);
						    totalRows = pStmt.executeUpdate();
							pStmt.close();
							// An update that matches no row only adds the Id to FailedList; the
							// call goes on and still commits.
							if(totalRows <= 0)
								failedList.append(gen.writeValueOf("Id",String.valueOf(activityID)));
                          }
						else
						{ // activityTurnAroundTime is null or 0 in activitytable, insert a new duration entry with the next duration id
							// If the process already had a duration id, the maximum is re-read
							// each time. Otherwise the counter left by the process insert or an
							// earlier pass is advanced.
							if(processTAT != 0) 
								maxDurationId = getMaxDurationId (con , processDefID,dbType);
							maxDurationId++;
							pStmt = con.prepareStatement(" Insert Into WFDurationTable(ProcessDefId, DurationId, WFYears, WFMonths, WFDays, WFHours, " +
										"WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ");
							pStmt.setInt(1, processDefID);
							pStmt.setInt(2, maxDurationId);
	                        WFSUtil.DB_SetString(3,turn.getYears(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(4,turn.getMonths(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(5,turn.getDays(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(6,turn.getHours(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(7,turn.getMinutes(),pStmt,dbType);   
	                        WFSUtil.DB_SetString(8,turn.getSeconds(),pStmt,dbType);
							totalRows = pStmt.executeUpdate();
							pStmt.close();
							// A failed insert aborts the call, unlike the failed update above.
							if(!(totalRows>0))
								throw (new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2), WFSErrorMsg.getMessage(0)));
						}
							// colIdx follows the placeholder count, which depends on whether
							// ActivityTurnAroundTime is part of the SET list.
							int colIdx = 0;
							pStmt = con.prepareStatement(" Update ActivityTable  Set " + 
								((activityTAT != 0 && activityTAT != -1) ? "" : "ActivityTurnAroundTime = ?," ) +
								" tatCalFlag = ? where ProcessDefId = ? and ActivityId = ?");
							if(activityTAT == 0 || activityTAT == -1)
							{
								colIdx++;
								pStmt.setInt(colIdx, maxDurationId);
							}
							colIdx++;
							WFSUtil.DB_SetString(colIdx,activityTATCalFlag,pStmt,dbType);
							colIdx++;
							pStmt.setInt(colIdx, processDefID);
							colIdx++;
							pStmt.setInt(colIdx, activityID);
							totalRows = pStmt.executeUpdate();
							pStmt.close();
                        if(totalRows >= 0)
						{
							// The ActivityList tag is opened only for the first logged activity;
							// certificate also decides below whether it is closed and logged.
							if(certificate++ == 0)
								locOutPutXml.append("<ActivityList>");
							locOutPutXml.append("<ActivityInfo>");
							locOutPutXml.append(new StringBuffer().append("<ActivityId>").append(activityID).append("</ActivityId>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityName>").append(activityName).append("</ActivityName>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityTATime>").append(turn).append("</ActivityTATime>").toString());
							locOutPutXml.append(new StringBuffer().append("<ActivityTATCalFlag>").append(activityTATCalFlag).append("</ActivityTATCalFlag>").toString());
			                locOutPutXml.append("</ActivityInfo>");
	                    }
				}
				// The activity log is written only when at least one activity was logged.
				// lastModifiedOn is updated here only if the process part has not done so already.
				if(certificate > 0)
				{
					locOutPutXml.append("</ActivityList>");
	    			// admin log
					WFSUtil.genAdminLog(cabinetName,con,69,processDefID,0,null,user.getid(),user.getname(),0,locOutPutXml.toString(),null,null);
					if(!isAdminLogWriten)
					{
						pStmt = con.prepareStatement("Update ProcessDefTable Set lastModifiedOn = " + WFSUtil.getDate(dbType) + " Where processDefId = ?");
						pStmt.setInt(1, processDefID);
						pStmt.executeUpdate();
						pStmt.close();
						isAdminLogWriten = true;
					}
                }
            	failedList.append("</FailedList>");
            	// Returning to auto-commit after the commit keeps the finally block from rolling
            	// back work that is already committed.
            	if(!con.getAutoCommit())
				{
					con.commit();
					con.setAutoCommit(true);
				}
	        	if(isAdminLogWriten)
	    			CachedObjectCollection.getReference().getCacheObject(con,cabinetName,processDefID,"com.garlevel.omni.jts.cache.WFDurationCache","").setExpired (true); // for cache
              	}
        }
        else
        {
        	mainCode = 11;
			subCode = 0;
			description = WFSErrorMsg.getMessage(mainCode) ;
			additionalinfo = WFSErrorMsg.getMessage(subCode);
			errorType = "TEMPORARY";
        }
        if(mainCode == 0)
        {
        	// The reply carries MainCode 0 plus FailedList, the Ids of activities whose existing
        	// duration row was not updated.
        	outputXML = new StringBuffer(500);
			outputXML.append(gen.createOutputFile("WMSetTurnAroundTime"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(failedList);
			outputXML.append(gen.closeOutputFile("WMSetTurnAroundTime"));
        }
        }
        catch(SQLException e)
        {
			WFSUtil.printErr("",e);
            mainCode = 15;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode) ;
			errorType = "FATAL";
			// A zero vendor code leaves only the SQL state to go on. State 08S01 is the standard
			// communication-failure state and is reported through JTSSQLError.
			if(e.getErrorCode()==0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					additionalinfo = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : "+e.getSQLState()+")" ;
				else
					additionalinfo = e.getMessage();
			}
        }
		catch(NumberFormatException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			additionalinfo = e.toString();
		}
		catch(NullPointerException e)
        {
				WFSUtil.printErr("",e);
				mainCode = 400;
				subCode = 803;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				additionalinfo = e.toString();
		}
        catch(WFSException e)
        {
            WFSUtil.printErr("",e);
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            description = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            additionalinfo = e.toString();
        }
		catch(JTSException jtsEx)
        {
            WFSUtil.printErr("",jtsEx);
            mainCode = 400;
            subCode = jtsEx.getErrorCode();
            description = WFSErrorMsg.getMessage(mainCode);
            errorType = "TEMPORARY";
            additionalinfo = jtsEx.getMessage();
        }

		catch(Exception e)
        {
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			additionalinfo = e.toString();
        }
		catch(Error err)
			{
				WFSUtil.printErr("",err);
				mainCode = 400;
				subCode = 804;
				description = WFSErrorMsg.getMessage(mainCode);
				errorType = "TEMPORARY";
				additionalinfo = err.toString();
			}
        finally
		{
		   try
		   {
				// The connection is still in manual-commit mode only if the commit above was never
				// reached, so any partial writes are undone here.
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
		   }
		   catch(Exception ex)
		   {
		   }
		   try
		   {
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
		   }
		   catch(Exception ex)
		   {
		   }
		   // Every caught error leaves the method as a WFSException thrown from here, so the
		   // return below runs only on success, when outputXML has been built.
		   if(mainCode != 0)
            {
                wErr = new WFSException(mainCode ,subCode ,errorType ,description ,additionalinfo);
                throw wErr;
            }
		}    
     return (outputXML.toString());
    }
}
