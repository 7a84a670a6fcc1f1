package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WMAttribute;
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
import java.util.HashMap;
import java.util.Locale;

/**
* This serves as a interface for Process Definition.
*/

public class WMProcessDefinition extends NGOServerInterface
{
	/*****************************************************************************


		Changes to internal state of the workflow,  Modify instances of processes

	******************************************************************************/	
    
	public String WMChangeProcessInstanceState (Connection con, XMLParser xmlParserData, XMLGenerator xmlGen ) throws JTSException, WFSException
    {
    	
		String		processInstId = null;
		String		processInstState	= null;
		StringBuffer	sXML			= null; 
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		String		engine = null;
		PreparedStatement	pstmt		=	null;
		int dbType ;	
		try{
			int sessionId		= xmlParserData.getIntOf	( "SessionId",0	, false );
			processInstId		= xmlParserData.getValueOf	( "ProcessInstanceId", "", false );
			processInstState	= xmlParserData.getValueOf	( "ProcessInstanceState", "", false );
			engine				= xmlParserData.getValueOf	( "EngineName");
			dbType				= ServerProperty.getReference().getDBType(engine);
			WFParticipant userInfo = WFSUtil.WFCheckSession( con, sessionId );
			if (userInfo != null)
			{
			
				int participantId	= userInfo.getid ();       
				userInfo.gettype ();
				int	processId	= -1, prevState	= -1, newState;
				
				pstmt = con.prepareStatement("Select ProcessInstanceState , ProcessDefId from ProcessInstanceTable where ProcessInstanceID =  ? ");
							
				WFSUtil.DB_SetString(1,processInstId,pstmt,dbType);
				pstmt.execute();
				ResultSet rs= pstmt.getResultSet();
				if(rs.next())
				{				
					prevState 	=	rs.getInt(1);
					processId	=	rs.getInt(2);
					rs.close();
					pstmt.close();
						pstmt = con.prepareStatement("Select StateId from StatesDefTable " +
							   					     "where ProcessDefID=? and "+ WFSUtil.TO_STRING("StateName",false,dbType)+" = "+WFSUtil.TO_STRING("?",false,dbType));
						   					     
					pstmt.setInt( 1, processId );
					WFSUtil.DB_SetString( 2, processInstState.toUpperCase(), pstmt, dbType );
					pstmt.execute();
					rs= pstmt.getResultSet();
					if(rs.next())
					{
 						newState = rs.getInt(1);
 						rs.close();		
 						pstmt.close();
 						
 						if ( (prevState > 3)  && (prevState < 7))
						{//Current state of the process instance does not allow a change
							mainCode = 10;
                            subCode = 0;
							errType = "TEMPORARY";
                            errMsg = WFSErrorMsg.getMessage(mainCode);
                            errStr = WFSErrorMsg.getMessage(subCode);
                    	}
                     	else if ( prevState == newState )
                     	{	//If trying to change the state of a process instance to the same State which it is already in.
                     		mainCode = 10;              
							subCode = 0;
				            errType	= "TEMPORARY";
							errMsg = WFSErrorMsg.getMessage(mainCode);
							errStr = WFSErrorMsg.getMessage(subCode);
                     	}
                     	else if ((prevState == 1 && (newState == 3 || newState == 5 || newState == 6 || newState == 2))
                      		|| (newState == 6 && prevState != 2)
                      		|| (newState == 1 && (prevState == 2 || prevState == 3))
                     		|| newState == 4 || newState == 5)
                     	{//Transition between these states is not allowed
							mainCode = 10;    
							subCode = 0;
                            errType = "TEMPORARY";
                            errMsg  = WFSErrorMsg.getMessage(mainCode);
                            errStr  = WFSErrorMsg.getMessage(subCode);
                    	}		
					  	else if (newState == 6 )
					  	{//Allowed only when no work item of the instance is in state 1, 2 or 3
		                	pstmt = con.prepareStatement(new StringBuffer().append("Select * From  Queueview where ProcessInstanceID= ? and  WorkItemState in (1, 2 ,3) ").append(WFSUtil.getQueryLockHintStr(dbType)).toString()); 					                                  
	                    	WFSUtil.DB_SetString( 1, processInstId, pstmt,dbType );
							pstmt.execute();
							rs= pstmt.getResultSet();
							 
						 	if(rs.next())
						 	{
						 		rs.close();
								pstmt.close();
						  		mainCode = 10;    
						  		subCode = 0;
						  		errType = "TEMPORARY";
						  		errMsg = WFSErrorMsg.getMessage(mainCode);
						  		errStr = WFSErrorMsg.getMessage(subCode);             				
						  	}
						 	else
						 	{
		                		if(rs != null) rs.close();
						 	
					    		pstmt.close();
                            
                            	WFSUtil.generateLog(engine,con,26, processInstId,0 , processId, 0, null, 0, participantId, userInfo.getname(), processId, processInstState, null, null, null, null);		                     
						 	}
		                }		                                                	
                     	else
                   	 	{
                       		if (con.getAutoCommit())
					   	   	   	con.setAutoCommit(false);
					   	   	
							pstmt = con.prepareStatement("Update ProcessInstanceTable " +
											 		   							 "Set ProcessInstanceState = ? where ProcessInstanceID = ?  ");
							pstmt.setInt(1, newState );																			 
							WFSUtil.DB_SetString(2,processInstId,pstmt,dbType);
							pstmt.execute();
							pstmt.close();
		                	WFSUtil.generateLog(engine, con,26, processInstId, 0, processId, 0, null, 0, participantId, userInfo.getname(), processId, processInstState, null, null, null, null);

                            
							if (! con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
                    	}
					}
					else{					
	                    if(rs!=null) rs.close();
		         		pstmt.close();
		         		mainCode = 9;   
		         		subCode = 0;
		         		errType	= "TEMPORARY";
						errMsg  = WFSErrorMsg.getMessage(mainCode);
						errStr  = WFSErrorMsg.getMessage(subCode);
						
					}
				}else{	
					if(rs!=null) rs.close();
					pstmt.close();
				   	mainCode = 4;       
				   	subCode = 0;
				  	errType	= "TEMPORARY";
					errMsg = WFSErrorMsg.getMessage(mainCode);
					errStr = WFSErrorMsg.getMessage(subCode);
				}
				
			}
			else		//session is not valid
			{
				mainCode = 11;           	
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
                errStr = WFSErrorMsg.getMessage(subCode);
			}

			if( mainCode == 0)
			{
				sXML = new StringBuffer(500);
	        	sXML.append(xmlGen.createOutputFile("WMChangeProcessInstanceState"));
	        	sXML.append("<Exception>\n");
        	   	sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(xmlGen.closeOutputFile("WMChangeProcessInstanceState"));
			}
		
		}
		catch (SQLException se)
		{
			WFSUtil.printErr("",se);
			mainCode = 9;
			subCode = 801;
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			
			if(se.getErrorCode()==0){
				if(se.getSQLState().equalsIgnoreCase("08S01"))
					errStr = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			}else{
				errStr = se.getMessage();
			}
			
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 800;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 800;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
		}
		catch (JTSException jtse)
		{
			WFSUtil.printErr("",jtse);
			mainCode = 800;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();

		}
		catch (Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 800;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = e.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr("",er);
			mainCode = 800;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = er.toString();
		}
		finally
		{
			try{
				if(!con.getAutoCommit()){
					con.rollback();
					con.setAutoCommit(true);
				}

	            if(pstmt!=null)
		      {
			      pstmt.close();
			      pstmt=null;
		      }
			}catch(Exception expp){}
		   		
			if (mainCode != 0)
			{
	        throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}

		return sXML.toString();	
    }
	 
	public String WMFetchProcessInstanceAttributes(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
    {
		
		StringBuffer	sXML		 = null; 
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		int dbType =0;
		
		try
		{
			
			int sessionId	= xmlParserData.getIntOf( "SessionId", 0, false);
			String processInstanceID = xmlParserData.getValueOf("ProcessInstanceId", "", false);
			String engine	= xmlParserData.getValueOf( "EngineName");
			dbType =ServerProperty.getReference().getDBType(engine);
			String filter = WFSUtil.getFilter(xmlParserData, con);
			String fetchResult = "";
			
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				participant.getname();
				fetchResult = (String) WFSUtil.fetchAttributes(con, processInstanceID, 1, filter, engine, dbType, xmlGen, "", false, false);
			}
			else
			{
				mainCode = 11;           
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if (mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMFetchProcessInstanceAttributes"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(fetchResult);
				sXML.append(xmlGen.closeOutputFile("WMFetchProcessInstanceAttributes"));
			}
		 }
		 catch(NumberFormatException ne)
		 {
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		 catch (WFSException wfse){
			mainCode=wfse.getMainErrorCode();
			subCode=wfse.getSubErrorCode();
			errMsg=wfse.getMessage();
			errType=wfse.getTypeOfError();
			errStr=wfse.getErrorDescription();
		}
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 400;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		 catch (Exception e){
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = e.toString();
		}
		catch (Error er){
			WFSUtil.printErr("",er);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = er.toString();
		}
		finally
		{
			
			if (mainCode != 0){        
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}		
		
		return sXML.toString();	
    }
	/*****************************************************************************
		This  Fetches the value of an attribute of the process instance.
		@throws				JTSException
		@param	con			reference of the java.sql.Connection object.
		@param	xmlParserData	reference of XMLParser object.
		@param	xmlGen	reference of XMLGenerator object.
		@return	String Output XML String.
	******************************************************************************/
	
   	public String WMGetProcessInstanceAttributeValue(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
	{
	    
		String		processInstanceID =null;
		PreparedStatement 	pstmt = null;
		
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		StringBuffer	sXML = null; 
		int dbtype;
        String engine = null;

		try
		{
			int sessionId		= xmlParserData.getIntOf( "SessionId", 0,true);
			processInstanceID	= xmlParserData.getValueOf( "ProcessInstanceId", "", false );
            String attributeName = xmlParserData.getValueOf("Name", "", false);
            engine					= xmlParserData.getValueOf( "EngineName","", false );
			dbtype = ServerProperty.getReference().getDBType(engine);

			char omniService =xmlParserData.getCharOf("OmniService", 'N', true);

			WFParticipant participant = null;

			if(omniService == 'Y' )
			{
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
				participant = WFSUtil.WFCheckSession( con, sessionId );

			StringBuffer buffer = new StringBuffer(100);	

			if ( participant != null )
			{       
				participant.getid();
				participant.gettype();
				buffer = new StringBuffer((String) WFSUtil.fetchAttributes(con,processInstanceID,1 , "", engine, dbtype, xmlGen,attributeName,false,false));

			}
			else
			{
				mainCode = 11;     
                subCode = 0; 
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if ( mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMGetProcessInstanceAttributeValue"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(buffer);
				sXML.append(xmlGen.closeOutputFile("WMGetProcessInstanceAttributeValue"));
			}
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 7;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		catch (Exception ex){
			WFSUtil.printErr("",ex);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ex.toString();
		}
		catch (Error exErr){
			WFSUtil.printErr("",exErr);
			mainCode = 400;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = exErr.toString();
		}
		finally
		{
			try{
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
			}catch(Exception se){}
			
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}

		return sXML.toString();	
	}

   	public String WMAssignProcessInstanceAttribute(Connection con, XMLParser xmlParserData, XMLGenerator xmlGen) throws JTSException, WFSException
	{
	    
		String		processInstanceID = null;

		PreparedStatement 	pstmt = null;
		Statement 			stmt = null;
			
		
		String		errType	= "TEMPORARY";
		int				mainCode	= 0;
		int				subCode	= 0;
		String		errMsg	= null;
		String		errStr = null;
		StringBuffer	sXML = null; 
		String engine = null;
		try
		{
			int sessionId		= xmlParserData.getIntOf( "SessionId",0 , false);
			processInstanceID	= xmlParserData.getValueOf( "ProcessInstanceId", "", false );
			
            HashMap map = new HashMap( 1, 1.0F );
            
				String attrName = xmlParserData.getValueOf( "Name", "", false );
				int attrType = xmlParserData.getIntOf( "Type", 0, false );
				xmlParserData.getIntOf( "Length", 0, false );
				String attrValue = xmlParserData.getValueOf( "Value", "", true );
				map.put( attrName.toUpperCase(), new WMAttribute( attrName, attrValue, attrType ) );
			
				engine				= xmlParserData.getValueOf( "EngineName");
				ServerProperty.getReference().getDBType(engine);

			WFParticipant participant = WFSUtil.WFCheckSession( con, sessionId );
			if ( participant != null )
			{
				WFSUtil.setAttributes( con, participant, map, engine, processInstanceID, 1, xmlGen, null );
			}
            else
			{
				mainCode = 11; 
                subCode = 0;
                errType = "TEMPORARY";
                errMsg = WFSErrorMsg.getMessage(mainCode);
	            errStr = WFSErrorMsg.getMessage(subCode);
				
			}
			
			if ( mainCode == 0)
			{
				sXML = new StringBuffer(500);
				sXML.append(xmlGen.createOutputFile("WMAssignProcessInstanceAttribute"));
				sXML.append("<Exception>\n");
				sXML.append("<MainCode>0</MainCode>\n");
				sXML.append("</Exception>\n");
				sXML.append(xmlGen.closeOutputFile("WMAssignProcessInstanceAttribute"));
			}
		}
		 catch(NumberFormatException ne)
		 {
			WFSUtil.printErr("",ne);
			mainCode = 8;
			subCode = 802;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();
		}
		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 8;
			subCode = 803;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ne.toString();  
	    }
		catch (WFSException wfse)
		{
			mainCode = 8;
			subCode = wfse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = WFSErrorMsg.getMessage(subCode);			
		}
		catch (JTSException jtse){
			WFSUtil.printErr("",jtse);
			mainCode = 8;
			subCode = jtse.getErrorCode();
			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = jtse.getMessage();
		}
		catch (Exception ex){
			WFSUtil.printErr("",ex);
			mainCode = 8;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = ex.toString();
		}
		catch (Error exErr){
			WFSUtil.printErr("",exErr);
			mainCode = 8;
			subCode = 804;

			errMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			errStr = exErr.toString();
		}
		finally
		{
			try{
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt=null;
			}
			}catch(Exception se){}
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, errMsg, errStr);
			}
		}
		return sXML.toString();	
	}
}
