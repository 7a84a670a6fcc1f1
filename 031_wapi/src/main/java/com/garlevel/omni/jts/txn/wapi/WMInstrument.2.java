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

/**
 * Request handlers that read their input through XMLParser and return an XML string. Each one
 * reports failure by throwing WFSException built from mainCode and subErrorCode.
 */
public class WMInstrument extends NGOServerInterface 
{

	/**
	Function of WFGetStateList
	Retreives All States For Given ProcessDefId/ProcessName
	@param connection java.sql.Connection.
	@param parser input holding : SessionId,ProcessDefinitionID,ProcessName,EngineName,
		NoOfRecordsToFetch,SortOrder,OrderBy,LastValue,LastIndex
	@param generator XML output generator
	@returns XML string
		format:
	 <Exception><MainCode>0</MainCode></Exception>
	 <StateList>
	    <StateInfo>
	       <ID>
	       <StateName>
	    </StateInfo>
	    ...
	 </StateList>
	 <TotalCount>
	 <RetrievedCount>
	@exception com.garlevel.omni.jts.excp.JTSException
	@exception com.garlevel.omni.jts.excp.WFSException
	 */
	public String WFGetStateList(Connection connection, XMLParser parser, XMLGenerator generator)throws JTSException, WFSException {
		StringBuffer output = null;
		PreparedStatement pstmtGetAllActivities = null;
		
		int mainCode = 0;
		int subErrorCode = 0;
		String errorDescription = null; 
		String errorType = "TEMPORARY";
		String errorDetails = null;
		
		try {
			int nSessionId;
			
			nSessionId = parser.getIntOf("SessionId", 0,false);
			int nProcessDefId = parser.getIntOf("ProcessDefinitionID",0,true);
			
			String sProcessName ="";
			// ProcessName is read only when no ProcessDefinitionID is given. A nonzero id always
			// wins.
			if (nProcessDefId==0)	
				sProcessName = parser.getValueOf("ProcessName","",true);
			
			String sEngineName = parser.getValueOf("EngineName");
			// The DB type chooses how WFSUtil.TO_STRING and DB_LEN wrap columns and literals for
			// this engine.
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			
			int nNoOfRecordsToFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);  
			char cQueryOrder = parser.getCharOf("SortOrder",'A',true);
			int nOrderCriteria = parser.getIntOf("OrderBy",1,true);
			String sLastValue = parser.getValueOf("LastValue","",true);
			int nLastIndex = parser.getIntOf("LastIndex",0,true);
			
			StringBuffer elements = new StringBuffer(100);
			String	 sOperator = "",
					sEquator = "",
					sOrderBy = "",
					sLastClause = "",
					sCriteria = "";
			// set when the last value is passed as a bind parameter
			boolean bindLastValue = false;
			
			String sSelectAllActivities;
			
			WFParticipant participant = WFSUtil.WFCheckSession(connection, nSessionId);
			
			// The page size is clamped to the server batch size. With a batch size of 100, a
			// request for 500, 0 or -3 becomes 100.
			if(nNoOfRecordsToFetch > ServerProperty.getReference().getBatchSize() || nNoOfRecordsToFetch <= 0) 
				nNoOfRecordsToFetch = ServerProperty.getReference().getBatchSize(); 
			
			if(participant != null)
			{
				switch( cQueryOrder ) 
				{
					case 'A':
						{
							sOperator = ">";
							sEquator = ">=";
							sCriteria = " ASC";
							break;
						}
					case 'D' :
						{
							sOperator = "<";
							sEquator = "<=";
							sCriteria = " DESC";
							break;
						}
				}
				
				// Keyset paging: OrderBy 1 sorts by state id and resumes after LastIndex. OrderBy
				// 2 sorts by name, then id, and resumes from the LastValue/LastIndex pair. Any
				// other OrderBy adds neither ordering nor a continuation clause.
				switch(nOrderCriteria) {
				case 1:
					sOrderBy = new StringBuffer().append(" Order by 1 ").append( sCriteria).toString();
					if (nLastIndex>0)
						sLastClause = new StringBuffer().append(" and StateId").append( sOperator).append( nLastIndex).toString();
					break;
					case 2 :
					{
						sOrderBy = new StringBuffer().append(" Order by 2 ").append( 
									sCriteria).append(",1 ").append( 
									sCriteria).toString();
						
						if (nLastIndex>0 && !sLastValue.equals("")) {
							// Ascending example: LastValue "Review" and LastIndex 7 keep rows
							// whose name sorts after "Review", or whose name is at least "Review"
							// and whose id is above 7. Both placeholders take LastValue.
							sLastClause = new StringBuffer().append(
								" and ( statename ").append( sOperator
								).append("?").append(
								" or ( statename ").append( sEquator
								).append("?").append(" and stateid ").append(
								sOperator).append( nLastIndex).append("))").toString();
							bindLastValue = true;
						}
						break;
					}
				}
				
				if(sProcessName.equals("")) {
					sSelectAllActivities = new StringBuffer(
						"select  stateid,statename from statesdeftable where statesdeftable.processdefid= ").append(
						nProcessDefId).append( sLastClause).append( sOrderBy).toString();
				}
				else {
					// A process name matches every ProcessDefTable row with that name. DISTINCT
					// keeps a state shared by several of those definitions from being listed
					// twice.
					sSelectAllActivities = new StringBuffer(
						"select  DISTINCT stateid,statename from statesdeftable where statesdeftable.processdefid ").append(
						"\tin ( Select processdefid from ProcessDefTable where ").append( 
						WFSUtil.TO_STRING("ProcessName",false,nDBType)).append(
						"\t= ").append( WFSUtil.TO_STRING(
						WFSUtil.TO_STRING(sProcessName,true,nDBType),false,nDBType)
						).append(" ) ").append( sLastClause).append( sOrderBy).toString();
				}
				
				pstmtGetAllActivities = connection.prepareStatement(sSelectAllActivities);
				// These two placeholders are the only bind parameters in this query, so positions
				// 1 and 2 always match the continuation clause.
				if (bindLastValue) {
					pstmtGetAllActivities.setString(1, sLastValue);
					pstmtGetAllActivities.setString(2, sLastValue);
				}
				pstmtGetAllActivities.execute();
				
				ResultSet resultData = pstmtGetAllActivities.getResultSet();
				
				int counter = 0, 
					rowcount = 0;

				elements.append( "\n<StateList>\n");
				
				// Every row is read, but only the first NoOfRecordsToFetch are written. TotalCount
				// is therefore all rows past the continuation point, and RetrievedCount is the
				// page size actually returned.
				while( resultData.next()) 
				{
					if( counter < nNoOfRecordsToFetch) 
					{
						elements.append( "\n<StateInfo>\n");
						elements.append( generator.writeValueOf("ID",
							String.valueOf( resultData.getInt( 1))));//STATEID
						elements.append( generator.writeValueOf("StateName", 
							resultData.getString( 2))); //STATENAME
						elements.append( "\n</StateInfo>\n");
						counter++;
					}
					rowcount++;
				}
				
				// An empty page does not produce an empty list. It raises mainCode 18, so the
				// caller gets an exception instead of XML.
				if( counter > 0) 
				{
					elements.append( "</StateList>\n");
					elements.append( generator.writeValueOf("TotalCount",
						String.valueOf( rowcount)));
					elements.append(  generator.writeValueOf("RetrievedCount",
						String.valueOf( counter)));
				} 
				else
				{
					mainCode = 18;
					subErrorCode = 0;
					errorDescription = WFSErrorMsg.getMessage( mainCode); 
					errorDetails = WFSErrorMsg.getMessage( subErrorCode);
					errorType = "TEMPORARY";
				}
			} // Invalid Session
			else 
			{ 
				mainCode = 11;
				subErrorCode = 0;
				errorDescription = WFSErrorMsg.getMessage( mainCode); 
				errorDetails = WFSErrorMsg.getMessage( subErrorCode);
				errorType = "TEMPORARY";
			}
			
			if ( mainCode == 0 )
			{
				output = new StringBuffer( 500);
				output.append( generator.createOutputFile("WFGetStateList")
				).append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n").append( elements
				).append( generator.closeOutputFile("WFGetStateList"));
			}
		}
		catch (SQLException sqle)//In case of error.
		{
			WFSUtil.printErr( "", sqle);
			mainCode = 15;
			subErrorCode = 801;
			errorDescription = WFSErrorMsg.getMessage( mainCode);
			errorType = "FATAL";
			
			// With a vendor error code of 0, details are filled only for SQL state 08S01. Other
			// states leave errorDetails null.
			if( sqle.getErrorCode() == 0) 
			{
				if( sqle.getSQLState().equalsIgnoreCase( "08S01")) 
				{
					errorDetails = new StringBuffer().append( new JTSSQLError( 
						sqle.getSQLState()).getMessage()).append( "(SQL State : "
						).append( sqle.getSQLState()).append( ")").toString();
				}
			}
			else 
			{
				errorDetails = sqle.getMessage();
			}
		}
		catch (NumberFormatException nfe)//In case of error.
		{
			WFSUtil.printErr( "", nfe);
			mainCode = 400;
			subErrorCode = 802;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nfe.toString();
		}
		catch (NullPointerException nullpe)//In case of error.
		{
			WFSUtil.printErr( "", nullpe);
			mainCode = 400;
			subErrorCode = 803;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nullpe.toString();
		}
		catch( JTSException jtse)
		{
			WFSUtil.printErr( "", jtse);
			mainCode = 400;
			subErrorCode = jtse.getErrorCode();
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = jtse.getMessage();		
		} 
		catch( Exception excp)
		{
			WFSUtil.printErr( "", excp);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = excp.toString();		
		} 
		catch( Error error) 
		{
			WFSUtil.printErr( "", error);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = error.toString();		
		}
		finally
		{
			try
			{
				if ( pstmtGetAllActivities != null )   //destroing the Prepared statement.
				{
					pstmtGetAllActivities.close();
					pstmtGetAllActivities = null;
				}
			}
			catch ( Exception e ) {}
			
			// Throwing from finally means every failure path leaves here. The return below is
			// reached only when mainCode is 0, and only then is output built. The statement is
			// closed first, and any close error is ignored.
			if ( mainCode != 0 )	
			{
				throw new WFSException( mainCode, subErrorCode, errorType, errorDescription, errorDetails);
			}
		}
		return output.toString();
	}

	/**
	 * WFGetProcessVariables
	 * Retrieves the attribute information for Given ProcessdefId or ProcessName <br>
	 * along with ActivityId ActivityType or using SearchScope.Any One of these  
	 * Criteria.
	 * 1. ActivityId
	 * 2. ActivityType
	 * 3. SearchScope
	 * @param connection
	 * @param parser
	 * @param generator
	 * @return XML string 
	 * @throws com.garlevel.omni.jts.excp.JTSException
	@throws com.garlevel.omni.jts.excp.WFSException
	 */
	public String WFGetProcessVariables(Connection connection, XMLParser parser, XMLGenerator generator)
									throws JTSException,WFSException
	{
		StringBuffer output = null;
		PreparedStatement pstmtAttributeInfo = null;
		
		int mainCode = 0,
			subErrorCode = 0;
		String errorDescription = null,
				errorDetails = null;
		String errorType = "TEMPORARY";
		
		try
		{
			int nSessionId = parser.getIntOf("SessionId", 0, false);
			int nProcessDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
			
			String sProcessName = "";
			if (nProcessDefId == 0)	
				sProcessName = parser.getValueOf("ProcessName", "",	false);
			
			int nActivityId = parser.getIntOf("ActivityId", 0, true);
			int nActivityType = parser.getIntOf("ActivityType", 0, true);
			
			String sEngineName = parser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(sEngineName);
			
			StringBuffer elements = new StringBuffer(100);
			String sSelectAttributeInfo;
			
			WFParticipant participant = WFSUtil.WFCheckSession( connection, nSessionId);
			
			if (nProcessDefId == 0) {
				// A name resolves to its highest ProcessDefID. If no process has that name, MAX
				// yields NULL, getInt reads it as 0, and the queries below run with ProcessDefID
				// 0.
				pstmtAttributeInfo = connection.prepareStatement(
					new StringBuffer().append("Select max(ProcessDefID)").append(
					" from ProcessDefTable where ").append( WFSUtil.TO_STRING("ProcessName",false,nDBType)).append(
					" = ").append( WFSUtil.TO_STRING(
					WFSUtil.TO_STRING(sProcessName,true,nDBType),false,nDBType)).toString());
				pstmtAttributeInfo.execute();
				
				ResultSet resultData = pstmtAttributeInfo.getResultSet();
				if( resultData.next()) {
					nProcessDefId = resultData.getInt( 1);
				}
					
				// This statement is closed here because the variable is reassigned below. The
				// finally block only closes whichever statement it holds last.
				pstmtAttributeInfo.close();
			}
			
			// Only participants of type 'U' get variables. Any other type receives the same
			// mainCode 11 as an invalid session.
			if(participant != null && participant.gettype() == 'U')
			{
				int nSearchActivityId;
				int nParticipantId = participant.getid();
				int nUserType = participant.gettype();
				String sParticipantName = participant.getname();
				String sAccessLevel = "";
				String sVariableId = null;
				String sVariableLengthCondition = new StringBuffer().append(
					WFSUtil.DB_LEN("UserDefinedName",nDBType)
					).append(" > 0 ").toString();
				String sSearchScope = parser.getValueOf("SearchScope", "", true);
				
				// A non-empty SearchScope takes precedence, and ActivityId and ActivityType are
				// then ignored.
				if(!sSearchScope.equals("")) {
					nSearchActivityId = WFSUtil.getSearchActivityForUser(connection, nProcessDefId, nParticipantId, nDBType);
				
					if(nSearchActivityId > 0) {
						// Each scope value gets its own placeholder, after ProcessDefID (1) and
						// the search activity (2). Example: "'A','B'" gives "?, ?" bound at
						// positions 3 and 4.
						String[] scopeValues = splitScopeList(sSearchScope);
						StringBuffer scopePlaceholders = new StringBuffer();
						for (int i = 0; i < scopeValues.length; i++) {
							if (i > 0)
								scopePlaceholders.append(", ");
							scopePlaceholders.append("?");
						}
						pstmtAttributeInfo = connection.prepareStatement(
							new StringBuffer().append(" Select FieldName as AttributeName , ").append(
							"VariableScope , Scope  , VariableType as Type , 1024 as Length ").append(
							"from WFSearchVariableTable left outer join VarMappingTable on ").append(
							WFSUtil.TO_STRING("WFSearchVariableTable.FieldName",false,nDBType)).append(" = ").append(
							WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).append(
							" where WFSearchVariableTable.ProcessDefID = ? ").append( 
							"and WFSearchVariableTable.activityID = ? and Scope in ( ").append(
							scopePlaceholders).append(" ) and (VarMappingTable.ProcessDefID is null or ").append(
							"VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) order by ").append(
							"Scope asc, OrderId asc ").toString());
						pstmtAttributeInfo.setInt(1, nProcessDefId);
						pstmtAttributeInfo.setInt(2, nSearchActivityId);
						for (int i = 0; i < scopeValues.length; i++) {
							pstmtAttributeInfo.setString(3 + i, scopeValues[i]);
						}
					} else {
						// The user has no search activity for this process, so a SearchScope
						// request cannot be answered.
						mainCode = 400;
						subErrorCode = 838;
						errorDescription = WFSErrorMsg.getMessage(mainCode);
						errorDetails = WFSErrorMsg.getMessage(subErrorCode);
						errorType = "TEMPORARY";
					}
				}
				else if(nActivityId != 0 || (nActivityType == 0 || nActivityType == 1)) {
					// With no activity given, every mapped variable with a non-empty name is
					// returned, and its attribute column is the constant 'R'.
					if(nActivityId == 0 && nActivityType == 0) 
					{ 
						pstmtAttributeInfo = connection.prepareStatement(
							new StringBuffer().append(" Select UserDefinedName , VariableScope , ").append(
							"'R' , VariableType , VariableLength ").append( "from VarMappingTable ").append(
							"where  ProcessDefID =   ? ").append( " and ").append(
							sVariableLengthCondition).toString());
						pstmtAttributeInfo.setInt( 1, nProcessDefId);
					} 
					else if (nActivityId != 0)
					{
						sSelectAttributeInfo = new StringBuffer(
							" Select DISTINCT UserDefinedName as AttributeName , VariableScope , ").append( 
							"Attribute  , VariableType as Type , VariableLength from VarMappingTable , ").append( 
							"ActivityAssociationTable where ActivityAssociationTable.ProcessDefID = ").append( 
							"VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ").append(
							WFSUtil.TO_STRING("ActivityAssociationTable.FieldName",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).append(
							" and DefinitionType in ( 'I' , 'Q' , 'U' , 'M' ) and ").append(
							"Attribute in ( 'O', 'B' , 'R' , 'M' ) and VarMappingTable.ProcessDefID =   ? ").toString();
						pstmtAttributeInfo = connection.prepareStatement(sSelectAttributeInfo);
						pstmtAttributeInfo.setInt( 1, nActivityId);
						pstmtAttributeInfo.setInt( 2, nProcessDefId);
					} else {
						sSelectAttributeInfo = new StringBuffer(
							" Select DISTINCT UserDefinedName as AttributeName , VariableScope , ").append( 
							"Attribute , VariableType as Type , VariableLength from VarMappingTable , ").append( 
							"ActivityAssociationTable , ActivityTable where ").append( 
							"ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ").append( 
							"ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ").append(
							"ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ").append(
							WFSUtil.TO_STRING("ActivityTable.primaryActivity",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("Y",true,nDBType)).append(
							" and ActivityTable.ActivityType = ? and ").append(
							WFSUtil.TO_STRING("ActivityAssociationTable.FieldName",false,nDBType)).append(
							" = ").append( WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,nDBType)).toString();
						sSelectAttributeInfo = new StringBuffer().append( sSelectAttributeInfo).append(
							" and DefinitionType in ( 'I' , 'Q' , 'U' , 'M' ) and Attribute in ").append( 
							"( 'O', 'B' , 'R' , 'M' ) and VarMappingTable.ProcessDefID =   ?  ").toString();
						pstmtAttributeInfo = connection.prepareStatement(sSelectAttributeInfo);
						pstmtAttributeInfo.setInt( 1, nActivityType);
						pstmtAttributeInfo.setInt( 2, nProcessDefId);
					}
				} else {
					mainCode = 400;
					subErrorCode = 802;
					errorDescription = WFSErrorMsg.getMessage( mainCode); 
					errorDetails = WFSErrorMsg.getMessage( subErrorCode);
					errorType = "TEMPORARY";
				}
				
				if( mainCode == 0) {
					pstmtAttributeInfo.execute();
					ResultSet resultData = pstmtAttributeInfo.getResultSet();
					
					int	nCounter = 0;
					String	sName = "",
							sVariableType = "0";
					
					elements.append( "<Attributes>\n");
					
					while( resultData.next()) {
						elements.append( "<Attribute>\n");
						sName = resultData.getString( 1);
						elements.append( generator.writeValueOf("Name", sName));	//VariableName
						
						// Attribute Type By variable scope
						elements.append( "<Type>");
						
						sVariableId = resultData.getString( 2);	//VariableScope
						
						char cAttributeType = ' ';
						// wasNull must follow the getString it checks. It reports only on the
						// column read most recently.
						if( !resultData.wasNull()) {
							cAttributeType = sVariableId.toUpperCase().charAt(0);
						}
						
						switch( cAttributeType) {
							case 'I':
								elements.append( "2");
								break;
							case 'C':
							case 'S':
							case 'M':
								elements.append( "3");
								break;
							default:
								elements.append( "1");
						}
							
						sVariableType = resultData.getString( 3);
						cAttributeType = ' ';
						if( !resultData.wasNull()) {
							cAttributeType = sVariableType.toUpperCase().charAt( 0);
						}
						
						switch( cAttributeType) {
							case 'O':
							case 'B':
								elements.append( "3");
								break;
							case 'R':
								elements.append( "1");
								break;
							case 'C':
								elements.append( "4");
								break;
							case 'M':
								elements.append( "2");
								break;
							case 'F':
								elements.append( "5");
								break;
							default:
								elements.append( "0");
								break;
						}

						elements.append( resultData.getInt( 4));	//VariableType
						
						elements.append( "</Type>");						
						
						// When the length column is null, the default depends on scope. A non-null
						// scope other than "I" gets 255, and a null or "I" scope gets 1024.
						sVariableType = resultData.getString( 5);
						if( ( sVariableId != null) && ( !sVariableId.trim().equals( "I"))) {
							if( sVariableType == null)
								elements.append( generator.writeValueOf("Length", "255"));
							else
								elements.append( generator.writeValueOf("Length", sVariableType));	//VariableLength
						}
						else if( sVariableType == null)
							elements.append( generator.writeValueOf("Length", "1024"));
						else
							elements.append( generator.writeValueOf("Length",sVariableType));	//VariableLength
						
						elements.append( "\n</Attribute>\n");
						nCounter++;
					}
					
					pstmtAttributeInfo.close();
					elements.append( "\n</Attributes>\n");
					// Count is written before the zero check. With no rows the error below is
					// thrown and this output is discarded.
					elements.append( generator.writeValueOf("Count", String.valueOf( nCounter)));
					
					if( nCounter == 0) {
						mainCode = 18;
						subErrorCode = 0;
						errorDescription = WFSErrorMsg.getMessage( mainCode); 
						errorDetails = WFSErrorMsg.getMessage( subErrorCode);
						errorType = "TEMPORARY";
					}
				} // valid search criteria
			} // Invalid Session
			else 
			{ 
				mainCode = 11;
				subErrorCode = 0;
				errorDescription = WFSErrorMsg.getMessage( mainCode); 
				errorDetails = WFSErrorMsg.getMessage( subErrorCode);
				errorType = "TEMPORARY";
			}
			if( mainCode == 0 ){
				output = new StringBuffer( 500);
				output.append( generator.createOutputFile("WFGetProcessVariables")
				).append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n").append(
				elements).append( generator.closeOutputFile("WFGetProcessVariables"));	
			}
		}
		catch (SQLException sqle)//In case of error.
		{
			WFSUtil.printErr( "", sqle);
			mainCode = 15;
			subErrorCode = 801;
			errorDescription = WFSErrorMsg.getMessage( mainCode);
			errorType = "FATAL";
			
			if( sqle.getErrorCode() == 0) 
			{
				if( sqle.getSQLState().equalsIgnoreCase( "08S01")) 
				{
					errorDetails = new StringBuffer().append( new JTSSQLError( 
						sqle.getSQLState()).getMessage()).append( "(SQL State : "
						).append( sqle.getSQLState()).append( ")").toString();
				}
			}
			else 
			{
				errorDetails = sqle.getMessage();
			}
		}
		catch (NumberFormatException nfe)//In case of error.
		{
			WFSUtil.printErr( "", nfe);
			mainCode = 400;
			subErrorCode = 802;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nfe.toString();
		}
		catch (NullPointerException nullpe)//In case of error.
		{
			WFSUtil.printErr( "", nullpe);
			mainCode = 400;
			subErrorCode = 803;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = nullpe.toString();
		}
		catch( JTSException jtse)
		{
			WFSUtil.printErr( "", jtse);
			mainCode = 400;
			subErrorCode = jtse.getErrorCode();
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = jtse.getMessage();		
		} 
		catch( Exception excp)
		{
			WFSUtil.printErr( "", excp);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = excp.toString();		
		} 
		catch( Error error) 
		{
			WFSUtil.printErr( "", error);
			mainCode = 400;
			subErrorCode = 804;
			errorDescription = WFSErrorMsg.getMessage( mainCode); 
			errorType = "TEMPORARY";
			errorDetails = error.toString();		
		}
		finally
		{
			try
			{
				if ( pstmtAttributeInfo != null )   //destroing the Prepared statement.
				{
					pstmtAttributeInfo.close();
					pstmtAttributeInfo = null;
				}
			}
			catch ( Exception e ) {}
			
			if ( mainCode != 0 )	
			{
				throw new WFSException( mainCode, subErrorCode, errorType, errorDescription, errorDetails);
			}
		}
		return output.toString();
	}

	/**
	 * Splits a comma separated scope list into its individual values,
	 * removing surrounding single quotes from quoted entries.
	 */
	private static String[] splitScopeList(String sScopeList) {
		// String.split drops trailing empty tokens, so "A,B," gives two values. An inner empty
		// entry such as "A,,B" still yields an empty string. Commas inside quotes also split.
		String[] tokens = sScopeList.split(",");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			// Only one pair of surrounding single quotes is removed, and a doubled quote inside
			// becomes one. Example: "'O''B'" becomes O'B, while a lone "'" is left as is.
			if (token.length() >= 2 && token.startsWith("'") && token.endsWith("'")) {
				token = token.substring(1, token.length() - 1).replace("''", "'");
			}
			tokens[i] = token;
		}
		return tokens;
	}
}
