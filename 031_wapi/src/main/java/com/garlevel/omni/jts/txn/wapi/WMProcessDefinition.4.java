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

public class WMProcessDefinition extends NGOServerInterface
{


// WMTerminateProcessInstance
//-----------------------------------------------------------------------
public String WMTerminateProcessInstance (Connection conn, XMLParser parser, XMLGenerator gen)
throws JTSException , WFSException
{
	PreparedStatement stmt = null;
	StringBuffer outputXMLBuf = null;
	WFParticipant participant = null;
	int dbType = 0;
	int mainCode = 0, subCode = 0, processDefId = 0, activityId = 0;
	int processInstanceState = 0, sessionId = 0;
	String processInstanceId = null, activityName = "";
	String engineName = null, mainMessage = null, subMessage = null, errType = "TEMPORARY";


	// Log Details are saved in following variables.
	int participantId = 0;
	String participantName = null;


	try
	{

	// Sets Input Parameters
	sessionId = parser.getIntOf( "SessionId", 0, false);
	processInstanceId = parser.getValueOf( "ProcessInstanceId", "", false);

	engineName = parser.getValueOf( "EngineName" );

	// gets Database Type
	dbType = ServerProperty.getReference().getDBType( engineName );

	//Check for session
	participant = WFSUtil.WFCheckSession( conn, sessionId );

	if (participant != null)
	{
		participantId = participant.getid();
		participant.gettype();
		participantName = participant.getname();

		ResultSet resultset;
		StringBuffer sbuf = new StringBuffer();
		/* Check for Process Instance ID */
		    sbuf.append(" Select ProcessInstanceState,ProcessDefID from ")
				.append(" ProcessInstanceTable where ProcessInstanceID = ? ");
			stmt = conn.prepareStatement(sbuf.toString());
			WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
			resultset = stmt.executeQuery();

		if ( resultset.next() )
		{
			processInstanceState = resultset.getInt(1);

			// Instances already in state 4, 5 or 6 are not terminated again
			if (processInstanceState != 4 &&
				processInstanceState != 5 &&
				processInstanceState != 6
			)
			{
				processDefId = resultset.getInt(2);

				// Close the ResultSet Object and set it to null
				if( resultset != null )
				{
					resultset.close();
					resultset = null;
				}

				if ( conn.getAutoCommit() )
								conn.setAutoCommit( false);


				//Create String Buffer With Size = 250 Characters.
				StringBuffer tmpStrBuff = new StringBuffer(250);	

				// Move data To QueueHistoryTable
				tmpStrBuff.append( "Insert Into QueueHistoryTable (");
				tmpStrBuff.append("ProcessDefId,ProcessName,ProcessVersion,ProcessInstanceId,ProcessInstanceName,");
				tmpStrBuff.append("ActivityId,ActivityName,ParentWorkItemId,WorkItemId,ProcessInstanceState,WorkItemState,");
				tmpStrBuff.append("Statename, InstrumentStatus, CheckListCompleteFlag, IntroductionDateTime, CreatedDateTime,");
			tmpStrBuff.append("IntroducedBy, CreatedByName, EntryDateTime, HoldStatus, PriorityLevel, ValidTill, SaveStage,");
			tmpStrBuff.append("PreviousStage, ExpectedWorkItemDelayTime, ExpectedProcessDelayTime, Status,");
			tmpStrBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
			tmpStrBuff.append("VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2,");
			tmpStrBuff.append("VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
			tmpStrBuff.append("VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag) ");

				tmpStrBuff.append(" Select " ); 
				tmpStrBuff.append("a.ProcessDefId,ProcessName,ProcessVersion,a.ProcessInstanceId,a.ProcessInstanceId,");
				tmpStrBuff.append("ActivityId,ActivityName,a.ParentWorkItemId,a.WorkItemId,");
				tmpStrBuff.append("4,");
				tmpStrBuff.append("4,");
				tmpStrBuff.append("N'TERMINATED'");
				tmpStrBuff.append(", InstrumentStatus, CheckListCompleteFlag, IntroductionDateTime, a.CreatedDateTime,");
				tmpStrBuff.append("IntroducedBy, CreatedByName, EntryDateTime, HoldStatus, PriorityLevel, ValidTill, SaveStage,");
				tmpStrBuff.append("PreviousStage, ExpectedWorkItemDelay, ExpectedProcessDelay, Status,");
		tmpStrBuff.append("VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,");
		tmpStrBuff.append("VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_LONG1, VAR_LONG2,");
		tmpStrBuff.append("VAR_LONG3, VAR_LONG4, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
		tmpStrBuff.append("VAR_STR7, VAR_STR8, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5,LastProcessedBy,ProcessedBy,ReferredTo,ReferredToName,ReferredBy,ReferredByName,CollectFlag");
		tmpStrBuff.append(" From worklisttable a, queuedatatable b ,ProcessInstanceTable c ");
				tmpStrBuff.append(" Where a.ProcessInstanceId = "); 
				tmpStrBuff.append("?");
				tmpStrBuff.append(" And a.ProcessInstanceId = c.ProcessInstanceId And a.ProcessInstanceId = b.ProcessInstanceId");
		

						int res[] = new int[4];
						stmt.close();
						stmt = conn.prepareStatement( tmpStrBuff.toString() );
						WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
						res[0] = stmt.executeUpdate();

				StringBuffer delWorkinProcess1 = new StringBuffer(100);
				delWorkinProcess1.append(" Delete From worklisttable where processInstanceId = ");
				delWorkinProcess1.append("?");
				stmt.close();
				stmt = conn.prepareStatement( delWorkinProcess1.toString() );
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				res[1] = stmt.executeUpdate();

			// Delete Processinstance Variable
				StringBuffer delqueuedata= new StringBuffer(100);
				delqueuedata.append(" Delete From queuedatatable where processInstanceId = ");
				delqueuedata.append("?");
				stmt.close();
				stmt = conn.prepareStatement( delqueuedata.toString() );
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				res[2] = stmt.executeUpdate();


			StringBuffer tmputility = new StringBuffer(100);
			tmputility.append(" Delete From ProcessInstanceTable where processInstanceId = ");
			tmputility.append("?");
			stmt.close();
			stmt = conn.prepareStatement( tmputility.toString() );
			WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);

				res[3] = stmt.executeUpdate();

				if( res[0]>0 && res[1]>0 && res[2]>0 && res[3]>0 )  
			{
				if ( !conn.getAutoCommit() )
				{
					conn.commit();
					conn.setAutoCommit( true);
				}

				// Read the activity of the moved work item for the log
				stmt.close();
				stmt = conn.prepareStatement(new StringBuffer().append(" Select activityId,activityName")
						.append("\tfrom QueueHistoryTable where ProcessInstanceID = ? ").toString());
				WFSUtil.DB_SetString(1, processInstanceId, stmt, dbType);
				ResultSet tempRs = stmt.executeQuery();

				if ( tempRs.next() )
				{
					activityId = tempRs.getInt(1);
					activityName = tempRs.getString(2);
				}

				// Close the ResultSet Object and set it to null
				if( tempRs != null )
				{
					tempRs.close();
					tempRs = null;
				}

				// Close the Statement Object and set it to null
				if( stmt != null )
				{
					stmt.close();
					stmt = null;
				}

				// Log the termination
				WFSUtil.generateLog(engineName,conn, 25, processInstanceId,0,processDefId,
				activityId, activityName, 0, participantId, participantName, processDefId,
				null,null,null,null,null);
			}
			else
			{
				if ( !conn.getAutoCommit() )
				{
					conn.rollback();
					conn.setAutoCommit( true);
				}
				mainCode = 4;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage( mainCode );
				subMessage = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
	   }
		else
		{
			// Close the ResultSet Object and set it to null
			if( resultset != null )
			{
				resultset.close();
				resultset = null;
			}

			mainCode = 4;
			subCode = 10;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}
	   }
		else
		{
			// Close the ResultSet Object and set it to null
			if( resultset != null )
			{
				resultset.close();
				resultset = null;
			}

			// Close the Statement Object and set it to null
			stmt.close();
			stmt = null;
			mainCode = 4;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}
	 }
		else
		{
			mainCode = 11;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}

		if ( mainCode == 0)
		{
			outputXMLBuf = new StringBuffer(500);
		outputXMLBuf.append( gen.createOutputFile( "WMTerminateProcessInstance" ));
		outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
		outputXMLBuf.append( gen.closeOutputFile( "WMTerminateProcessInstance" ));
	   }
	}
	catch ( SQLException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 4;
		subCode = 801;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "FATAL";
		if( exception.getErrorCode() == 0)
		{
			if( exception.getSQLState().equalsIgnoreCase("08S01"))
			{
				subMessage = new StringBuffer().append(new JTSSQLError(exception.getSQLState()).getMessage()).append("(SQL State : ")
					.append(exception.getSQLState()).append(")").toString();
			}
		}
		else
		{
			subMessage = exception.getMessage();	
		}
	   }
		catch( java.lang.NumberFormatException exception)
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
 	   }
		catch( java.lang.NullPointerException exception)
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
	   }
		catch( JTSException exception )
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = exception.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.getMessage();
	   }
		catch ( Exception exception )
		{
			WFSUtil.printErr("",exception);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = exception.toString();
	   }
	catch (Error e) 
	{
		WFSUtil.printErr("",e);
		mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			errType = "TEMPORARY";
			subMessage = e.toString();
		}
	   finally
	   {
			try 
		{
			if ( !conn.getAutoCommit() )
				{
				conn.rollback();
					conn.setAutoCommit( true);
			}

				if( stmt != null )
				{
					stmt.close();
					stmt = null;
				}
			}
		catch ( Exception e )
			{}

			if (mainCode != 0) 
			throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage); 
		}

	 return   outputXMLBuf.toString();
	}


// WMFetchProcessInstanceState
public String WMFetchProcessInstanceState(Connection conn,XMLParser parser,XMLGenerator gen) throws JTSException , WFSException
{
	WFParticipant participant = null;
	ResultSet rs = null;
	int mainCode = 0, subCode = 0, processDefId = 0;
	String processInstanceId = null;
	String mainMessage = null, subMessage = null;

	StringBuffer outputXMLBuf = null;		
	StringBuffer Buffer = new StringBuffer(100);
	PreparedStatement stmt = null;
	String engineName = null,errType = "TEMPORARY";
	int sessionId = 0, dbType = 0,noOfRecordsToFetch=0;
	char countFlag='N';
	int retrievedRecordCount = 0;

   try 
	{
		sessionId = parser.getIntOf( "SessionId",0, false);

		countFlag = parser.getCharOf("CountFlag", 'N', true);

		processInstanceId = parser.getValueOf( "ProcessInstanceId" ,"", false);

		engineName = parser.getValueOf( "EngineName" );
		dbType = ServerProperty.getReference().getDBType( engineName );


		//Get the number of records to fetch at time Start
		noOfRecordsToFetch = parser.getIntOf( "NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true );
		if( noOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || noOfRecordsToFetch <=0)
			noOfRecordsToFetch = ServerProperty.getReference().getBatchSize();
 

		// Sets Input Parameters
		parser.getValueOf( "LastValue","", true );

		//get Participant Details
		participant = WFSUtil.WFCheckSession( conn, sessionId );

		if( participant != null )
		{
			participant.getid();
			participant.gettype();

	    	stmt = conn.prepareStatement( new StringBuffer().append(" Select DISTINCT ProcessDefId from queueview where ProcessInstanceId = ? ")
				.append(WFSUtil.getQueryLockHintStr(dbType)).toString() );
			
			WFSUtil.DB_SetString(1,processInstanceId,stmt,dbType );
			stmt.execute();
			rs=stmt.getResultSet();

			// Process definition of the instance
			if ( rs.next() )
				processDefId = rs.getInt(1);

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 

			// If countFlag is 'Y' then fetch the count of records.
			if (countFlag == 'Y') 
			{
			stmt = conn.prepareStatement( new StringBuffer().append("Select COUNT(*) from StatesDefTable where ProcessDefId  = ? ")
			// Append Filter
				.append(WFSUtil.getFilter(parser, conn)).toString());
			stmt.setInt(1,processDefId);
			stmt.execute();
			rs = stmt.getResultSet();
			if (rs.next()) 
			{
				Buffer.append( gen.writeValueOf("Count", String.valueOf(rs.getInt(1))));
			}

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 
			}

			stmt = conn.prepareStatement( new StringBuffer().append( "Select StateName from StatesDefTable where ProcessDefId  = ? ")
			// Append Filter
				.append(WFSUtil.getFilter(parser, conn))
				.append(WFSUtil.getBatch( parser, "", 0, "StateName", 10)).toString());
			
			stmt.setInt(1,processDefId);
			stmt.execute();
			rs = stmt.getResultSet();
			
			while (rs.next() && retrievedRecordCount<noOfRecordsToFetch)
				{
					retrievedRecordCount++;
				Buffer.append( gen.writeValueOf("ProcessInstanceState", rs.getString(1)));
			}

			// Close the ResultSet Object and set it to null
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			stmt.close(); 
			
			if (retrievedRecordCount > 0){
				Buffer.insert(0,"<ProcessInstanceStates>\n");
				Buffer.append("</ProcessInstanceStates>\n");
			}
			else
			{
	            mainCode = 18;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage( mainCode );
				subMessage = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
			Buffer.append(gen.writeValueOf("RetrievedCount", String.valueOf(retrievedRecordCount)));
		}
		else
		{
			mainCode = 11;
			subCode = 0;
			mainMessage = WFSErrorMsg.getMessage( mainCode );
			subMessage = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}

		if ( mainCode == 0)
		{
			outputXMLBuf = new StringBuffer(500);
			outputXMLBuf.append( gen.createOutputFile( "WMFetchProcessInstanceState" ));
			outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

			outputXMLBuf.append(Buffer);
		
			outputXMLBuf.append( gen.closeOutputFile( "WMFetchProcessInstanceState" ) );
		}
	}

	catch ( SQLException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 15;
		subCode = 801;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "FATAL";
		if( exception.getErrorCode() == 0)
		{
			if( exception.getSQLState().equalsIgnoreCase("08S01"))
			{
				subMessage = new StringBuffer().append(new JTSSQLError(exception.getSQLState()).getMessage()).append("(SQL State : ")
					.append(exception.getSQLState()).append(")").toString();
			}
		}
		else
		{
			subMessage = exception.getMessage();	
		}
	}
	catch( java.lang.NumberFormatException exception)
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 802;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch( java.lang.NullPointerException exception)
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 803;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch( JTSException exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = exception.getErrorCode();
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.getMessage();
	}
	catch ( Exception exception )
	{
		WFSUtil.printErr("",exception);
		mainCode = 400;
		subCode = 804;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = exception.toString();
	}
	catch (Error e) 
	{
		WFSUtil.printErr("",e);
		mainCode = 400;
		subCode = 804;
		mainMessage = WFSErrorMsg.getMessage( mainCode );
		errType = "TEMPORARY";
		subMessage = e.toString();
	}
	finally
	{
		try 
		{
			if( stmt != null )
			{
				stmt.close();
				stmt = null;
			}
		}
		catch ( Exception e )
		{}

		if (mainCode != 0) 
			throw new WFSException(mainCode, subCode, errType, mainMessage, subMessage); 
	}
        return outputXMLBuf.toString();
}



}
