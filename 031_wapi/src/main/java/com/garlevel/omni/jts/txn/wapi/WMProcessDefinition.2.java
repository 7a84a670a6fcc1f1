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
import java.util.ArrayList;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface
 {
	 
	/**	
	 * To activate and deactivate a Process Definition
	 */	 

	public String WMChangeProcessDefinitionState(Connection conObj, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strOutputXML 	= null;
		ResultSet rs				= null;
		PreparedStatement pstmt 	= null;
		int mainCode 				= 0;
		int subCode 				= 0;
		String strErrorDesc 		= null;
		String strErrorDetails 		= null;
		String strErrorType 		= "TEMPORARY";
		
    	int sessionId  				= 0;
    	int procDefId 				= 0;
    	String strProcState			= "";
    	int versionNo				= 0;
    	String strProcName 			= "";
		String engineName 			= "";
		int engineType 				= -1;
		
		try
		{
			sessionId 		= p_objXMLParser.getIntOf("SessionId", 0, false);
			procDefId 		= p_objXMLParser.getIntOf("ProcessDefinitionId", 0, false);
			strProcState	= p_objXMLParser.getValueOf("ProcessDefinitionState", "", false);
			engineName 		= p_objXMLParser.getValueOf("EngineName");
			engineType 		= ServerProperty.getReference().getDBType(engineName);
			
			WFParticipant userObj	= WFSUtil.WFCheckSession(conObj, sessionId);

			if(userObj != null && userObj.gettype() != 'S')
			{
				int nUserId = userObj.getid();
				String strUserName = userObj.getname().trim();
				char userType = userObj.gettype();
					
				if(conObj.getAutoCommit())
				{
					conObj.setAutoCommit(false);
				}
			
				String strQuery	= "";
				Statement stmt = conObj.createStatement();
				
				strQuery = " Select ProcessName, VersionNo from ProcessDefTable  "+
							WFSUtil.getTableLockHintStr(engineType) +" where ProcessDefId = " + procDefId +
							WFSUtil.getQueryLockHintStr(engineType);
				rs = stmt.executeQuery(strQuery);			
				
				if(!rs.next())
				{
					throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage(2));
				}
				else
				{
					strProcName		= rs.getString("ProcessName").trim();
					versionNo	= rs.getInt("VersionNo");
				}	
				
				rs.close();
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
				
				StringBuffer strInputXML = new StringBuffer(p_objXMLParser.toString());
				boolean bValid = WFSUtil.checkRights(conObj, 'P', strProcName, p_objXMLParser, p_objXMLGen, null, "010100");
				p_objXMLParser.setInputXML(strInputXML.toString());
				
				if(!bValid)
				{
					mainCode = 830;
					subCode = 0;
					strErrorDesc = WFSErrorMsg.getMessage(mainCode);
					strErrorType = "TEMPORARY";
				}
				
				if(mainCode == 0)
				{
					if(!strProcState.equalsIgnoreCase("Disabled") && !strProcState.equalsIgnoreCase("Enabled"))
					{
						mainCode = 9;
						subCode = 0;
						strErrorDesc = WFSErrorMsg.getMessage(mainCode);
						strErrorDetails = WFSErrorMsg.getMessage(subCode);
						strErrorType = "TEMPORARY";
						// the error set above is raised in finally
						return null;
					}
					char authFlag = p_objXMLParser.getCharOf("AuthorizationFlag", 'N', true);	
					
					if(authFlag == 'Y')
					{
						int nAuthId = WFSUtil.generateAuthorizationID('P', procDefId, strProcName , strUserName , conObj, engineType);
					
						strQuery = "Insert into WFAuthorizeProcessDefTable(AuthorizationID, ActionID, VersionNo, ProcessState)"+
							 "values("+nAuthId+", "+21+",  "+versionNo+", ?)";
						pstmt = conObj.prepareStatement(strQuery);
						
						WFSUtil.DB_SetString(1, strProcState, pstmt, engineType);						
					}
					else
					{
						strQuery = "\tUpdate ProcessDefTable Set ProcessState = ? where ProcessDefID = ?\t";
						pstmt = conObj.prepareStatement(strQuery);
						WFSUtil.DB_SetString(1, strProcState, pstmt, engineType);
						pstmt.setInt(2, procDefId);
					}
					
					int nDirtyRows = pstmt.executeUpdate();
					pstmt.close();
					pstmt = null;
					
					if(nDirtyRows ==0)
					{
						mainCode = 2;
						subCode = 0;
						strErrorDesc = WFSErrorMsg.getMessage(mainCode);
						strErrorDetails = WFSErrorMsg.getMessage(subCode);
						strErrorType = "TEMPORARY";
					}
					else
					{		
						//logging structure generated
						String strDetails = "<ProcessName>"+strProcName+"</ProcessName>"+
											"<ChangedState>"+strProcState+"</ChangedState>";
						
						if (authFlag == 'Y')
						{
							strDetails = strDetails + "<AuthorizationFlag>Y</AuthorizationFlag>";
						}
						
						WFSUtil.genAdminLog(	engineName, conObj,
												21,
												procDefId,
												0,
												null,
												nUserId, 
												strUserName,
												procDefId,
												strDetails,
												null,
												null);
		
					}
					
					if(!conObj.getAutoCommit())
					{
						conObj.commit();
						conObj.setAutoCommit(true);
					}
				}
			}
			else
			{
				mainCode 	  = 11;
				subCode 	  = 0;
				strErrorDesc  = WFSErrorMsg.getMessage(mainCode);
				strErrorDetails = WFSErrorMsg.getMessage(subCode);
				strErrorType 	= "TEMPORARY";
			}
			
			if (mainCode == 0)
			{
				//Generate the Output
				strOutputXML = new StringBuffer(500);
				strOutputXML.append(p_objXMLGen.createOutputFile("WMChangeProcessDefinitionState"));
				strOutputXML.append("<Exception>\n");
				strOutputXML.append("<MainCode>"+0+"</MainCode>\n");
				strOutputXML.append("</Exception>\n");
				strOutputXML.append(p_objXMLGen.closeOutputFile("WMChangeProcessDefinitionState"));
			}					
		}
		catch (SQLException se)
		{			
			WFSUtil.printErr("", se);
			mainCode		= 9;
			subCode			= 801;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "FATAL";
			if (se.getErrorCode() == 0) 
			{
				if (se.getSQLState().equalsIgnoreCase("08S01"))
				{
					strErrorDetails	= new JTSSQLError(se.getSQLState()).getMessage() + 
						"(SQL State : " + se.getSQLState() + ")";
				}
			}
			else
			{
				strErrorDetails = se.getMessage();			
			}
		}
		catch (NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode		= 400;
			subCode			= 802;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= ne.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("", npe);
			mainCode		= 400;
			subCode			= 803;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= npe.toString();
		}	
		catch(JTSException jtsexp)
		{
			WFSUtil.printErr("", jtsexp);
			mainCode		= 400;
			subCode			= jtsexp.getErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= jtsexp.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= e.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= err.toString();
		}		
		finally
		{
			try
			{
				if(!conObj.getAutoCommit())
				{
					conObj.rollback();
					conObj.setAutoCommit(true);
				}
				if (rs != null) {rs.close();}
				if (pstmt !=null){pstmt.close();pstmt = null;}	
			}
			catch(Exception e){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, strErrorType, strErrorDesc, strErrorDetails);
			}
		}
		return strOutputXML.toString();		
	}		

	/**
	 * Creates a process instance in the introduction activity of a process definition
	 */
	public String WMCreateProcessInstance(Connection conObj, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strOutputXML 	= null;
		Statement stmt 				= null;
		int mainCode 				= 0;
		int subCode 				= 0;
		String strErrorDesc 		= null;
		String strErrorDetails 		= null;
		String strErrorType 		= "TEMPORARY";
		
		try
		{
			int sessionId 		= p_objXMLParser.getIntOf("SessionId", 0, true);
			int procDefId 		= p_objXMLParser.getIntOf("ProcessDefinitionId", 0, false);
			String engineName 	= p_objXMLParser.getValueOf("EngineName");
			int engineType 		= ServerProperty.getReference().getDBType(engineName);
			String strProcessInstanceId = "";
			int queueId 		= p_objXMLParser.getIntOf("QueueId", 0, true);
			int activityId 		= p_objXMLParser.getIntOf("ActivityId", 0, true);
			char omniService 	= p_objXMLParser.getCharOf("OmniService", 'N', true);
			
			WFParticipant userObj;
			if(omniService == 'Y')
			{
				userObj = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
			{
				userObj = WMUser.WFCheckUpdateSession(conObj, sessionId, engineType);
			}

			if(userObj != null && (userObj.gettype() == 'U' || userObj.gettype() == 'P'))
			{
				int nUserId = userObj.gettype() == 'P' ? 0 : userObj.getid();
				String strUserName = userObj.gettype() == 'P' ? "System" : userObj.getname();
				ArrayList<Activity> activityList = new ArrayList<>();
				ArrayList<String> streamList = new ArrayList<>();
				int nActivityId 		= -1;
				int nPrimaryActivityId 	= -1;
				String strActivityName 	= "";
				StringBuffer strActivityIds = new StringBuffer("0");
				int nQueueId 			= -1;
				String strQueueName 	= "";
				int nStreamId 			= -1;
				String strCurrentDate 	= "";
				
				String strQuery = "SELECT ActivityId, ActivityName, PrimaryActivity FROM ActivityTable WHERE processdefid = " + procDefId +
							" AND ActivityType = " + 1 +
							(activityId != 0 ? " AND ActivityId = " + activityId : "") +
							((activityId == 0 && queueId == 0) ? " AND PrimaryActivity = " + WFSUtil.TO_STRING("Y", true, engineType) : "");
				stmt = conObj.createStatement();
				ResultSet rs = stmt.executeQuery(strQuery);
				while(rs.next())
				{
					Activity activity = new Activity();
					activity.iActivityId = rs.getInt("ActivityId");
					activity.strActivityName = rs.getString("ActivityName");
					activity.strPrimaryActivity = rs.getString("PrimaryActivity");
					activity.strPrimaryActivity = rs.wasNull() ? "" : activity.strPrimaryActivity;
					activityList.add(activity);
					strActivityIds.append(", ").append(activity.iActivityId);
					if(activity.strPrimaryActivity.trim().equalsIgnoreCase("Y"))
					{
						nPrimaryActivityId = activity.iActivityId;
					}
				}
				if(activityList.size() == 0)
				{
					mainCode = 2;
					subCode = 3;
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				
				if(mainCode == 0)
				{
					rs = stmt.executeQuery("SELECT QueueDefTable.QueueId, QueueDefTable.QueueName, QueueStreamTable.StreamId, QueueStreamTable.ActivityId FROM QueueDefTable, QueueStreamTable WHERE QueueDefTable.QueueId = QueueStreamTable.QueueId AND QueueType = " +
							WFSUtil.TO_STRING("I", true, engineType) + " AND ProcessDefId = " + procDefId +
							(queueId != 0 ? " AND QueueDefTable.QueueId = " + queueId : "") +
							" AND QueueStreamTable.ActivityId IN (" + strActivityIds + ")");
					while(rs.next())
					{
						nQueueId = rs.getInt(1);
						strQueueName = rs.getString(2);
						nStreamId = rs.getInt(3);
						nActivityId = rs.getInt(4);
						streamList.add(nActivityId + "#" + nStreamId);
					}
					if(streamList.size() == 0)
					{
						mainCode = 2;
						subCode = 810;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					
					// more than one stream found: use the one of the primary activity
					if(streamList.size() > 1)
					{
						boolean bFound = false;
						String strStream = "";
						for(int i = 0; i < streamList.size(); i++)
						{
							strStream = streamList.get(i);
							if(nPrimaryActivityId == Integer.parseInt(strStream.substring(0, strStream.indexOf("#"))))
							{
								bFound = true;
								break;
							}
						}
						if(!bFound)
						{
							mainCode = 2;
							subCode = 810;
						}
						else
						{
							nStreamId = Integer.parseInt(strStream.substring(strStream.indexOf("#") + 1));
							nActivityId = nPrimaryActivityId;
						}
					}
				}
				
				if(mainCode == 0)
				{
					for(int i = 0; i < activityList.size(); i++)
					{
						Activity activity = activityList.get(i);
						if(activity.iActivityId == nActivityId)
						{
							strActivityName = activity.strActivityName;
						}
					}
					if(userObj.gettype() != 'P')
					{
						rs = stmt.executeQuery("SELECT UserId, " + WFSUtil.getDate(engineType) +
								" FROM USERQUEUETABLE WHERE QueueId = " + nQueueId + " And UserId = " + nUserId);
						if(rs.next())
						{
							strCurrentDate = rs.getString(2);
						}
						else
						{
							mainCode = 2;
							subCode = 300;
						}
						if(rs != null)
						{
							rs.close();
							rs = null;
						}
					}
				}
				stmt.close();
				stmt = null;
				
				if(mainCode == 0)
				{
					StringBuffer strActivityIdBuf = new StringBuffer(nActivityId + "");
					StringBuffer strActivityNameBuf = new StringBuffer(strActivityName);
					strProcessInstanceId = WFSUtil.createProcessInstance(conObj, procDefId, nUserId, strUserName, nStreamId, nQueueId,
							strQueueName, engineType, strActivityIdBuf, strActivityNameBuf, false);
					WFSUtil.generateLog(engineName, conObj, 1, strProcessInstanceId, 0, procDefId, Integer.parseInt(strActivityIdBuf.toString()),
							strActivityNameBuf.toString(), nQueueId, nUserId, strUserName, 0, null, strCurrentDate, null, null, null);
				}
			}
			else
			{
				mainCode 	  = 11;
				subCode 	  = 0;
				strErrorDesc  = WFSErrorMsg.getMessage(mainCode);
				strErrorDetails = WFSErrorMsg.getMessage(subCode);
				strErrorType 	= "TEMPORARY";
			}
			
			if (mainCode == 0)
			{
				//Generate the Output
				strOutputXML = new StringBuffer(500);
				strOutputXML.append(p_objXMLGen.createOutputFile("WMCreateProcessInstance"));
				strOutputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXML.append("<ProcessInstanceId>" + strProcessInstanceId + "</ProcessInstanceId>\n");
				strOutputXML.append(p_objXMLGen.closeOutputFile("WMCreateProcessInstance"));
			}
		}
		catch (SQLException se)
		{			
			WFSUtil.printErr("", se);
			mainCode		= 2;
			subCode			= 801;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "FATAL";
			if (se.getErrorCode() == 0) 
			{
				if (se.getSQLState().equalsIgnoreCase("08S01"))
				{
					strErrorDetails	= new JTSSQLError(se.getSQLState()).getMessage() + 
						"(SQL State : " + se.getSQLState() + ")";
				}
			}
			else
			{
				strErrorDetails = se.getMessage();			
			}
		}
		catch (NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode		= 400;
			subCode			= 802;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= ne.toString();
		}
		catch (NullPointerException npe)
		{
			WFSUtil.printErr("", npe);
			mainCode		= 400;
			subCode			= 803;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= npe.toString();
		}
		catch (WFSException wfsexp)
		{
			mainCode		= wfsexp.getMainErrorCode();
			subCode			= wfsexp.getSubErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException jtsexp)
		{
			WFSUtil.printErr("", jtsexp);
			mainCode		= 400;
			subCode			= jtsexp.getErrorCode();
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= jtsexp.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= e.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr("", err);
			mainCode		= 400;
			subCode			= 804;
			strErrorDesc	= WFSErrorMsg.getMessage(mainCode);
			strErrorType	= "TEMPORARY";
			strErrorDetails	= err.toString();
		}		
		finally
		{
			try
			{
				if (stmt != null){stmt.close();stmt = null;}	
			}
			catch(Exception e){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, strErrorType, strErrorDesc, strErrorDetails);
			}
		}
		return strOutputXML.toString();
	}
}
