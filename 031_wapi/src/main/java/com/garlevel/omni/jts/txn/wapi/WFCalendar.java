/*
 * Serves calendar requests for a workflow server. execute reads an Option value from the parsed
 * input XML and hands the call to one of four handlers; each handler returns an XML response
 * string or throws WFSException. Every handler first checks the session with
 * WFSUtil.WFCheckSession. It then reads or writes the calendar tables, or, for date arithmetic,
 * reads the cached calendar association and asks WFCalUtil for the result. Failures are collected
 * in local mainCode, subCode, subject, descr and errType values, and any non-zero mainCode is
 * thrown as WFSException after the JDBC resources are closed.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Declares no fields of its own, so each request works only on the connection, parser and
 * generator passed into it.
 */
public class WFCalendar extends NGOServerInterface
{
	
	/**
	 * Routes on the Option value. An unrecognised option does not throw; it returns an error
	 * document built by gen.writeError with code 105.
	 */
	public String execute(java.sql.Connection con, XMLParser parser,XMLGenerator gen)
	throws JTSException, WFSException
	{
		String option = parser.getValueOf("Option","",false);
		String outputXml = null;

		if(option.equals("WFGetCalendarList")) {
			outputXml = this.WFGetCalendarList(con, parser, gen);
		}else if(option.equals("WFGetCalendarData")) {
			outputXml = this.WFGetCalendarData(con, parser, gen);
		}else if(option.equals("WFSetCalendarData")) {
			outputXml = this.WFSetCalendarData(con, parser, gen);
		}else if(option.equals("WFNextDate")) {
			outputXml = this.WFNextDate(con, parser, gen);
		}else{
			outputXml = gen.writeError("WFCalendar",105, 0, "TEMPORARY",WFSErrorMsg.getMessage(105),null);
		}return outputXml;
	}
	
	/**
	 * Exposed WorkFLow CalendarAPI Method to get calendar information.
	 * @param con Database Connection
	 * @param parser XML format input
	 * @param gen XML format output
	 * @return
	 * @throws JTSException
	 * @throws WFSException
	 */
	public String WFGetCalendarList(java.sql.Connection con, XMLParser parser,XMLGenerator gen)
	throws JTSException,WFSException
	{
		// mainCode stays 0 on success. Any non-zero value set below is turned into a WFSException
		// in the finally block, built from subCode, errType, subject and descr.
		StringBuffer outputXML = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(100);
		try{
			/* Input XML is parsed and Input variables are initialized with corresponding values */
			int sessionID = parser.getIntOf("SessionId",0, false);
			String engine = parser.getValueOf("EngineName","", false);
			// Both filters default to -1 when absent. The checks below treat that as no filter,
			// because processDefId must be above 0 and activityId must be 0 or more to be used.
			int processDefId = parser.getIntOf("ProcessDefinitionId",-1, true);
			int activityId = parser.getIntOf("ActivityId",-1,true);
			int queryExecuted = 0;
			ServerProperty.getReference().getDBType(engine);
		    WFParticipant participant = WFSUtil.WFCheckSession(con,sessionID);
			StringBuffer filterStr = new StringBuffer(50);
			StringBuffer queryStr = new StringBuffer(500);
			// The prev values start at -1 to mark that no row has been written yet, so the first
			// row opens a Calendar element without closing one.
			int currProcessDefId = -1;
			int prevProcessDefId = -1;
			int prevCalId = -1;
			int currCalId = -1;
			boolean assocTagAddedFlag = false;
			int count = 0;

			/* the participant exist in the database */
			if(participant!=null)
			{
				/* filterStr is constructed to append the queries need to be executed based on input variable */
				if(processDefId > 0)
				{
					// filterStr is appended to both OR branches of the query, so local and global
					// associations are filtered the same way.
					filterStr.append(" AND WFCalendarAssocTable.processDefId = ");
					filterStr.append(processDefId);
				}

				if(activityId >= 0)
				{
					// Keeps associations for activity 0 as well as the requested activity; for
					// example, activityId 5 gives "in (5, 0)".
					filterStr.append(" AND WFCalendarAssocTable.activityId in (");
					filterStr.append(activityId);
					filterStr.append(", 0) ");
				}
				/* check for Calendars in DB based on input variables and append the information into buffer */
				queryStr.append("SELECT WFCalDefTable.processDefId as processDefId, WFCalDefTable.calId, WFCalDefTable.calName, ");
				queryStr.append("WFCalDefTable.GMTDiff, WFCalDefTable. LastModifiedOn, ");
				queryStr.append("WFCalDefTable.comments, WFCalendarAssocTable.processDefId as assocProcessDefId, ");
				queryStr.append("WFCalendarAssocTable.activityId, WFCalendarAssocTable.calType ");
				queryStr.append("FROM WFCalDefTable, WFCalendarAssocTable ");
				queryStr.append("WHERE ");
				queryStr.append("(WFCalDefTable.processDefId = WFCalendarAssocTable.processDefId ");
				queryStr.append(" And WFCalDefTable.calId = WFCalendarAssocTable.calId ");
				queryStr.append("And calType = 'L' ");
				queryStr.append(filterStr);
				queryStr.append(") ");
				queryStr.append(" OR ");
				queryStr.append("(WFCalDefTable.calId = WFCalendarAssocTable.calId ");
				queryStr.append(" And calType = 'G' ");
				queryStr.append("And WFCalDefTable.processDefId = 0 ");
				queryStr.append(filterStr);
				queryStr.append(") ");
				queryStr.append("ORDER BY WFCalDefTable.processDefId, WFCalDefTable.calId, WFCalendarAssocTable.calType ");
				tempXml.append("<Calendars>");

				stmt = con.createStatement();
				rs = stmt.executeQuery(queryStr.toString());
				while(rs!=null && rs.next()){
					int actvid = rs.getInt("activityId");
					// When both a process and an activity filter are given, rows for activity 0
					// that the SQL let through are skipped here, so only exact activity matches
					// are written. With processDefId 3 and activityId 5, rows for activity 0 are
					// dropped. Without a process filter they stay.
					if(processDefId > 0 && activityId!=-1 && actvid != activityId)
						continue;
					// Counts only rows actually written; a count of 0 after the loop raises error
					// 18.
					count++;
					currProcessDefId = rs.getInt("processDefId");
					// The calendar id is read as a string and parsed, so a non-numeric value
					// raises NumberFormatException and is reported with subCode 802.
					currCalId = Integer.parseInt(rs.getString("CalId"));
					// Closes the previous Calendar element when the process or calendar id changes
					// after at least one row has been written.
					if((currProcessDefId != prevProcessDefId && prevProcessDefId != -1) || (currCalId != prevCalId && prevCalId != -1)){
						tempXml.append("</Associations>");
						tempXml.append("</Calendar>");
					}
					// Opens a new Calendar element on a change of process or calendar. For rows
					// (0,1), (0,1), (0,2): row one opens; row two only adds an Association; row
					// three closes the first calendar and opens another.
					if(currProcessDefId != prevProcessDefId || (currCalId != prevCalId && currProcessDefId == prevProcessDefId)){
						tempXml.append("<Calendar>");
						tempXml.append(gen.writeValueOf("DefinedWithProcessDefId", String.valueOf(currProcessDefId)));
						tempXml.append(gen.writeValueOf("CalendarId", rs.getString("CalId")));
						tempXml.append(gen.writeValueOf("CalendarName", rs.getString("CalName")));
						tempXml.append(gen.writeValueOf("GMTDiff", rs.getString("GMTDiff")));
						tempXml.append(gen.writeValueOf("LastModifiedOn", rs.getString("LastModifiedOn")));
						tempXml.append(gen.writeValueOf("Comments", rs.getString("Comments")));
						tempXml.append("<Associations>\n");
					}
					// Each accepted row adds exactly one Association under the Calendar element
					// currently open.
					tempXml.append("<Association>");
					tempXml.append(gen.writeValueOf("ProcessDefId", rs.getString("assocProcessDefId")));
					tempXml.append(gen.writeValueOf("ActivityId", rs.getString("activityId")));
					tempXml.append(gen.writeValueOf("CalendarType", rs.getString("calType")));
					tempXml.append("</Association>");
					prevProcessDefId = currProcessDefId;
					prevCalId = currCalId;
				}
				// prevProcessDefId is still -1 only when no row was written, so the closing tags
				// are emitted only if a Calendar element was opened.
				if(prevProcessDefId != -1)
				{
					tempXml.append("</Associations>");
					tempXml.append("</Calendar>");
				}
				tempXml.append("</Calendars>");
				// Closed here, and set to null, so the cleanup in the finally block skips them.
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(stmt != null){
					stmt.close();
					stmt=null;
				}
				// An empty result is reported as an error (code 18) rather than as an empty
				// Calendars list.
				if(count == 0){
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else{
				// The session check returned no participant.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMGetCalendarList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WMGetCalendarList"));
			}
		}
		catch(java.sql.SQLException e){
			// Database errors are FATAL with codes 15/801. With a non-zero vendor code, descr is
			// the driver message. With vendor code 0, descr is built from JTSSQLError only for SQL
			// state 08S01; any other state leaves descr null.
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0){
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
			}
			else{
				descr = e.getMessage();
			}
		}
		catch(NumberFormatException e){
			// Number parsing failures map to 400/802 and null references to 400/803. JTSException
			// keeps its own error code, and any other Exception or Error becomes 400/804.
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(NullPointerException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(JTSException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally{
			// Close failures are swallowed so that the WFSException thrown below is the error the
			// caller sees.
			try{if(rs!=null){rs.close();rs=null;}}catch(Exception e){}
			try{if(stmt!=null){stmt.close();stmt=null;}}catch(Exception e){}
			// Throwing from finally means the return below is reached only on success, which is
			// the only case where outputXML was built.
			if(mainCode != 0){
				throw new WFSException(mainCode,subCode,errType,subject,descr);
			}
		}
		return outputXML.toString();
	}
	
	
	/**
	 * Exposed WorkFLow CalendarAPI Method to get calendar information.
	 * @param con Database Connection
	 * @param parser XML format input
	 * @param gen XML format output
	 * @return
	 * @throws JTSException
	 * @throws WFSException
	 */
	public String WFGetCalendarData(java.sql.Connection con, XMLParser parser, XMLGenerator gen)
	throws JTSException, WFSException
	{
		// Same status-variable pattern as the list method: a non-zero mainCode is thrown from the
		// finally block.
		StringBuffer outputXML = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try{
			/* Input  XML is parsed and Input variables are initialized with corresponding values */
			int sessionID = parser.getIntOf("SessionId",0, false);
			int calId = parser.getIntOf("CalendarId",0, false);
			int processDefId = parser.getIntOf("ProcessDefinitionId",0, true);
			// CalendarType defaults to the zero char when absent, which leaves processDefId
			// unchanged below.
			char calType = parser.getCharOf("CalendarType",(char)0, true);
			String associationFlag = parser.getValueOf("AssociationFlag",null, true);
			StringBuffer tempXml = new StringBuffer(100);

			WFParticipant user = WFSUtil.WFCheckSession(con,sessionID);
			// Global calendars are stored under process 0, so type 'G' overrides any given id.
			// ProcessDefinitionId 7 with type G looks up (0, calId).
			if(calType == 'G')
				processDefId = 0;

			/* the participant exists in the database */
			if(user!=null)
			{
				/* generate the XML copy of the Calendar associated */
				tempXml = new StringBuffer(WFSUtil.getCalendarData(con, associationFlag, gen, processDefId, calId));
				if(tempXml.toString().equals("")){
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetCalendarData"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetCalendarData"));
			}
		}catch(java.sql.SQLException e){
			// Error mapping matches the list method: SQL errors are FATAL 15/801, and other
			// failures are 400 with subCodes 802, 803, the JTSException code, or 804.
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0){
				if (e.getSQLState().equalsIgnoreCase("08S01")){
					descr = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
			}
			else{
				descr = e.getMessage();
			}
		}
		catch(NumberFormatException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(NullPointerException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(JTSException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(Error e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally{
			// Runs on every path; a non-zero mainCode always ends in a WFSException.
			try{if(rs!=null){rs.close();rs=null;}}catch(Exception e){}
			try{if(stmt!=null){stmt.close();stmt=null;}}catch(Exception e){}

			if(mainCode != 0){
				throw new WFSException(mainCode,subCode,errType,subject,descr);
			}
		}
		// Reached only when mainCode is 0, so outputXML has been built.
		return(outputXML.toString());
	}

	/**
	 * Exposed WorkFLow CalendarAPI Method to set calendar information.
	 * @param con Database Connection
	 * @param parser XML format input
	 * @param gen XML format output
	 * @return
	 * @throws JTSException
	 * @throws WFSException
	 */
	public String WFSetCalendarData(java.sql.Connection con, XMLParser parser, XMLGenerator gen)
	throws JTSException, WFSException
	{
		// outputXML is replaced with a fresh buffer before the success response is written.
		StringBuffer outputXML = new StringBuffer(200);
		StringBuffer failedList = new StringBuffer(50);
		java.sql.Statement stmt = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		try{
			String engineName = parser.getValueOf("EngineName","", false);
			String calName = null;
			// dbType selects the database-specific SQL fragments from WFSUtil: lock prefix and
			// suffix, TO_DATE, isnull and the current-date expression.
			int dbType = ServerProperty.getReference().getDBType(engineName);
			int sessionID = parser.getIntOf("SessionId",0, false);

			// The input process id is kept separately because the final ProcessDefTable update
			// uses it even when a global calendar moves processDefId to 0.
			int inProcessDefId = parser.getIntOf("ProcessDefinitionId",0, true);
			char calType = parser.getCharOf("CalendarType",(char)0, true);
			int calId = parser.getIntOf("CalendarId",0, false);

			WFParticipant user = WFSUtil.WFCheckSession(con,sessionID);
			int startIndex = 0;
			int endIndex = 0;
			int innerStartIndex = 0;
			int innerEndIndex = 0;
			int count = 0;
			int innerCount = 0;
			ArrayList calRuleList = null;
			char operation = 0;
			String tempVal = null;
			String calRuleName = null;
			String calDate = null;
			int occurrence = 0;
			String workingMode = null;
			int dayOfWeek =0;
			String wef = null;
			int calRuleId =0;
			int rangeId = 0;
			int startTime = 0;
			int endTime = 0;
			// Counters that supply sequential ids (1, 2, ...) to rules and hour ranges whose id is
			// missing or not a number.
			int dummyCalId=0;
			int dummyHourId =0;
			// -999 marks that the highest existing rule id has not yet been read. It is read once,
			// on the first insert, and then incremented locally for each inserted rule.
			int maxCalRuleId = -999;
			WFCalRuleDef wfCalRuleDef = null;
			WFCalHourDef wfCalHourDef = null;

			/* Global calendars are stored under processDefId 0 */
			int processDefId = inProcessDefId;
			if(calType == 'G')
				processDefId = 0;

			// The calendar must already exist under (calId, processDefId), or nothing is written.
			// This lookup runs before the session result is checked, so a missing calendar reports
			// 400/802 even when the session is invalid.
			pstmt = con.prepareStatement("SELECT calName FROM WFCalDefTable WHERE calId = ? AND processDefId = ?");
			pstmt.setInt(1,calId);
			pstmt.setInt(2,processDefId);
			rs = pstmt.executeQuery();
			if(rs.next()){
				calName = rs.getString("calName");
			}
			else{
				mainCode = 400;
				subCode = 802;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(rs!=null){
				rs.close();
				rs = null;
			}
			if(pstmt!=null){
				pstmt.close();
				pstmt=null;
			}

			if(mainCode == 0){
				/* the participant exist in the database */
				if(user!=null)
				{
					calRuleList = new ArrayList();
					/* parse xml input to get the values under default hour range and populate to in memory data */
					startIndex = parser.getStartIndex("DefaultHourRange",0,Integer.MAX_VALUE);
					endIndex = parser.getEndIndex("DefaultHourRange",0,Integer.MAX_VALUE);

					count = parser.getNoOfFields("HourRange",startIndex,endIndex);
					// innerEndIndex starts at the section start, and each search begins at the end
					// of the previous HourRange, walking the ranges in document order.
					innerStartIndex= startIndex;
					innerEndIndex = startIndex;
					dummyHourId = 0;
					/* Check until all occurrence of hour range tag are parsed */
					for(int i=0;i<count;i++){
						innerStartIndex= parser.getStartIndex("HourRange",innerEndIndex,endIndex);
						innerEndIndex = parser.getEndIndex("HourRange",innerStartIndex,endIndex);
						tempVal = parser.getValueOf("Operation",innerStartIndex,innerEndIndex);
						if(tempVal!=null && tempVal.length() > 0){
							operation = tempVal.charAt(0);
						}
						else{
							operation = 0;
						}
						try{
							// Integer.parseInt throws NumberFormatException for null as well as
							// for bad text, so a missing id also gets a dummy id. Two ranges
							// without ids get 1 and 2.
							rangeId = Integer.parseInt(parser.getValueOf("HourRangeId",innerStartIndex,innerEndIndex));
						}catch(NumberFormatException e){
							rangeId = ++dummyHourId;
						}
						tempVal = parser.getValueOf("StartTime",innerStartIndex,innerEndIndex);
						// startTime and endTime are declared outside the loop. An absent value
						// keeps the previous range's value, or 0 for the first range.
						if(tempVal != null && !tempVal.equals("")){
							startTime = Integer.parseInt(tempVal);
						}

						tempVal = parser.getValueOf("EndTime",innerStartIndex,innerEndIndex);
						if(tempVal != null && !tempVal.equals("")){
							endTime = Integer.parseInt(tempVal);
						}
						// The default rule is created lazily, so it is added to the list only if
						// at least one default hour range exists.
						if(wfCalRuleDef == null){
							// No CalRule has been parsed yet, so these arguments are still their
							// initial values: rule id 0, null strings and zero numbers.
							wfCalRuleDef = new WFCalRuleDef(processDefId,calId,calRuleId,calRuleName,calDate,occurrence,workingMode,dayOfWeek,wef,(char)0);
							calRuleList.add(wfCalRuleDef);
						}
						wfCalHourDef = new WFCalHourDef(processDefId,calId,calRuleId,rangeId,startTime,endTime,operation);
						wfCalRuleDef.addCalHourRange(wfCalHourDef);
					}

					/* parse xml input to get the values under each calendar rule and populate to in memory data */
					count = parser.getNoOfFields("CalRule",0,Integer.MAX_VALUE );
					startIndex = 0;
					endIndex = 0;
					for(int i=0;i<count;i++){
						// Each CalRule search starts at the end of the previous one, so rules are
						// taken in document order.
						startIndex = parser.getStartIndex("CalRule",endIndex,Integer.MAX_VALUE);
						endIndex = parser.getEndIndex("CalRule",startIndex,Integer.MAX_VALUE);
						tempVal = parser.getValueOf("Operation",startIndex,endIndex);
						if(tempVal!=null && tempVal.length() > 0){
							operation = tempVal.charAt(0);
						}
						else{
							operation = 0;
						}

						try{
							// dummyCalId is shared by all rules, while dummyHourId is reset to 0
							// for each rule at the line further down.
							calRuleId = Integer.parseInt(parser.getValueOf("CalRuleId",startIndex,endIndex));
						}catch(NumberFormatException e){
							calRuleId = ++dummyCalId;
						}
						// The rule name is stored in the def field and written to the def column.
						calRuleName = parser.getValueOf("CalRuleName",startIndex,endIndex);
						calDate = parser.getValueOf("CalDate",startIndex,endIndex);

						// As with the hour times, Occurrence and DayOfWeek keep the previous
						// rule's value when absent, because these variables live outside the loop.
						tempVal = parser.getValueOf("Occurrence",startIndex,endIndex);
						if(tempVal != null && tempVal.length() > 0)
							occurrence = Integer.parseInt(tempVal);

						workingMode = parser.getValueOf("WorkingMode",startIndex,endIndex);
						tempVal = parser.getValueOf("DayOfWeek",startIndex,endIndex);
						if(tempVal != null && tempVal.length() > 0)
							dayOfWeek = Integer.parseInt(tempVal);

						wef = parser.getValueOf("WEF",startIndex,endIndex);
						innerCount = parser.getNoOfFields("HourRange",startIndex,endIndex);
						innerStartIndex= startIndex;
						innerEndIndex = startIndex;

						// The rule is built before the inner loop because that loop reuses
						// operation for each hour range; building it afterwards would give the
						// rule the last range's operation.
						wfCalRuleDef = new WFCalRuleDef(processDefId,calId,calRuleId,calRuleName,calDate,occurrence,workingMode,dayOfWeek,wef,operation);
						dummyHourId = 0;

						for(int j=0;j<innerCount;j++){
							innerStartIndex= parser.getStartIndex("HourRange",innerEndIndex,endIndex);
							innerEndIndex = parser.getEndIndex("HourRange",innerStartIndex,endIndex);
							tempVal = parser.getValueOf("Operation",innerStartIndex,innerEndIndex);
							if(tempVal!=null && tempVal.length() > 0)
								operation = tempVal.charAt(0);
							else
								operation = 0;

							try{
								rangeId = Integer.parseInt(parser.getValueOf("HourRangeId",innerStartIndex,innerEndIndex));
							}catch(NumberFormatException e){
								rangeId = ++dummyHourId;
							}
							tempVal = parser.getValueOf("StartTime",innerStartIndex,innerEndIndex);
							if(tempVal != null && tempVal.length() > 0)
								startTime = Integer.parseInt(tempVal);

							tempVal = parser.getValueOf("EndTime",innerStartIndex,innerEndIndex);
							if(tempVal != null && tempVal.length() > 0)
								endTime = Integer.parseInt(tempVal);

							wfCalHourDef = new WFCalHourDef(processDefId,calId,calRuleId,rangeId,startTime,endTime,operation);
							wfCalRuleDef.addCalHourRange(wfCalHourDef);
						}
						calRuleList.add(wfCalRuleDef);
					}
					/* Query is executed  to set the in memory data to database base on the operation */
					if(calRuleList.size() > 0){
						// Auto-commit is switched off so that rule statements, run at once through
						// pstmt, and the batched statements commit together below. If an exception
						// skips the commit, the finally block rolls back.
						if(con.getAutoCommit()){
							con.setAutoCommit(false);
						}
						// stmt collects deletes and hour-range statements. They run only at
						// executeBatch, after every rule insert and update has already executed.
						stmt = con.createStatement();
						Iterator itr = calRuleList.iterator();
						while(itr.hasNext()){
							wfCalRuleDef = (WFCalRuleDef)itr.next();
							// Rules with any other operation, including the default rule's 0,
							// write nothing for the rule itself but still have their hour ranges
							// processed.
							switch(wfCalRuleDef.operation){
								case 'D':
									// A rule delete removes its hour ranges before the rule row,
									// using the request's calId and processDefId.
									stmt.addBatch(new StringBuffer().append("Delete From WFCalHourDefTable WHERE calRuleId = ").append(wfCalRuleDef.calRuleId).append(" AND calId = ").append(calId).append(" AND processDefId = ").append(processDefId).toString());
									stmt.addBatch(new StringBuffer().append("Delete From WFCalRuleDefTable WHERE calRuleId = ").append(wfCalRuleDef.calRuleId).append(" AND calId = ").append(calId).append(" AND processDefId = ").append(processDefId).toString());
									break;
								case 'I':
									if(maxCalRuleId == -999){
										// Reads the current highest rule id for this calendar with
										// database lock hints. If no row comes back, or the value
										// is SQL NULL, counting starts from 0.
										pstmt = con.prepareStatement(new StringBuffer().append(" SELECT calRuleId as maxCalRuleId FROM WFCalRuleDefTable ").append(WFSUtil.getLockPrefixStr(dbType)).append(" WHERE calRuleId = (SELECT ").append(WFSUtil.isnull("max(calRuleId)","1",dbType)).append(" FROM WFCalRuleDefTable ").append(" WHERE calid = ? AND processdefid = ?) AND calId = ? ").append(" AND processdefid = ? ").append(WFSUtil.getLockSuffixStr(dbType)).toString());
										pstmt.setInt(1,calId);
										pstmt.setInt(2,processDefId);
										pstmt.setInt(3,calId);
										pstmt.setInt(4,processDefId);
										rs = pstmt.executeQuery();
										if(rs.next()){
											maxCalRuleId = rs.getInt("maxCalRuleId");
											if(rs.wasNull())
												maxCalRuleId = 0;
										}
										else{
											maxCalRuleId = 0;
										}
										if(rs!=null){
											rs.close();
											rs = null;
										}
										if(pstmt!=null){
											pstmt.close();
											pstmt=null;
										}
									}
									// With an existing maximum of 4, two inserted rules get ids 5
									// and 6. setCalRuleId also moves every hour range of the rule
									// to the new id, so their batched inserts reference the
									// inserted row.
									wfCalRuleDef.setCalRuleId(++maxCalRuleId);
									// The insert names no columns, so values are bound by
									// position: process, calendar, rule id, def, calDate,
									// occurrence, workingMode, dayOfWeek, wef. Both date values go
									// through TO_DATE.
									pstmt = con.prepareStatement(new StringBuffer().append("Insert into WFCalRuleDefTable values (?, ?, ?, ?, ").append(WFSUtil.TO_DATE("?",false,dbType)).append(" , ?, ?, ?, ").append(WFSUtil.TO_DATE("?",false,dbType)).append(" ) ").toString());
									pstmt.setInt(1,wfCalRuleDef.processDefId);
									pstmt.setInt(2,wfCalRuleDef.calId);
									pstmt.setInt(3,wfCalRuleDef.calRuleId);
									// setStringParam binds SQL NULL for absent text fields.
									setStringParam(pstmt,4,wfCalRuleDef.def);
									setStringParam(pstmt,5,wfCalRuleDef.calDate);
									pstmt.setInt(6,wfCalRuleDef.occurrence);
									setStringParam(pstmt,7,wfCalRuleDef.workingMode);
									pstmt.setInt(8,wfCalRuleDef.dayOfWeek);
									setStringParam(pstmt,9,wfCalRuleDef.wEF);
									pstmt.executeUpdate();
									pstmt.close();
									pstmt = null;
									break;
								case 'U':
									// Updates a rule by its key, using the id from the input or
									// the dummy id assigned during parsing.
									pstmt = con.prepareStatement(new StringBuffer().append(" UPDATE WFCalRuleDefTable SET def = ? , calDate = ").append(WFSUtil.TO_DATE("?",false,dbType)).append(" , occurrence = ? , workingMode = ? , dayOfWeek = ? , wef = ").append(WFSUtil.TO_DATE("?",false,dbType)).append(" WHERE calRuleId = ? AND calId = ? AND processDefId = ?").toString());
									setStringParam(pstmt,1,wfCalRuleDef.def);
									setStringParam(pstmt,2,wfCalRuleDef.calDate);
									pstmt.setInt(3,wfCalRuleDef.occurrence);
									setStringParam(pstmt,4,wfCalRuleDef.workingMode);
									pstmt.setInt(5,wfCalRuleDef.dayOfWeek);
									setStringParam(pstmt,6,wfCalRuleDef.wEF);
									pstmt.setInt(7,wfCalRuleDef.calRuleId);
									pstmt.setInt(8,wfCalRuleDef.calId);
									pstmt.setInt(9,wfCalRuleDef.processDefId);
									pstmt.executeUpdate();
									pstmt.close();
									pstmt = null;
									break;
							}
							// Hour ranges are processed for every rule whatever the rule's own
							// operation, including the default rule with id 0.
							Iterator hourItr;
							if(wfCalRuleDef.rangeList!=null){
								hourItr = wfCalRuleDef.rangeList.iterator();
								while(hourItr.hasNext()){
									wfCalHourDef = (WFCalHourDef)hourItr.next();
									switch(wfCalHourDef.operation){
										case 'D':
											// Deletes one range by its id within the rule.
											stmt.addBatch(new StringBuffer().append("Delete From WFCalHourDefTable WHERE rangeId = ").append(wfCalHourDef.rangeId).append(" AND calRuleId = ").append(wfCalHourDef.calRuleId).append(" AND calId = ").append(wfCalHourDef.calId).append(" AND processDefId = ").append(wfCalHourDef.processDefId).toString());
											break;
										case 'I':
											// The supplied range id is ignored here. The new id is
											// computed as the rule's highest rangeId + 1, so
											// existing ranges 1 and 2 give 3. An aggregate SELECT
											// without GROUP BY returns one row even when the rule
											// has no ranges yet.
											stmt.addBatch(new StringBuffer().append("INSERT INTO WFCalHourDefTable Select ").append(wfCalHourDef.processDefId).append(", ").append(wfCalHourDef.calId).append(", ").append(wfCalHourDef.calRuleId).append(", ").append(WFSUtil.isnull("max(rangeId) + 1","1",dbType)).append(", ").append(wfCalHourDef.startTime).append(", ").append(wfCalHourDef.endTime).append(" FROM WFCalHourDefTable Where processdefId = ").append(wfCalHourDef.processDefId).append(" AND calId = ").append(wfCalHourDef.calId).append(" AND calRuleId = ").append(wfCalHourDef.calRuleId).toString());
											break;
										case 'U':
											// Updates the times of an existing range, matched by
											// calendar, rule and range id.
											stmt.addBatch(new StringBuffer().append("UPDATE WFCalHourDefTable SET startTime = ").append(wfCalHourDef.startTime).append(" , endTime = ").append(wfCalHourDef.endTime).append(" WHERE calId = ").append(wfCalHourDef.calId).append(" AND calRuleId = ").append(wfCalHourDef.calRuleId).append(" AND rangeId = ").append(wfCalHourDef.rangeId).append(" AND processDefId = ").append(wfCalHourDef.processDefId).toString());
											break;
									}
								}
							}
						}

						/* Updating the lastModifiedOn information in calendar definition table */
						stmt.addBatch(new StringBuffer().append("Update WFCalDefTable set lastModifiedOn = ").append(WFSUtil.getDate(dbType)).append(" Where processDefId = ").append(processDefId).append(" and calId = ").append(calId).toString());

						/* Updating the lastModifiedOn information in Process definition table */
						stmt.addBatch(new StringBuffer().append("Update ProcessDefTable set lastModifiedOn = ").append(WFSUtil.getDate(dbType)).append(" Where processDefId = ").append(inProcessDefId).toString());

						/* query batch is executed */
						int res[] = stmt.executeBatch();
						for(int i=0; i< res.length; i++)
						    if(res[i] < 0) {}
						// Commits, then restores auto-commit. The rollback in finally checks for
						// manual-commit mode and so does nothing on this path.
						if(!con.getAutoCommit()) {
							con.commit();
							con.setAutoCommit(true);
						}


						/* admin log is generated */
						WFSUtil.genAdminLog(engineName,con,80,processDefId,0,null,user.getid(),user.getname(),calId,calName,null,null);

						/* In memory calendar is removed from the collection */
						WFCalUtil.getSharedInstance().getCalCollection().removeCalendar(processDefId, calId);
					}
					if(stmt!=null){
						// Clears any queued statements before closing; stmt is set to null so
						// finally skips it.
						stmt.clearBatch();
						stmt.close();
						stmt=null;
					}
				}
				else{
					// Session check failed. The earlier calendar lookup has already run and
					// succeeded by this point.
					mainCode = 11;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			// The success response includes a FailedInfo element holding the contents of
			// failedList.
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFSetCalendarData"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<FailedInfo>\n");
				outputXML.append(failedList);
				outputXML.append("</FailedInfo>\n");
				outputXML.append(gen.closeOutputFile("WFSetCalendarData"));
			}
		}catch(java.sql.SQLException e){
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0){
				if (e.getSQLState().equalsIgnoreCase("08S01")){
					descr = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
				}
			}
			else{
				descr = e.getMessage();
			}
		}catch(NumberFormatException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(NullPointerException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(JTSException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(Error e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally{
			// Auto-commit is still off only when an exception skipped the commit, so the rollback
			// undoes the partial write. Rollback errors are ignored so the original error is
			// reported.
			try{if(!con.getAutoCommit()){con.rollback();con.setAutoCommit(true);}}catch(Exception e){}
			try{if(!con.getAutoCommit()){con.rollback();con.setAutoCommit(true);}}catch(Exception e){}
			try{if(rs!=null){rs.close();rs=null;}}catch(Exception e){}
			try{if(stmt!=null){stmt.close();stmt=null;}}catch(Exception e){}
			try{if(pstmt!=null){pstmt.close();pstmt=null;}}catch(Exception e){}
			// Any failure recorded above surfaces as a WFSException after cleanup.
			if(mainCode != 0){
				throw new WFSException(mainCode,subCode,errType,subject,descr);
			}
		}
		return(outputXML.toString());
	}
	
	/**
	 * Exposed WorkFLow CalendarAPI Method to get next date information.
	 * @param con Database Connection
	 * @param parser XML format input
	 * @param gen XML format output
	 * @return
	 * @throws JTSException
	 * @throws WFSException
	 */
	private String WFNextDate(java.sql.Connection con, XMLParser parser,  XMLGenerator gen)
	throws JTSException, WFSException
	{
		// Opens no JDBC resources, so the status check and throw come after the try rather than
		// inside a finally block.
		int subCode = 0;
		int mainCode = 0;
		String descr = null;
		String subject = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = new StringBuffer(500);
		try{
			String engine = parser.getValueOf("EngineName");
			int sessionID = parser.getIntOf("SessionId",0, false);

			WFParticipant user = WFSUtil.WFCheckSession(con,sessionID);
			String targetDate = null;
			Date nextDateTime = null, currentDateTime = null;
			if(user!=null)
			{
				int daysToAdd = 0;
				int minsToAdd = 0;
				int hoursToAdd = 0;
				WFCalAssocData wfCalAssocData = null;

				/* Input  XML is parsed and Input variables are initialized with corresponding values */
				int processDefID = parser.getIntOf("ProcessDefinitionId",0, false);
				int activityID = parser.getIntOf("ActivityId",0,true);
				int operand = parser.getIntOf("Operand",0,false);
				// DateOperator defaults to 1; only the value 2 changes the result, by making the
				// operand negative.
				int dateOperator = parser.getIntOf("DateOperator",1,true);
				String sourceDate = parser.getValueOf("SourceDate","",false);
				char type = parser.getCharOf("Type",'D',true);
				// SourceDate must match yyyy-MM-dd HH:mm:ss. A ParseException, including one for
				// an empty string, falls into the generic Exception handler as 400/804.
				currentDateTime = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.US)).parse(sourceDate);
				/* To get the calendar association data from the cache */
				wfCalAssocData = (WFCalAssocData)(CachedObjectCollection.getReference().getCacheObject(con, engine, processDefID, "com.garlevel.omni.jts.cache.WFCalCache",Integer.toString(activityID)).getData());
				if(wfCalAssocData != null)
				{
					// Operand 3 with operator 2 becomes -3. A negative operand is left negative
					// whatever the operator.
					if(dateOperator == 2){
						if(operand > 0)
							operand = -1 * operand;
					}
					// 'H' shifts by hours and 'M' by minutes; any other type, including the
					// default 'D', shifts by days. Type H with operand 5 sets only hoursToAdd to
					// 5.
					switch(type)
					{
						case 'H':
							hoursToAdd = operand;
							break;
						case 'M':
							minsToAdd = operand;
							break;
						default:
							daysToAdd = operand;
					}
					nextDateTime = WFCalUtil.getSharedInstance().getNextDateTime(currentDateTime, daysToAdd, hoursToAdd, minsToAdd, wfCalAssocData.getProcessDefId(), wfCalAssocData.getCalId());
					// Formatted with the same pattern used to parse the input, so the output
					// matches the SourceDate format.
					targetDate = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.US)).format(nextDateTime);
				}
				else{
					// No association was cached for this process and activity, reported as 400/2.
					mainCode = 400;
					subCode = 2;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if(mainCode == 0){
				outputXML.append(gen.createOutputFile("WFNextDate"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("TargetDate",targetDate));
				outputXML.append(gen.closeOutputFile("WFNextDate"));
			}
		}catch(IllegalArgumentException e){
			// NumberFormatException is a subclass of IllegalArgumentException, so bad numbers here
			// are reported as 803, not 802 as in the other handlers.
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(NullPointerException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(JTSException e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}catch(Exception e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch(Error e){
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		// The only throw point; on success outputXML holds the full response.
		if(mainCode != 0){
			throw new WFSException(mainCode,subCode,errType,subject,descr);
		}
		return outputXML.toString();
	}
	
	
	/**
	 * Binds SQL NULL typed as VARCHAR for a null string, so optional rule fields are stored as
	 * NULL.
	 */
	private void setStringParam(java.sql.PreparedStatement ps, int index, String value) throws java.sql.SQLException
	{
		if(value == null)
			ps.setNull(index, java.sql.Types.VARCHAR);
		else
			ps.setString(index, value);
	}

	class WFCalRuleDef
	{
		int processDefId =0;
		int calId =0;
		/**
		 * Private, but the outer class reads it directly. setCalRuleId changes it so that the
		 * owned ranges stay in step.
		 */
		private int calRuleId =0;
		/**
		 * Holds the CalRuleName value from the input and is written to the def column.
		 */
		String def =null;
		String calDate =null;
		int occurrence =0;
		String workingMode =null;
		int dayOfWeek =0;
		String wEF =null;
		char operation =0;
		/**
		 * Stays null until the first range is added; callers check for null before iterating.
		 */
		ArrayList rangeList =null;

		WFCalRuleDef(int processDefId, int calId, int calRuleId, String def, String calDate, int occurrence, String workingMode, int dayOfWeek, String wEF, char operation)
		{
			this.processDefId = processDefId;
			this.calId = calId;
			this.calRuleId = calRuleId;
			this.def = def;
			this.calDate = calDate;
			this.occurrence = occurrence;
			this.workingMode = workingMode;
			this.dayOfWeek = dayOfWeek;
			this.wEF = wEF;
			this.operation = operation;
		}

		void addCalHourRange(WFCalHourDef wfCalHourDef){
			if(this.rangeList == null){
				this.rangeList = new ArrayList();
			}
			this.rangeList.add(wfCalHourDef);
		}

		/**
		 * Used after a new rule id is allocated on insert, so every range's calRuleId matches the
		 * row the batched range statements refer to.
		 */
		void setCalRuleId(int newCalRuleId){
			WFCalHourDef wfCalHourDef=null;
			this.calRuleId = newCalRuleId;
			if(this.rangeList != null){
				Iterator itr = this.rangeList.iterator();
				while(itr.hasNext()){
					wfCalHourDef = (WFCalHourDef)itr.next();
					wfCalHourDef.calRuleId = newCalRuleId;
				}
			}
		}

		String getQuery(){
			StringBuffer query = new StringBuffer(50);
			return query.toString();
		}
	}

	class WFCalHourDef
	{
		int processDefId =0;
		int calId =0;
		/**
		 * Not private, so the owning rule can rewrite it when its id is reassigned.
		 */
		int calRuleId =0;
		int rangeId =0;
		int startTime =0;
		int endTime =0;
		char operation =0;

		WFCalHourDef(int processDefId, int calId, int calRuleId, int rangeId, int startTime, int endTime, char operation){
			this.processDefId = processDefId;
			this.calId = calId;
			this.calRuleId = calRuleId;
			this.rangeId = rangeId;
			this.startTime = startTime;
			this.endTime = endTime;
			this.operation = operation;
		}
	}
}
