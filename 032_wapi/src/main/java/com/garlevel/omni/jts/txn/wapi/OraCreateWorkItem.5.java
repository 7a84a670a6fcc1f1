package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFMailTemplateUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OraCreateWorkItem extends NGOServerInterface {
    /**
     * Sets ValidTill on the row of this instance at the given activity and returns the number of
     * rows updated. Any exception is swallowed here, so a failure shows up only as a return value
     * of 0.
     */
    private int upDateWI( Connection con, int targetActivity, Date expiry, String pInstId, int dbType, XMLParser parser ) throws SQLException {
        PreparedStatement pstmt = null;
        int res = 0;
        try {
            pstmt = con.prepareStatement( "Update WFInstrumentTable set ValidTill = ? where ProcessInstanceId = ? and ActivityID = ?" );
            pstmt.setTimestamp( 1, new Timestamp( expiry.getTime() ) );
            WFSUtil.DB_SetString( 2, pInstId, pstmt, dbType );
            pstmt.setInt( 3, targetActivity );
            res = pstmt.executeUpdate();
            pstmt.close();
        } catch ( Exception e ) {}
        finally {
            try {
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch ( Exception e ) {}
        }
        return res;
    }

    /**
     * Completes the parent workitem, which must still be in routing status R, and moves it to the
     * target activity. With deleteOnCollectFlag its unlocked children are deleted; otherwise they
     * are only marked with CollectFlag 'X'. Throws a JTSException with code 6 when the parent row
     * is not updated, and 803 on any other error.
     */
    private void collect( Connection con, int targetActivity, String pInstId, int parentWI, String targetActName, boolean adhoc, String engine, int procDefId, int wrkItemId, boolean deleteOnCollectFlag, XMLParser parser,boolean debug, int sessionId, int userId ) throws SQLException, JTSException {
        Statement stmt = null;
        PreparedStatement pstmt = null;
        StringBuffer strBuff = new StringBuffer( 100 );
        int error = 0;
        String errorMsg = "";
        String queryStr = null;
        int dbType = 0;
        ArrayList parameters = new ArrayList();
        try {

            dbType = ServerProperty.getReference().getDBType( engine );
            stmt = con.createStatement();
            ArrayList arryItems = new ArrayList();
            ArrayList queryArr = new ArrayList();
            int cnt = 0;
            // The unlocked children in routing status R are read before the batch runs. collectAll
            // uses these ids to remove their own descendants first.
            if ( deleteOnCollectFlag ) {
                queryStr = "Select WorkitemId from WFInstrumentTable where ProcessInstanceId = ? and ParentworkitemId = ? and RoutingStatus = ? and LockStatus = ?";

                pstmt = con.prepareStatement( queryStr );
                WFSUtil.DB_SetString( 1, pInstId, pstmt, dbType );
                pstmt.setInt( 2, parentWI );
                WFSUtil.DB_SetString( 3, "R", pstmt, dbType );
                WFSUtil.DB_SetString( 4, "N", pstmt, dbType );
                parameters.add( pInstId );
                parameters.add( Integer.valueOf( parentWI ) );
                parameters.add( "R" );
                parameters.add( "N" );
                ResultSet rs = WFSUtil.jdbcExecuteQuery( pInstId, sessionId, userId, queryStr, pstmt, parameters,debug, engine);
                parameters.clear();
                while ( rs.next() ) {
                    arryItems.add(rs.getString( 1 ));
                    cnt++;
                }
                rs.close();
            }
            // This update must stay the first batch entry, because only res[0] is checked below to
            // decide whether the parent was found. It resets the lock fields, the queue fields and
            // the collect counters, and it sets WorkItemState to 6 (COMPLETED).
            queryStr = "Update WFInstrumentTable set ActivityName=" + WFSUtil.TO_STRING( targetActName, true, dbType ) + ", ActivityId=" + targetActivity + "," + "AssignmentType=" + WFSUtil.TO_STRING("Y", true, dbType) + "," + "WorkItemState=6,Statename=" + WFSUtil.TO_STRING("COMPLETED", true, dbType) + "" + ",LockStatus ="+ WFSUtil.TO_STRING("N", true, dbType) +",RoutingStatus ="+ WFSUtil.TO_STRING("Y", true, dbType) +",LockedByName = null, LockedTime = null, Q_UserId = 0 ,noofcollectedinstances = 0," +
            " IsPrimaryCollected=null ,collectflag = null,"+ " Q_QueueId = 0  " + " where ProcessInstanceID = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " and WorkItemID = " + parentWI + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType);
            queryArr.add( queryStr );
            stmt.addBatch(queryStr);
            if ( deleteOnCollectFlag ) {
            	// collectAll runs its deletes at once, outside the batch, so the nested levels are
            	// gone before the batch runs. A nonzero result is kept only as the error code
            	// reported at the end.
            	int err=collectAll(con, dbType, pInstId, arryItems, debug, sessionId, userId,engine);
              /*drop the workitems of current level*/
                strBuff.append( "Delete from WFInstrumentTable where ProcessInstanceId = " );
                strBuff.append( WFSUtil.TO_STRING( pInstId, true, dbType ) );
                strBuff.append( " AND ParentWorkItemID = " );
                strBuff.append( parentWI ).append( " and RoutingStatus = " );
                strBuff.append( WFSUtil.TO_STRING("N", true, dbType) ).append(" and LockStatus = ");
                strBuff.append( WFSUtil.TO_STRING("N", true, dbType));
                queryArr.add(strBuff.toString());
                stmt.addBatch(strBuff.toString());
                // Children that are still locked cannot be deleted now. They are flagged with
                // CollectFlag 'Y' instead, using ParentWorkItemID >= parentWI.
                String updateQuery = ("Update WFINSTRUMENTTABLE SET CollectFlag = 'Y' where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) +
                " and ParentWorkItemID >= " + parentWI + " and LockStatus = " + WFSUtil.TO_STRING("Y", true, dbType ) + " and RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType ));
                queryArr.add(updateQuery); 
                stmt.addBatch(updateQuery); 
                if(err != 0)
                	error = err;
                errorMsg = WFSErrorMsg.getMessage( error );
            } else { // mark the collect flag on the child workitems
                stmt.addBatch( "UPDATE WFInstrumentTable SET CollectFlag = 'X' WHERE ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " AND ParentWorkItemID = " + parentWI );
            }
            int[] res = WFSUtil.jdbcExecuteBatch( pInstId, sessionId, userId, queryArr, stmt, null, debug, engine);
            stmt.close();
            // A count of zero or less for the parent update means no row in routing status R
            // matched. This is reported as error 6.
            if ( res[0] <= 0 ) {
                error = 6;
                errorMsg = WFSErrorMsg.getMessage( error );
            }
        } catch ( Exception e ) {
            WFSUtil.printErr( engine, "", e );
            error = 803;
            errorMsg = e.toString();
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                    stmt = null;
                }
            } catch ( Exception e ) {}
        }
        if ( error != 0 ) {
            throw new JTSException( error, errorMsg );
        }
    }

    /**
     * Moves the workitem to state 3 (SUSPENDED) with routing status R and clears its lock. It then
     * writes log entry 79 and, if the process owner has an email address, queues a notification
     * mail. Every failure is rethrown as a JTSException with code 801.
     */
    private void suspendWorkItem( String engine, Connection con, WFParticipant participant, XMLParser parser, String pinstId, int wrkItmId , boolean debug, int sessionId, int userId) throws JTSException {
        int error = 0;
        String errorMsg = "";
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String suspensionCause = parser.getValueOf( "SuspensionCause" );
        int prevActivityId=parser.getIntOf("PrevActivityId",0,true); 
        int procDefID=parser.getIntOf("ProcessDefId",0,true);
        String prevActName=parser.getValueOf("PrevActivityName");
        String dateTimeFormat = WFSUtil.getDateTimeFormat();
        String mailMessage="";
        String query = null;
        ArrayList parameters = new ArrayList(); 
        try {
        	int dbType = ServerProperty.getReference().getDBType( engine );
            query = "Update WFInstrumentTable set WorkItemState = ?,Statename =?, AssignmentType = ?, RoutingStatus = ?, LockStatus = ?, Q_UserId = 0, LockedTime = null, LockedByName = null where ProcessInstanceID = ? and WorkItemID = ?";
            pstmt = con.prepareStatement(query);
            pstmt.setInt( 1, 3 );
            WFSUtil.DB_SetString(2, "SUSPENDED", pstmt, dbType);
            WFSUtil.DB_SetString(3, "R", pstmt, dbType);
            WFSUtil.DB_SetString(4, "R", pstmt, dbType);
            WFSUtil.DB_SetString(5, "N", pstmt, dbType);
            WFSUtil.DB_SetString(6, pinstId.trim(), pstmt, dbType);
            pstmt.setInt( 7, wrkItmId);
             
            // This list mirrors the bound values in the same order, so jdbcExecute can log the
            // statement. That is why the state is given here as the string "3".
            parameters.add("3");
            parameters.add("SUSPENDED");
            parameters.add("R"); 
            parameters.add("R");
            parameters.add("N");
            parameters.add( pinstId.trim() );
            parameters.add( Integer.valueOf( wrkItmId) );
            WFSUtil.jdbcExecute(pinstId, sessionId, userId, query, pstmt, parameters, debug, engine);
            parameters.clear();

            // A participant of type 'P' is logged under the name "System" instead of its own name.
            WFSUtil.generateLog( engine, con, 79, pinstId, wrkItmId, procDefID, prevActivityId, prevActName, 0, participant.getid(), participant.gettype() == 'P' ? "System" : participant.getname(), 0, suspensionCause, null, null, null, null );
            // notify the process owner of the suspension by mail
            String ownerEmailId = CachedObjectCollection.getReference().getOwnerEmailId(con, engine, procDefID);
            WFSUtil.printOut(engine," OraCreateWorkitem : suspendWorkItem() : OwnerEmailID : "+ownerEmailId); 
            if (ownerEmailId != null && !ownerEmailId.equalsIgnoreCase("")) 
            {                              
                mailMessage = WFMailTemplateUtil.getSharedInstance().getTemplate(procDefID); 
                // If no mail template is set for this process, a default body is used. Its
                // &<WorkItemName>& and &<Logs>& tags are filled in by searchAndReplaceTags, just
                // like the subject.
                if(mailMessage == null || mailMessage.equals("")){
                    mailMessage = "&<WorkItemName>& - Suspended \n\n";
                    mailMessage += "PFB the logs : \n\n";
                    mailMessage += " &<Logs>& ";
                }
                String mailSubject = "WorkItem Suspended - &<WorkItemName>&";
                String mailFrom = WFSUtil.getMailFromEmailId();
                if("".equals(mailFrom))
                                mailFrom = "workflow_do_not_reply@mailer.example";
                String mailCC = "";
    
                String strInputXml = WFSUtil.getAddToMailQueueXML(engine, mailFrom, ownerEmailId, mailCC, WFSUtil.searchAndReplaceTags(
                                mailSubject, "", dateTimeFormat, parser), WFSUtil.searchAndReplaceTags(mailMessage, "",
                                dateTimeFormat, parser), "text/html;charset=UTF-8",String.valueOf(procDefID), pinstId, String.valueOf(wrkItmId), String
                                .valueOf(prevActivityId));
    
                XMLParser mailParser = new XMLParser();
                mailParser.setInputXML(strInputXml);
                XMLGenerator gen = new XMLGenerator();
                WFSUtil.addToMailQueue(participant.getname(), con, mailParser, gen);
            }
        } catch ( SQLException e ) {
            WFSUtil.printErr( engine, "", e );
            error = 801;
            errorMsg = e.toString();


        } catch ( Exception e ) {
            WFSUtil.printErr( engine, "", e );
            error = 801;
            errorMsg = e.toString();
        } finally {
            if ( stmt != null ) {
                try {
                    stmt.close();
                } catch ( Exception e ) {}
            }
            if ( pstmt != null ) {
                try { 
                    pstmt.close();
                    pstmt =null;
                } catch ( Exception e ) {}
            }
            // The exception is thrown from finally so that both statements are closed first.
            if ( error != 0 ) {
                throw new JTSException( error, errorMsg );
            }
        }
    }

    /**
     * Workitem 1 is never deleted here. For any other id, the row goes only if its routing and
     * lock status pair is Y/Y, N/N or R/N. Rows in any other state are left in place.
     */
    private void removeWorkitemFromSystem( Connection con, String pInstId, int wrkItemId, int dbType , boolean debug, int sessionId, int userId, String engine) throws SQLException {
        PreparedStatement pstmt = null;
        String query = null;
        ArrayList parameters = new ArrayList(); 
        try {
            if ( wrkItemId != 1 ) {
            	query = "Delete from WFInstrumentTable where ProcessInstanceId = ? and WorkItemID = ? AND ((RoutingStatus = "+ WFSUtil.TO_STRING("Y", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("Y", true, dbType) +") OR (RoutingStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +") OR (RoutingStatus = "+ WFSUtil.TO_STRING("R", true, dbType) +" and LockStatus = "+ WFSUtil.TO_STRING("N", true, dbType) +") )";
                pstmt = con.prepareStatement(query);
                WFSUtil.DB_SetString(1, pInstId, pstmt, dbType);
                pstmt.setInt( 2, wrkItemId ); 
                parameters.add(pInstId);
                parameters.add(Integer.valueOf(wrkItemId));
            	WFSUtil.jdbcExecute(pInstId, sessionId, userId, query, pstmt, parameters, debug, engine);
                parameters.clear();
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            }
        } finally {
            try {
                if ( pstmt != null ) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch ( Exception e ) {}
        }
    }
    /*
     * Recursively deletes the given workitems together with their child workitems.
     * Returns 6 as soon as a delete affects no row, 0 otherwise.
     */
    private int collectAll( Connection con, int dbType, String  pInstId, ArrayList arrayWIs, boolean debug, int sessionId, int userId, String engine) throws SQLException,Exception{
    	
    	StringBuffer strBuff = new StringBuffer();
    	String wId = "";
    	Statement stmt = null;
    	
    	ResultSet rs = null;
		ArrayList arrayWorkitems = new ArrayList();
		int count = 0;
		int error = 0;
	
    	try{
    	    stmt = con.createStatement();
    		// For each id, three steps run in this order: delete its unlocked children in routing
    		// status N, recurse into its unlocked children in routing status R, and then delete
    		// the item itself. A descendant is therefore always removed before its ancestor.
    		for (int i =0; i < arrayWIs.size(); i ++)
    		{
    			strBuff = new StringBuffer();
    			strBuff.append ("Delete from WFInstrumentTable where ProcessInstanceId = ");
    			strBuff.append ( WFSUtil.TO_STRING(pInstId, true, dbType) );
    			strBuff.append ( " AND ParentWorkItemID = ");
    			// The ids come from getString and are inserted as unquoted numeric literals.
    			strBuff.append ( (String)arrayWIs.get(i)).append(" and RoutingStatus = ");
    			strBuff.append ( WFSUtil.TO_STRING("N", true, dbType) ).append(" and LockStatus = ");
    			strBuff.append ( WFSUtil.TO_STRING("N", true, dbType));
    			
    			int res = WFSUtil.jdbcExecuteUpdate(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);
                // If a delete affects no row, the loop stops and 6 is returned, leaving the
                // remaining ids unprocessed.
                if ( res <= 0 ) {
                    error = 6;
                    break;
                }
                stmt.clearBatch();
    			strBuff = new StringBuffer();
    			strBuff.append(("Select WorkitemId from WFInstrumentTable where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) +
    			" and ParentworkitemId = " + (String)arrayWIs.get(i) + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType) + " and LockStatus= " + WFSUtil.TO_STRING("N", true, dbType) + ""));
    			rs = WFSUtil.jdbcExecuteQuery(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);            
    				 stmt.clearBatch();
    			 while ( rs.next() ) {
	                arrayWorkitems.add(rs.getString(1));
	                count ++;
    			 }
                if ( rs != null ) {
                    rs.close();
                    rs = null;
                }
	            // arrayWorkitems is never cleared, so ids found for earlier items are passed to
	            // the recursive call again.
	            if(arrayWorkitems.size()>0)
	            {	            	
	            	collectAll (con, dbType, pInstId, arrayWorkitems, debug, sessionId, userId, engine);	            
	            }
	            strBuff = new StringBuffer();
    			strBuff.append(("Delete from WFInstrumentTable where ProcessInstanceId = " + WFSUtil.TO_STRING( pInstId, true, dbType ) + " and workitemId = " + (String)arrayWIs.get(i) + " and RoutingStatus = " + WFSUtil.TO_STRING("R", true, dbType) + " and LockStatus= " + WFSUtil.TO_STRING("N", true, dbType) + ""));
	            WFSUtil.printOut(engine, "strBuff "+strBuff);
	            res = WFSUtil.jdbcExecuteUpdate(pInstId, sessionId, userId, strBuff.toString(), stmt, null, debug, engine);
                if ( res <= 0 ) {
                    error = 6;
                    break;
                }
                stmt.clearBatch();
    		}
            if ( stmt != null ) {
                stmt.close();
                stmt = null;
            }
    	}
    	catch( SQLException sqe ) {
            throw sqe;
        } catch ( Exception ex ) {
            throw ex;
        }
        finally { 
            try { 
            	if(stmt!=null){
            		stmt.close(); 
            		stmt=null;
            		} 
            	} 
            	catch ( Exception e ) { 
            	} 
            }
            return error;
    }

    /**
     * Writes a routing log entry for every ActivityInfo element of the input.
     */
    public static void generateLogForInMemRouting(Connection con,XMLParser parser,String engine,String pid,int wid,int procDefId) throws SQLException, WFSException{ 
        WFSUtil.printOut(engine,"DEBUGGG : Inside generateLogForInMemRouting");
        int startex=parser.getStartIndex("ActivityInfo", 0, 0);
        int endEx=parser.getEndIndex("ActivityInfo", startex, 0);
        int ActivityCount=parser.getNoOfFields("ActivityInfo");
        WFSUtil.printOut(engine, "DEBUGGG : ActivityCount>>"+ActivityCount);
        // The start and end found above are discarded. The search restarts at offset 0, and each
        // later element is searched from the end of the one before it.
        endEx=0;
        for(int i=1;i<=ActivityCount;i++){
            startex=parser.getStartIndex("ActivityInfo", endEx, 0);
            endEx=parser.getEndIndex("ActivityInfo", startex, 0);

            int prevActId = Integer.parseInt(parser.getValueOf("PreviousActivityId",startex, endEx));
            String prevActivityName = parser.getValueOf("PreviousActivityName",startex, endEx);
            int targetActId = Integer.parseInt(parser.getValueOf("TargetActivityId",startex, endEx));
            String targetActivityName = parser.getValueOf("TargetActivityName",startex, endEx);
            // The pattern "H" gives an hour without a leading zero, so nine in the morning is
            // written as "9:05:07", not "09:05:07".
            String currentDate = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).format(new java.util.Date());
            WFSUtil.printOut(engine, "PreviousActivityId\tTargetActivityId");
            WFSUtil.printOut(engine, prevActId+"\t"+targetActId);
            WFSUtil.generateLog(engine, con, 4, pid, wid, procDefId, prevActId, prevActivityName, 0, 0, "", targetActId, targetActivityName, currentDate, null, null, null);
        }
    }
    
    
}
