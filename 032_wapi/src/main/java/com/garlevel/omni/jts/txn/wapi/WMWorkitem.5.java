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
import com.garlevel.omni.jts.txn.wapi.common.WfsStrings;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class WMWorkitem extends NGOServerInterface {

    /**
     * Moves a work item to another user: checks the session and the item's
     * state, resolves the target user and any diversion, updates the
     * instrument table, and logs the change.
     */
    public String WMReassignWorkItem(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0, subCode = 0;
        String subject = null, descr = null, errType = "TEMPORARY", comments = "";
        int Q_DivertedByUserId = 0;
        String Q_DivertedByUserName = "";

        WFConfigurationLocator configLocator = null;
        boolean debugFlag = false;
        ArrayList parameters = new ArrayList();
        String queryString = null;
        String engine="";
        String options = parser.getValueOf("Option", "", false);
        try {        
            int sessionId = parser.getIntOf("SessionId", 0, false);
            String processInstanceId = parser.getValueOf("ProcessInstanceId", "", false);			
            int workitemId = parser.getIntOf("WorkItemId", 0, false);
            parser.getValueOf("SourceUser", "", true);
            String TargetUser= parser.getValueOf("TargetUser", "", false);
            engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
            debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
            String utilityFlag = parser.getValueOf("UtilityFlag", "N", true);
            boolean rightsFlag = parser.getValueOf("RightFlag", "010000", true).equalsIgnoreCase("010100");
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
            int castWork = processInstanceId.indexOf(" ");
            long start=0;
            long end=0;
			XMLParser parser1=null;
			
			// keep only the part before the first space
			if (castWork > -1)
			processInstanceId = processInstanceId.substring(0, castWork);                                        	
            
			//Reassign Workitem
            if (participant != null && participant.gettype() == 'U') {
                int userId = participant.getid();
				String userName = participant.getname();
				
				 // Check if workitem is expired
                if(WFSUtil.isWorkItemExpired(con,dbType,processInstanceId, workitemId, sessionId, userId, debugFlag, engine))
                {
					mainCode = 400;
					subCode = 27;
                	subject = WFSErrorMsg.getMessage(mainCode);
                    errType = "TEMPORARY";
                    descr = WFSErrorMsg.getMessage(subCode);
                	String strReturn= WFSUtil.generalError(options,engine,gen, mainCode, subCode, errType, subject, descr);
                	return strReturn;
                }

                boolean isAdmin = participant.getscope().equals("ADMIN");
				
                WFSUtil.printOut(engine,"asAdmin :" + isAdmin);
                queryString = "Select WorkitemState,AssignedUser,Q_QueueId,ProcessDefID,ActivityID,ActivityName,AssignmentType from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessInstanceID=? and WorkItemID=? and routingStatus = ? ";
                pstmt = con.prepareStatement(queryString);
                WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
		pstmt.setInt(2, workitemId);
                WFSUtil.DB_SetString(3, "N", pstmt, dbType);
                parameters.add(Arrays.asList(new Serializable[]{ processInstanceId, workitemId, "N" }));
                rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userId, queryString, pstmt, parameters, debugFlag, engine);
                parameters.clear();

                if (rs.next()) {
					if ((!isAdmin) && rightsFlag==false) {                                                    	
						StringBuilder wmGetWorkItemInputXml = new StringBuilder();
						wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
						wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
						wmGetWorkItemInputXml.append("<SessionId>").append(sessionId).append("</SessionId>");
						wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(processInstanceId).append("</ProcessInstanceId>");
						wmGetWorkItemInputXml.append("<WorkItemId>").append(workitemId).append("</WorkItemId>");
						wmGetWorkItemInputXml.append("<UtilityFlag>").append(utilityFlag).append("</UtilityFlag>");
						wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
						
						parser1 = new XMLParser();
						String wmGetWorkItemOutputXml = "";
						parser1.setInputXML(wmGetWorkItemInputXml.toString());
						try {
							start=System.currentTimeMillis();
							wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem",engine, con, parser1, gen);															
							parser1.setInputXML(wmGetWorkItemOutputXml);
							end=System.currentTimeMillis();
							WFSUtil.writeLog("WFClientServiceHandlerBean", "WMGetWorkItem", start, end, 0,wmGetWorkItemInputXml.toString(),wmGetWorkItemOutputXml);
							wmGetWorkItemInputXml = null;
							mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
						} catch (WFSException wfs) {
							WFSUtil.printErr(engine,"[WMGetworkItem] : WFSException in WMGetworkItem");
							WFSUtil.printErr(engine,wfs);
							mainCode = wfs.getErrorCode();
						}
					}
                                        if (mainCode == 0) {
				int wState = rs.getInt(1);
				String lockedBy = rs.getString(2);
					lockedBy = (rs.wasNull())? "" : lockedBy;
				int qId = rs.getInt(3);
				int procDefID=rs.getInt(4);
				int activityId=rs.getInt(5);
				String actName=rs.getString(6);
				String sMyQueue=TargetUser.trim() + WfsStrings.getMessage(1);
				String assignmenttype=rs.getString(7);
                                int target = 0;
                                String emailnotify = "N";
                                char allowReassign = 'N';
				comments = parser.getValueOf("Comments","",true);							
                                configLocator = WFConfigurationLocator.getSharedInstance();
                                String strConfigFileName=configLocator.getPath("Omniflow_Config_Location") + "WFSConfig" + File.separator + "WFAppConfigParam.xml";
                                XMLParser parserTemp = new XMLParser(WFSUtil.readFile(strConfigFileName));
                                emailnotify = parserTemp.getValueOf("NotifyByEmail", "N", false);

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				if (wState >= 3 && wState <= 6 || assignmenttype.equalsIgnoreCase("E")) {
                                    mainCode = 6;
                                    subCode = 813;
                                    subject = WFSErrorMsg.getMessage(mainCode);
                                    descr = WFSErrorMsg.getMessage(subCode);
                                    errType = "TEMPORARY";
                                } else {

                                    if (isAdmin || qId == 0 || rightsFlag==true)
                                    {
                                    	pstmt = con.prepareStatement(" Select UserIndex, UserName from WFUserView where Upper(UserName) = ? ");
                                    	WFSUtil.DB_SetString(1, TargetUser.toUpperCase(), pstmt, dbType);
                                    	pstmt.execute();
                                    	rs = pstmt.getResultSet();

                                        if (rs.next() )
                                        {
                                            target = rs.getInt("UserIndex");
                                            TargetUser = rs.getString("UserName").trim();                                                  
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		}

                                    }
                                    else
                                    {
                            		pstmt = con.prepareStatement
						(" Select AllowReassignment from QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + " where QueueId = ? ");
                                        pstmt.setInt(1, qId);
                                        pstmt.execute();
                                        rs = pstmt.getResultSet();

                                        if (rs.next())
                                        {
                                            String allow = rs.getString(1);
                                            allowReassign =  (rs.wasNull()) ? 'N' : allow.charAt(0);
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		}   

                                        if (allowReassign == 'Y'){

	                       		pstmt = con.prepareStatement
						(" Select UserIndex, UserName from WFUserView , QUserGroupView " +
						 "where UPPER(UserName)= ? and QueueId = ? and UserId = UserIndex " + WFSUtil.getQueryLockHintStr(dbType));
											 String queryRev = "Select UserIndex, UserName from WFUserView , QUserGroupView " +
						 "where UPPER(UserName)= ? and QueueId = ? and UserId = UserIndex " + WFSUtil.getQueryLockHintStr(dbType);
                                    	WFSUtil.DB_SetString(1, (TargetUser.toUpperCase()), pstmt, dbType);
                                    	pstmt.setInt(2, qId);
                                    	pstmt.execute();
                                    	rs = pstmt.getResultSet();

                                        if (rs.next() )
                                        {
                                            target = rs.getInt("UserIndex");
                                            TargetUser = rs.getString("UserName").trim();                                                  
                                        }

                                    	if (rs != null)
                                    	{
                                            rs.close();
                                            rs = null;
                                    	}

                            		if (pstmt != null)
                            		{
                                            pstmt.close();
                                            pstmt = null;
                            		} 

                                    }
                                    else 
                                    {
                                        mainCode = 400;
						subCode = 840;

                                        subject = WFSErrorMsg.getMessage(subCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                    }
                                }

                                if (mainCode == 0)
                                {                                                            
                                    if (target > 0)
                                    {
					int divertId = WFSUtil.getDivert(con,target, dbType);

                    			if( divertId != target )
                                            {
                                                pstmt = con.prepareStatement("Select Username from WFUserView where UserIndex = ?");
                                                pstmt.setInt(1, divertId);
                                                pstmt.execute();
                                                rs = pstmt.getResultSet();

                                                if (rs!= null && rs.next()){
                                                        Q_DivertedByUserName = TargetUser;
                                                    	TargetUser = rs.getString("UserName").trim();
                                                        Q_DivertedByUserId = target;
                                                        target = divertId;
                                                }
                                                else
                                                {	    
                                                    mainCode = 14;
                                                    subCode = 0;
                                                    subject = WFSErrorMsg.getMessage(mainCode);
                                                    descr = WFSErrorMsg.getMessage(subCode);
                                                    errType = "TEMPORARY";                             
                                                }

                                                if (rs != null)
                                                {
                                                    rs.close();
                                                    rs = null;
                                                }

                                                if (pstmt != null)
                                                {
                                                        pstmt.close();
                                                        pstmt = null;
                                                }
                                            }
                                          
                                            sMyQueue = TargetUser.trim() + WfsStrings.getMessage(1);
                                    }
                                    else
                                    {
				 	mainCode = 14;
					subCode = 0;							
				 	subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
                                     }
                                }
                            }
			    //Query update instrument table for target user
				if(mainCode == 0) { 
                                    if (wState >= 3 && wState <= 6 || target <= 0
                                        || allowReassign != 'Y' && !isAdmin && qId != 0) {
                                        mainCode = 6;
                                        subCode = 814;
                                        subject = WFSErrorMsg.getMessage(mainCode);
                                        descr = WFSErrorMsg.getMessage(subCode);
                                        errType = "TEMPORARY";
                                    } else {

                                        if (emailnotify.equalsIgnoreCase("N"))
                                        {
                                           pstmt = con.prepareStatement
                                            ("Select NotifyByEmail from UserPreferencesTable " + WFSUtil.getTableLockHintStr(dbType) + " where UserID = ? and ObjectType = 'U' ");
                                           pstmt.setInt(1, target);
                                           pstmt.execute();
                                           rs = pstmt.getResultSet();

                                           if (rs.next())
                                           {
                                               emailnotify = rs.getString(1);
                                               emailnotify = (rs.wasNull()? "N" : emailnotify);    
                                           }

                                           if (rs != null)
                                           {
                                              rs.close();
                                              rs = null;
                                           }

                                           if (pstmt != null)
                                           {
                                              pstmt.close();
                                              pstmt = null;
                                           }                           

                                           if( !comments.equals("") )
                                           {
                                              if(con.getAutoCommit())
                                                  con.setAutoCommit(false);
                                           }
                                        }

                                        if (mainCode == 0)
                                        {                                           
                                          if(con.getAutoCommit())
                                              con.setAutoCommit(false);
                                            
						if(assignmenttype!=null && assignmenttype.equalsIgnoreCase("A"))
							queryString = "Update WFInstrumentTable Set Q_QueueId =  ?, Q_UserId = ?,  " +
									"AssignedUser = ?, FilterValue = null, WorkItemState = 1,  Statename = " + WFSUtil.TO_STRING("NOTSTARTED", true, dbType) + ", " +
									"Queuename = ?, Queuetype = ?, NotifyStatus = ?, Q_DivertedByUserId = ?,LockStatus=?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";
						else
							queryString = "Update WFInstrumentTable Set AssignmentType = " + WFSUtil.TO_STRING("F", true, dbType) + ",Q_QueueId =  ?, Q_UserId = ?,  " +
									"AssignedUser = ?, FilterValue = null, WorkItemState = 1,  Statename = " + WFSUtil.TO_STRING("NOTSTARTED", true, dbType) + ", " +
									"Queuename = ?, Queuetype = ?, NotifyStatus = ?, Q_DivertedByUserId = ?,LockStatus=?, LockedByName=null, LockedTime=null where ProcessInstanceID = ? and WorkItemID = ? and RoutingStatus =?";


                                        pstmt = con.prepareStatement(queryString);
                                        pstmt.setInt(1, 0);
                                        pstmt.setInt(2, target);                                   
                                        WFSUtil.DB_SetString(3, TargetUser, pstmt, dbType);
                                        WFSUtil.DB_SetString(4, sMyQueue, pstmt, dbType);
                                        WFSUtil.DB_SetString(5, "U", pstmt, dbType);
                                        WFSUtil.DB_SetString(6, emailnotify.trim(), pstmt, dbType);
                                        pstmt.setInt(7, Q_DivertedByUserId);
                                        WFSUtil.DB_SetString(8, "N", pstmt, dbType);
                                        WFSUtil.DB_SetString(9, processInstanceId, pstmt, dbType);
                                        pstmt.setInt(10, workitemId);
                                        WFSUtil.DB_SetString(11, "N", pstmt, dbType);
                                        parameters.add(Arrays.asList(new Serializable[]{0, target, TargetUser, sMyQueue, "U", emailnotify.trim(),Q_DivertedByUserId,"N",processInstanceId,workitemId,"N"}));
                                        int res = WFSUtil.jdbcExecuteUpdate(processInstanceId, sessionId, userId, queryString, pstmt, parameters, debugFlag, engine);
                                        parameters.clear();
                                        pstmt.close();
                                        pstmt=null;

                                        if(res <= 0){
                                            if(!con.getAutoCommit())
                                            {
                                                con.rollback();
                                                con.setAutoCommit(true);

                                            }
                                            mainCode = 6;
                                            subCode = 810;
                                            subject = WFSErrorMsg.getMessage(mainCode);
                                            descr = WFSErrorMsg.getMessage(subCode);
                                        }

                                        if (mainCode == 0)
                                        {
                                            if (!comments.equals(""))
                                            {
                                                pstmt = con.prepareStatement("Insert Into " +
                                                        "WFCommentsTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, CommentsBy, CommentsByName, CommentsTo, CommentsToName, Comments, ActionDateTime, CommentsType) " +
                                                        "Values (?, ?, ?, ?, ?, ?, ?, ?, ?, " + WFSUtil.getDate(dbType) + ", ?)");
						pstmt.setInt(1, procDefID);
						pstmt.setInt(2, activityId);
                                                WFSUtil.DB_SetString(3, processInstanceId, pstmt, dbType);
                                                pstmt.setInt(4, workitemId);
                                                pstmt.setInt(5, userId);
                                                WFSUtil.DB_SetString(6, userName, pstmt, dbType);
                                                pstmt.setInt(7, target);
                                                WFSUtil.DB_SetString(8, TargetUser, pstmt, dbType);
                                                WFSUtil.DB_SetString(9, comments, pstmt, dbType);
                                                pstmt.setInt(10, 2);
                                                pstmt.executeUpdate();
                                                
                                                pstmt.close();
                                                pstmt = null;
                                            }

                                            if(!con.getAutoCommit())
                                            {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }

                                            if (Q_DivertedByUserId != 0)
                                            {                                                
                                                WFSUtil.generateLog(engine, con, 17, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, Q_DivertedByUserId, Q_DivertedByUserName, null, null, null, null);
						WFSUtil.generateLog(engine, con, 113, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, target, TargetUser + "," + Q_DivertedByUserName, null, null, null, null);
                                            }
                                            else
                                            {
                                                WFSUtil.generateLog(engine, con, 17, processInstanceId, workitemId, procDefID, activityId, actName, 0, userId, userName, target, TargetUser, null, null, null, null);
                                            }	                                           	
                                        }
                                    }
                                }
                        }
                }  //closing of if(mainCode == 0) 
				else{
				 if  (mainCode == 16) {
				 mainCode = 300;
				 }
                            subCode = mainCode;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(mainCode);
                            errType = "TEMPORARY";
                        }
                    } //closing of if (rs.next())
		else
                {	    
                    if (rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                
                    if (pstmt != null)
                    {
                        pstmt.close();
                        pstmt = null;
                    }
		
                    mainCode = 6;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";                    
                }				
           }
           else
           {
                mainCode = 11;
		subCode = 0;
				
		subject = WFSErrorMsg.getMessage(mainCode);
		descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";                                               
           }

           if (mainCode == 0)
           {
                outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMReassignWorkItem"));
                outputXML.append("<Exception>\n");
                outputXML.append("<MainCode>").append("0").append("</MainCode>\n");
                outputXML.append("</Exception>\n");
                outputXML.append(gen.closeOutputFile("WMReassignWorkItem"));                                                                                                                                                          
           }
        } // End of try block
        catch(SQLException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0)
            {
                if ( e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            }
            else
            {
                descr = e.getMessage();
            }
        }
        catch(NumberFormatException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";

            descr = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(JTSException e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
        catch(Exception e)
        {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        }
	catch(Error e)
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
                if(!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            }
            catch(Exception e){}
            
            try
            {
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(SQLException sqle){}
            
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch(SQLException sqle){}

            if (mainCode != 0)
            {
                String errorString = WFSUtil.generalError(options, engine, gen, mainCode, subCode, errType, subject, descr);
                return errorString;
            }
        }
        return outputXML.toString();
    }

}
