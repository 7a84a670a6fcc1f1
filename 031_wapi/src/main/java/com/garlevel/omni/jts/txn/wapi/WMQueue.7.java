package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Request handlers for queue operations. Each method either returns an XML response string or
 * throws a WFSException, built in its finally block from the codes set by the branches and catch
 * blocks.
 */
public class WMQueue extends NGOServerInterface
{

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
        String comment = null;
        String details = null;

        String varType = "TEMPORARY";

        try
        {

            int userDBId = parser.getIntOf("SessionId", 0, false);
            int prefUserId = parser.getIntOf("UserId", 0, false);
            StringBuffer sqlGetQueues = null;

            StringBuffer queueList = new StringBuffer(100);
            boolean accessFlag = false;

            int userId = 0;
            char userType = 0;
            WFParticipant part = WFSUtil.WFCheckSession(con, userDBId);
            if (part != null && part.gettype() == 85)
            {
                userId = part.getid();
                userType = part.gettype();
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

                String sQueueId = "";
                while(rsQueue.next())
                {
                    sQueueId= String.valueOf(rsQueue.getInt(1));

                    finalQueueIdList += sQueueId;
                    finalQueueIdList += JTSConstant.Char255;

                    sQueueId =String.valueOf(rsQueue.getString(2));
                    finalQueueIdList += sQueueId;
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


                String tmpqidlist = null;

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
                    tmpqidlist =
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
                            tmpqidlist.substring(tmpqidlist.indexOf(JTSConstant.Char255) + 1),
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
									queueList.append(generator.writeValueOf("QueueId",tmpqidlist.substring(0,tmpqidlist.indexOf(JTSConstant.Char255))));
			 queueList.append(generator.writeValueOf("QueueName",tmpqidlist.substring(tmpqidlist.indexOf(JTSConstant.Char255) + 1)));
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
                    comment = WFSErrorMsg.getMessage(mainCode);
                    details = WFSErrorMsg.getMessage(subCode);
                    varType = "TEMPORARY";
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
                comment = WFSErrorMsg.getMessage(mainCode);
                details = WFSErrorMsg.getMessage(subCode);
                varType = "TEMPORARY";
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
            comment = WFSErrorMsg.getMessage(mainCode);
            varType = "FATAL";
            // details is filled only when the vendor error code is 0; otherwise it stays null.
            // State 08S01 gets the JTSSQLError message with the state appended.
            if(sqle.getErrorCode() == 0) {
            	if(sqle.getSQLState().equalsIgnoreCase("08S01"))
            		details= new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
            	else
            		details = sqle.getMessage();
            }
        }
        catch (java.lang.NumberFormatException nfe)
        {
            WFSUtil.printErr("", nfe);
            mainCode = 400;
            subCode = 802;
            comment = WFSErrorMsg.getMessage(mainCode);
            varType = "TEMPORARY";
            details = nfe.toString();
        }
        catch (java.lang.NullPointerException npe)
        {
            WFSUtil.printErr("", npe);
            mainCode = 400;
            subCode = 803;
            comment = WFSErrorMsg.getMessage(mainCode);
            varType = "TEMPORARY";
            details = npe.toString();
        }
        catch (JTSException jtsExcp)
        {
            WFSUtil.printErr("", jtsExcp);
            mainCode = 400;
            subCode = jtsExcp.getErrorCode();
            comment = WFSErrorMsg.getMessage(mainCode);
            varType = "TEMPORARY";
            details = jtsExcp.getMessage();
        }
        catch (Exception exp)
        {
            WFSUtil.printErr("", exp);
            mainCode = 400;
            subCode = 804;
            comment = WFSErrorMsg.getMessage(mainCode);
            varType = "TEMPORARY";
            details = exp.toString();
        }
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode = 400;
			subCode = 804;
			comment = WFSErrorMsg.getMessage(mainCode);
			varType = "TEMPORARY";
			details = err.toString();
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
            catch (Exception fnf)
            {}

            // Thrown only after the result set and statement are closed. The return below runs
            // only when mainCode is 0, which is the only case where outputXML was built.
            if (mainCode != 0)
                throw new WFSException(mainCode, subCode, varType, comment, details);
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
        String comment = null;
        String details = null;

        String varType = "TEMPORARY";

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
            WFParticipant part = WFSUtil.WFCheckSession(con, userDBId);
            if (part != null && part.gettype() == 85)
            {
				userIdx = part.getid();
				userName = part.getname();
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
									}catch(SQLException sq){}
									try{
									pstmtGetQueue =
										con.prepareStatement
											 (
											  "Drop view "+
											  "WFSearchview_"+queueId
											);
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									 }catch(SQLException sq){}
									 try{
									pstmtGetQueue =
										con.prepareStatement
											 (
											  "Drop view "+
											  "WFWorkinProcessView_"+queueId
											);
									 pstmtGetQueue.executeUpdate();
									pstmtGetQueue.close();
									}catch(SQLException sq){}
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
                comment = WFSErrorMsg.getMessage(mainCode);
                details = WFSErrorMsg.getMessage(subCode);
                varType = "TEMPORARY";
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
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "FATAL";
				if(sqle.getErrorCode() == 0) {
					if(sqle.getSQLState().equalsIgnoreCase("08S01"))
						details= new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
					else
						details = sqle.getMessage();
				}
			}
			catch (java.lang.NumberFormatException nfe)
			{
				WFSUtil.printErr("", nfe);
				mainCode = 400;
				subCode = 802;
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "TEMPORARY";
				details = nfe.toString();
			}
			catch (java.lang.NullPointerException npe)
			{
				WFSUtil.printErr("", npe);
				mainCode = 400;
				subCode = 803;
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "TEMPORARY";
				details = npe.toString();
			}
			catch (JTSException jtsExcp)
			{
				WFSUtil.printErr("", jtsExcp);
				mainCode = 400;
				subCode = jtsExcp.getErrorCode();
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "TEMPORARY";
				details = jtsExcp.getMessage();
			}
			catch (Exception exp)
			{
				WFSUtil.printErr("", exp);
				mainCode = 400;
				subCode = 804;
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "TEMPORARY";
				details = exp.toString();
			}
			catch (Error err)
			{
				WFSUtil.printErr("", err);
				mainCode = 400;
				subCode = 804;
				comment = WFSErrorMsg.getMessage(mainCode);
				varType = "TEMPORARY";
				details = err.toString();
			}
			finally
			{
				try{
					// Reached with auto-commit still off only when the commit was skipped by an
					// exception. That rolls back every queue's changes.
					if (con!=null && !con.getAutoCommit()) { con.rollback(); con.setAutoCommit(true); }
					if (pstmtGetQueue!=null) { pstmtGetQueue.close(); pstmtGetQueue=null; }
				} catch(Exception e){ }

				if (mainCode != 0) throw new WFSException(mainCode, subCode, varType, comment, details);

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
}
