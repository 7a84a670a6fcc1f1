/*
 * Answers workflow log requests: execute picks one of nine handlers by the request's Option value
 * and passes it the connection, parser and generator. One handler writes a single log entry
 * through WFSUtil.generateLog, one deletes route log rows, and seven query summarytable, grouping
 * rows by time intervals from WFSUtil.getReportGroupBy and by the ids they report on. Every
 * handler checks the session with WFSUtil.WFCheckSession, builds its SQL for the engine's database
 * type, and wraps the result between createOutputFile and closeOutputFile. Failures set mainCode,
 * subCode and a description and are thrown as a WFSException from the finally block; the report
 * handlers return mainCode 18, set when no rows come back, as an ordinary response.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFReportInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds no fields, so each call works only on its arguments and locals. The connection is never
 * closed here; only the statements a method opens itself are closed, in its finally block.
 */
public class WMLog extends NGOServerInterface
{
	/**
	 * Matches Option exactly and case-sensitively. An absent Option reads as the empty default
	 * and, like any unknown name, returns the error XML built by writeError with code 105 instead
	 * of throwing.
	 */
	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;
		if (option.equals("WFGenerateLog"))
		{
			outputXml = WFGenerateLog(con, parser, gen);
		}
		else if (option.equals("WFGetUserPerformanceLog"))
		{
			outputXml = WFGetUserPerformanceLog(con, parser, gen);
		}
		else if (option.equals("WFGetActivityDelayLog"))
		{
			outputXml = WFGetActivityDelayLog(con, parser, gen);
		}
		else if (option.equals("WFGetProcessTurnAroundLog"))
		{
			outputXml = WFGetProcessTurnAroundLog(con, parser, gen);
		}
		else if (option.equals("WFGetProcessDelayLog"))
		{
			outputXml = WFGetProcessDelayLog(con, parser, gen);
		}
		else if (option.equals("WFGetWorkItemExceptionLog"))
		{
			outputXml = WFGetWorkItemExceptionLog(con, parser, gen);
		}
		else if (option.equals("WFGetExpiredWorkItemLog"))
		{
			outputXml = WFGetExpiredWorkItemLog(con, parser, gen);
		}
		else if (option.equals("WFGetProcessLog"))
		{
			outputXml = WFGetProcessLog(con, parser, gen);
		}
		else if (option.equals("WFPurgeLog"))
		{
			outputXml = WFPurgeLog(con, parser, gen);
		}
		else
		{
			outputXml = gen.writeError("WFLog", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),null);
		}

		return outputXml;
	}

	/**
	 * Records one log entry for a work item action. The session must belong to a participant of
	 * type 'U' or 'P'. The activity name is read from ActivityTable and passed, with the request's
	 * ids, field id and field name, to WFSUtil.generateLog. The success XML carries only MainCode
	 * 0. Every failure, including a bad session, ends as a WFSException thrown from the finally
	 * block.
	 */
	public String WFGenerateLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try
		{
			// EngineName is read before anything else, so the catch blocks can pass it to printErr
			// even when a later read fails.
			engine = parser.getValueOf("EngineName");
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String processInst = parser.getValueOf("ProcessInstanceID", "", true);
			int workItem = parser.getIntOf("WorkItemID", 0, true);
			int procDefId = parser.getIntOf("ProcessDefId", 0, true);
			int activityId = parser.getIntOf("ActivityID", 0, true);
			int actionId = parser.getIntOf("ActionID", 0, true);
			int fieldID = parser.getIntOf("FieldID", 0, true);
			String fieldName = parser.getValueOf("FieldName", "", true);
			// dbType is the dialect that WFSUtil uses for lock hints, date literals and date
			// arithmetic in the SQL built by every method of this class.
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			// The type is checked before any database work, so a session of another type, or no
			// session at all, touches no table and ends as mainCode 11.
			if (participant != null && ((participant.gettype() == 'U') || (participant.gettype() == 'P')))
			{
				int userID = participant.getid();
				String username = participant.getname();
				String actName = "";
				// Both ids are bound as parameters. If no activity row matches, actName stays
				// empty and the log entry is still written, with an empty name.
				pstmt = con.prepareStatement(" Select ActivityName from ActivityTable " + WFSUtil.getTableLockHintStr(dbType)
						+ " where ProcessDefID = ? and ActivityID = ? ");
				pstmt.setInt(1, procDefId);
				pstmt.setInt(2, activityId);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				if (rs.next())
				{
					actName = rs.getString(1);
				}
				// Closing the statement also releases rs. The finally block closes pstmt a second
				// time, which JDBC treats as a no-op on a statement that is already closed.
				pstmt.close();
				// userID and username come from the session, not from the request. The literal 0
				// and the four trailing nulls are passed as they stand.
				WFSUtil.generateLog(engine, con, actionId, processInst, workItem, procDefId, activityId, actName, 0, userID, username, fieldID, fieldName,
						null, null, null, null);
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// The success XML is built only after generateLog returns, so an exception thrown
			// inside it leaves no partial output.
			if (mainCode == 0)
			{
				outputXML.append(gen.createOutputFile("WFGenerateLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFGenerateLog"));
			}
		}
		catch (SQLException e)
		{
			// Database errors are the only FATAL case. descr comes from JTSSQLError when the
			// driver reports vendor code 0 with SQL state 08S01, and from the driver message when
			// a vendor code is present. For vendor code 0 with any other state, descr stays null.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			// NumberFormatException and NullPointerException are caught ahead of the general
			// Exception, so each gets its own subCode: 802 and 803.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			// A JTSException keeps its own error code as subCode under mainCode 400.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
		{
			// Error is caught as well and maps to subCode 804, like any other Exception, so every
			// throwable caught here becomes a WFSException.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			// The statement is closed before the exception is thrown. A failure while closing is
			// swallowed so that it cannot replace the real outcome. Because the throw sits in
			// finally, the return below is skipped whenever mainCode is nonzero.
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Reports summed work item counts and processing time for summary rows with action ids 27 and
	 * 2, per user and per time interval. Users come from an explicit UserGroupId list, from every
	 * user id above 0, or from the members of one group in qusergroupview. ReportType '*' gives
	 * one row per user over the whole range; other types group by the interval expressions. An
	 * empty result is returned as XML with MainCode 18 rather than thrown.
	 */
	@SuppressWarnings("unchecked")
	public String WFGetUserPerformanceLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, true);
			int activityID = parser.getIntOf("ActivityID", 0, true);
			// The check is equalsIgnoreCase after trim, so 'U', 'u' and ' U ' select the user
			// branch. Any other value takes the group branch.
			String usergroupFlag = parser.getValueOf("UserGroupFlag", "U", true).trim();
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			to = parser.getValueOf("To", "", true);
			// A Duration other than '\0' replaces the request's From and To with the pair computed
			// by WFSUtil.dateCalculator. With the default '\0', the request values are used as
			// given.
			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			// A To value with no space, meaning no time part, gets 23:59:59.999 appended, so the
			// strict < bound below still covers that whole day. A To that already has a time is
			// left alone. This step runs after dateCalculator, so a computed end without a time is
			// padded too.
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			// Each bound is added only when it is present, so an empty From and To leave blanks
			// and the query spans all dates. From is inclusive (>=) and To is exclusive (<).
			String dateCrt = !from.equals("") ? " AND ActionDateTime >= " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCrt = dateCrt + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			// userList is the filter for the grouped query and writes every id into the text.
			// userList1 is the same filter with a single ? placeholder, used by the '*' query,
			// which runs once per entry in userArr. Both must express the same filter, and the '*'
			// branch binds exactly one parameter per run.
			int noOfUsers = parser.getNoOfFields("UserGroupId");
			String userList = "", userList1 = "";
			ArrayList userArr = new ArrayList();
			String parseVal = "";
			if (usergroupFlag.equalsIgnoreCase("U"))
			{
				if (noOfUsers > 0)
				{
					userList1 = " where UserId = ? ";
					StringBuilder userListBuilder = new StringBuilder();
					userListBuilder.append(" where UserId in ( ");
					// getFirstValueOf and then getNextValueOf walk the repeated UserGroupId values
					// in order. Integer.valueOf runs before each value is appended, so a
					// non-numeric entry throws NumberFormatException (subCode 802) before the text
					// is used. For the values 5 and 9, the filter becomes ' where UserId in ( 5 ,
					// 9 ) ' and userArr holds 5 and 9.
					parseVal = parser.getFirstValueOf("UserGroupId");
					userArr.add(Integer.valueOf(parseVal));
					userListBuilder.append(parseVal);
					for (int i = 1; i < noOfUsers; i++)
					{
						parseVal = parser.getNextValueOf("UserGroupId");
						userArr.add(Integer.valueOf(parseVal));
						userListBuilder.append(" , ").append(parseVal);
					}
					userListBuilder.append(" ) ");
					userList = userListBuilder.toString();
				}
				else
				{
					// With no users listed, both filters select ids above 0. userArr holds the
					// single bound 0, so the '*' query runs once and covers every user.
					userList = " where UserId > 0 ";
					userList1 = " where UserId > ? ";
					userArr.add(0);
				}
			}
			else
			{
				// With an empty group id nothing is set. userList stays empty, so the grouped
				// query covers all users. userArr also stays empty, so the '*' loop runs zero
				// times and the result is MainCode 18.
				String groupid = parser.getValueOf("UserGroupId", "", true);
				if (!groupid.equals(""))
				{
					// the group id is placed in the query text, so only a number is accepted
					int groupID = Integer.parseInt(groupid.trim());
					userList1 = " where UserId = ? ";
					userList = " where userid in (select distinct(userid) from qusergroupview where groupid=" + groupID + ")";
					// The member ids are loaded so that the '*' branch can run its per-user query
					// for each member. The grouped branch uses the subquery in userList instead.
					pstmt = con.prepareStatement("select distinct(userid) from qusergroupview where groupid=" + groupID
							+ WFSUtil.getQueryLockHintStr(dbType));
					pstmt.execute();
					ResultSet rs = pstmt.getResultSet();
					while (rs.next())
					{
						userArr.add(Integer.valueOf(rs.getInt(1)));
					}
					rs.close();
					pstmt.close();
				}
			}
			String actList = "";
			// The activity and process filters are added only for positive ids, so 0 means all
			// activities or all processes.
			if (activityID > 0)
				actList = " and ActivityId = " + activityID;
			String processstr = "";
			if (procDefID > 0)
				processstr = " and ProcessDefId = " + procDefID;
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			// The session is checked only after all the filters are built. A missing participant
			// gives mainCode 11, and no report query runs.
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				// getReportGroupBy returns three SQL expressions over actionDatetime: the interval
				// number, the start of the interval and its end. The grouped queries use each
				// expression both in the select list and in GROUP BY, so the two must stay the
				// same text.
				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();

				int i = 0;
				if (reportType == '*')
				{
					// For '*', Unit is the constant 1 and MinDate and MaxDate are the From and To
					// values themselves, so each row spans the whole requested range. The inner
					// query groups by user, and the outer filter keeps only the bound user id.
					exeStr = " Select 1, " + WFSUtil.TO_DATE(from, true, dbType) + "," + WFSUtil.TO_DATE(to, true, dbType)
							+ ",UserName , UserId ,  TotalWorked , Totalprocessingtime from ( "
							+ " Select  sum(Totalwicount) as TotalWorked, (sum (Totalprocessingtime)) as Totalprocessingtime , UserId , "
							+ " UserName  from summarytable" + WFSUtil.getTableLockHintStr(dbType) + " where ActionId in ( " + 27
							+ " , " + 2 + " ) " + processstr + actList + dateCrt + " Group BY  UserID , UserName  ) a " + userList1
							+ WFSUtil.getQueryLockHintStr(dbType);
					pstmt = con.prepareStatement(exeStr);
					int k = 0;
					tempXml.append("<ResultList>\n");
					// The same prepared statement is executed again with a new parameter for each
					// user, and each result set is closed before the next run. A user with no
					// summary rows adds nothing, and i counts only the rows actually written.
					while (userArr.size() > k)
					{
						pstmt.setInt(1, ((Integer) userArr.get(k++)).intValue());
						pstmt.execute();
						ResultSet rs = pstmt.getResultSet();
						while (rs.next())
						{
							tempXml.append("<Result>\n");
							tempXml.append(gen.writeValueOf("Unit", rs.getString(1)));
							tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
							tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
							tempXml.append("<UserInfo>\n");
							tempXml.append(gen.writeValueOf("Username", rs.getString(4)));
							tempXml.append(gen.writeValueOf("UserId", rs.getString(5)));
							int WorkitemsProcessed = rs.getInt(6);
							tempXml.append(gen.writeValueOf("WorkitemsProcessed", String.valueOf(WorkitemsProcessed)));
							// A user with no counted work items gets an empty AverageTimeTaken,
							// which avoids dividing by zero. Otherwise the float division keeps
							// the fraction: a total of 90 over 4 items gives 22.5.
							if (WorkitemsProcessed != 0)
							{
								tempXml.append(gen.writeValueOf("AverageTimeTaken", String.valueOf((float) rs.getLong(7) / WorkitemsProcessed)));
							}
							else
							{
								tempXml.append(gen.writeValueOf("AverageTimeTaken", ""));
							}
							tempXml.append("</UserInfo>\n");
							tempXml.append("</Result>\n");
							i++;
						}
						rs.close();
					}
					tempXml.append("</ResultList>\n");
				}

				else
				{
					// In this branch the user filter applies outside the grouped subquery. Rows
					// are ordered by interval start and then by interval number.
					exeStr = " Select Interval , FromRange , ToRange , UserName , UserId ,  TotalWorked , Totalprocessingtime from ( Select " + datepart
							+ " as Interval, " + datefromPart + " as FromRange, " + datetoPart + " as ToRange , "
							+ " sum(Totalwicount) as TotalWorked, sum (TotalProcessingtime)  as Totalprocessingtime , UserId , UserName "
							+ " from summaryTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActionId in ( " + 27 + ","
							+ 2 + " ) " + processstr + actList + dateCrt + " Group BY " + datepart + " , " + datefromPart + " , "
							+ datetoPart + " , " + " UserID , UserName " + " ) a " + userList + " ORDER BY 2 ASC , 1 ASC "
							+ WFSUtil.getQueryLockHintStr(dbType);
					pstmt = con.prepareStatement(exeStr);
					tempXml.append("<ResultList>\n");
					pstmt.execute();
					{
						ResultSet rs = pstmt.getResultSet();
						while (rs.next())
						{
							tempXml.append("<Result>\n");
							tempXml.append(gen.writeValueOf("Unit", rs.getString(1)));
							tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
							tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
							tempXml.append("<UserInfo>\n");
							tempXml.append(gen.writeValueOf("Username", rs.getString(4)));
							tempXml.append(gen.writeValueOf("UserId", rs.getString(5)));
							int WorkitemsProcessed = rs.getInt(6);
							tempXml.append(gen.writeValueOf("WorkitemsProcessed", String.valueOf(WorkitemsProcessed)));
							if (WorkitemsProcessed != 0)
							{
								tempXml.append(gen.writeValueOf("AverageTimeTaken", String.valueOf((float) rs.getLong(7) / WorkitemsProcessed)));
							}
							else
							{
								tempXml.append(gen.writeValueOf("AverageTimeTaken", ""));
							}
							tempXml.append("</UserInfo>\n");
							tempXml.append("</Result>\n");
							i++;
						}
						rs.close();
					}
					tempXml.append("</ResultList>\n");
				}
				// In both branches i counts written rows. Zero rows gives mainCode 18, which is
				// reported in the output rather than thrown.
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetUserPerformanceLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetUserPerformanceLog"));
			}
			else if (mainCode == 18)
			{
				// For mainCode 18, the same wrapper is written with MainCode 18 and the From and
				// To values, but with no ResultList.
				outputXML.append(gen.createOutputFile("WFGetUserPerformanceLog"));
				outputXML.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetUserPerformanceLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			// mainCode 18 passes through as a normal response; only other nonzero codes become a
			// WFSException.
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Reports delay per activity of one process and per interval. It gives the count of work items
	 * for action ids 27 and 2, the summed wkindelay and delaytime over action ids 27, 28 and 2,
	 * and the average delay. ProcessDefinitionId is always written into the WHERE clause, so with
	 * the default 0 the query matches only rows whose ProcessDefId is 0.
	 */
	public String WFGetActivityDelayLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, false);
			int activityID = parser.getIntOf("ActivityId", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			String qfrom = !from.equals("") ? "  ActionDateTime <= " + WFSUtil.TO_DATE(from, true, dbType) + " or " : " ";
			to = parser.getValueOf("To", "", true);

			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			// From is inclusive and To exclusive, the same bounds as in the user performance
			// report.
			String dateCtr = !from.equals("") ? " AND ActionDateTime >= " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCtr = dateCtr + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			String actList = "";
			if (activityID > 0)
				actList = " and summarytable.ActivityId = " + activityID;
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();
				// The expression 1-abs(sign(actionid - 27)) is 1 for rows with action id 27 and 0
				// for any other. For example, with action id 2 the sign is -1, abs gives 1, and
				// the factor is 0. So sum(totalwicount*factor) counts only the matching rows, and
				// TotalWorkItems adds the same count for action id 2. The outer filter drops rows
				// whose ActivityId is 0 or below.
				exeStr = " Select Interval ,  FromRange , ToRange , ActivityId , ActivityName ,   TotalWorkItems , Delayed , DelayTime from  ( Select "
						+ datepart
						+ " as Interval, "
						+ datefromPart
						+ " as FromRange , "
						+ datetoPart
						+ " as ToRange , Sum (wkindelay) as Delayed ,"
						+ " sum (delaytime)"
						+ " as   DelayTime , ActivityId , ActivityName ,(sum(totalwicount*(1-abs(sign ( actionid - 27)))) + sum(totalwicount*(1-abs(sign ( actionid - 2))))) as TotalWorkItems"
						+ " from summaryTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where ActionId IN ( "
						+ 27
						+ " , "
						+ 28
						+ ", "
						+ 2
						+ " ) "
						+ " and  ProcessDefId = "
						+ procDefID
						+ actList
						+ dateCtr
						+ "\tGroup By "
						+ datepart
						+ " , "
						+ datefromPart
						+ "  , "
						+ datetoPart
						+ " , "
						+ " ActivityID ,ActivityName ) a where a.ActivityId > 0  ORDER BY FromRange" + WFSUtil.getQueryLockHintStr(dbType);

				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				tempXml.append("<ResultList>\n");
				int i = 0;
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					// i is set to the row's Unit value and then incremented, so after the loop it
					// holds the last row's Unit plus one. The i == 0 test below reads that value.
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
					tempXml.append("<Activity>\n");
					tempXml.append(gen.writeValueOf("ActivityID", rs.getString(4)));
					tempXml.append(gen.writeValueOf("ActivityName", rs.getString(5)));
					tempXml.append(gen.writeValueOf("TotalNumberofWorkitems", rs.getString(6)));
					int WkinDelay = rs.getInt(7);
					tempXml.append(gen.writeValueOf("NumberofWorkitemsinDelay", String.valueOf(WkinDelay)));
					// The average delay uses integer division and truncates: a total delay of 10
					// over 4 delayed items gives 2. A zero delayed count writes an empty value
					// instead.
					if (WkinDelay != 0)
					{
						tempXml.append(gen.writeValueOf("AverageDelay", String.valueOf(rs.getInt(8) / WkinDelay)));
					}
					else
					{
						tempXml.append(gen.writeValueOf("AverageDelay", ""));
					}
					tempXml.append("</Activity>\n");
					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ResultList>\n");
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetActivityDelayLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetActivityDelayLog"));
			}
			else if (mainCode == 18)
			{
				// For mainCode 18, the wrapper is written like the success case but without the
				// ResultList, and the MainCode element written here is 0.
				outputXML.append(gen.createOutputFile("WFGetActivityDelayLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetActivityDelayLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			// Only codes other than 0 and 18 are thrown; the no-rows case returns the XML built
			// above.
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}

		return outputXML.toString();
	}

	/**
	 * Builds two lists for one process. The first gives, per activity and interval, the average of
	 * summed Totalduration over summed work items for action ids 27 and 2. The second gives, per
	 * interval, the same average at process level for action id 20. Both queries share the date
	 * bounds and the interval expressions, and they run one after the other on the same pstmt
	 * variable.
	 */
	public String WFGetProcessTurnAroundLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, false);
			int activityID = parser.getIntOf("ActivityId", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			to = parser.getValueOf("To", "", true);

			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			String dateCtr = !from.equals("") ? " AND ActionDateTime >= " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCtr = dateCtr + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			String actList = "";
			if (activityID > 0)
				actList = " and summarytable.ActivityId = " + activityID;
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();

				// HAVING ActivityId > 0 drops groups without an activity. ORDER BY 2 sorts by the
				// second select column, the interval start.
				exeStr = "\tSelect " + datepart + " As Interval , " + datefromPart + " As FromRange, " + datetoPart + " As ToRange, "
						+ " ActivityId , ActivityName , sum(totalwicount),sum(Totalduration) " + " from summaryTable "
						+ WFSUtil.getTableLockHintStr(dbType) + " where  ActionId in( " + 27 + "," + 2
						+ ")" + " and ProcessDefId = " + procDefID + actList + dateCtr + " Group By " + datepart + " , " + datefromPart + " , "
						+ datetoPart + " , " + " ActivityID , ActivityName HAVING ActivityId > 0 ORDER BY 2 " + WFSUtil.getQueryLockHintStr(dbType);
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				tempXml.append("<ResultList>\n");
				int i = 0;
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
					tempXml.append("<Activity>\n");
					tempXml.append(gen.writeValueOf("ID", rs.getString(4)));
					tempXml.append(gen.writeValueOf("Name", rs.getString(5)));

					// Turnaround is the float average of summed duration over summed count: 300
					// over 8 gives 37.5. A zero count writes an empty value.
					int Wkcompleted = rs.getInt(6);
					if (Wkcompleted != 0)
					{
						tempXml.append(gen.writeValueOf("TurnaroundTime", String.valueOf((float) rs.getInt(7) / Wkcompleted)));
					}
					else
					{
						tempXml.append(gen.writeValueOf("TurnaroundTime", ""));
					}
					tempXml.append("</Activity>\n");
					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ResultList>\n");

				// The process-level query filters on action id 20 and does not include actList, so
				// ActivityId does not narrow this list.
				exeStr = "\tSelect " + datepart + " , " + datefromPart + " , " + datetoPart + " , " + " sum(totalwicount),sum(totalduration) "
						+ " from summaryTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActionId = " + 20
						+ " and  ProcessDefId = " + procDefID + dateCtr + " Group By " + datepart + " , " + datefromPart + " , " + datetoPart
						+ " ORDER BY 2 " + WFSUtil.getQueryLockHintStr(dbType);
				// yearly reports on MSSQL are grouped by their own query; other databases keep the one above
				switch (reportType)
				{
					// For 'W', 'Q', 'M' and 'D', the query text goes through WFSUtil.replace with
					// the '##' token and that report type's date-part code. Any report type not
					// listed keeps the text as built.
					case 'W':
						exeStr = WFSUtil.replace(exeStr, "##", "wk");
						break;
					case 'Q':
						exeStr = WFSUtil.replace(exeStr, "##", "qq");
						break;
					case 'M':
						exeStr = WFSUtil.replace(exeStr, "##", "mm");
						break;
					case 'D':
						exeStr = WFSUtil.replace(exeStr, "##", "dy");
						break;
					case 'Y':
						// The MSSQL yearly query groups by DatePart(yy), and by DateAdd offsets 0
						// and 1 from DateName(yy), so each row runs from one year start to the
						// next.
						if (dbType == WFSUtil.MSSQL)
							exeStr = "\tSelect DatePart( yy , ActionDateTime ) ,  DateAdd ( yy , 0 , DateName ( yy , ActionDateTime ) ) as FromRange\t,  DateAdd ( yy , 1 , DateName ( yy , ActionDateTime ) ) as ToRange\t,  sum(totalwicount),sum(totalduration)  from summaryTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " where ActionId =  "
								+ 20
								+ " and  ProcessDefId = "
								+ procDefID
								+ dateCtr
								+ " Group By "
								+ " DatePart( yy , ActionDateTime ) , "
								+ " DateAdd ( yy , 0 , DateName ( yy , ActionDateTime ) ) , "
								+ " DateAdd ( yy , 1 , DateName ( yy , ActionDateTime ) )  " + " ORDER BY 2 " + WFSUtil.getQueryLockHintStr(dbType);
						break;
				}
				// The first result set and statement are closed before pstmt is reassigned. The
				// finally block closes only the statement that pstmt holds at the end.
				rs.close();
				pstmt.close();
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				rs = pstmt.getResultSet();
				tempXml.append("<ProcessResultList>\n");
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					// This loop overwrites i again, so the i == 0 check below depends only on the
					// process-level rows, not on the activity rows.
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));

					int Wkcompleted = rs.getInt(4);
					if (Wkcompleted != 0)
					{
						tempXml.append(gen.writeValueOf("TurnaroundTime", String.valueOf((float) rs.getInt(5) / Wkcompleted)));
					}
					else
					{
						tempXml.append(gen.writeValueOf("TurnaroundTime", ""));
					}
					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ProcessResultList>\n");
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetProcessTurnAroundLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetProcessTurnAroundLog"));
			}
			else if (mainCode == 18)
			{
				outputXML.append(gen.createOutputFile("WFGetProcessTurnAroundLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetProcessTurnAroundLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			// As in the other reports, mainCode 18 returns the XML and every other nonzero code is
			// thrown.
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}

		return outputXML.toString();
	}

	/**
	 * Reports, for one process and per interval, the count of work items with action id 20, the
	 * summed wkindelay and delaytime over action ids 25, 20 and 5, and the truncated average
	 * delay. ProcessDefinitionId is always part of the WHERE clause.
	 */
	public String WFGetProcessDelayLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, false);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			String qfrom = !from.equals("") ? "  ActionDateTime <= " + WFSUtil.TO_DATE(from, true, dbType) + " or " : " ";
			to = parser.getValueOf("To", "", true);

			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			// Here From is an exclusive bound (>), unlike the user and activity reports, so rows
			// stamped exactly at From are left out. To stays exclusive.
			String dateCtr = !from.equals("") ? " AND ActionDateTime > " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCtr = dateCtr + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();
				// Completed uses the 1-abs(sign(...)) switch for action id 20 only. Delayed and
				// DelayTime sum over all three action ids, so items with action ids 25 and 5 count
				// as delayed without counting as completed.
				exeStr = " Select Interval , FromRange , ToRange ,  Completed  , Delayed , DelayTime from ( Select " + datepart + " as Interval, "
						+ datefromPart + " as FromRange , " + datetoPart + " as ToRange , "
						+ "sum(totalwicount*(1-abs(sign ( actionid - " + 20 + ")))) "
						+ " as completed," + " Sum (wkindelay ) as Delayed , " + " Sum (delaytime) as   DelayTime  " + "  from summaryTable "
						+ WFSUtil.getTableLockHintStr(dbType) + "  where ActionId IN ( " + 25 + "," + 20
						+ ", " + 5 + " ) " + " and  summaryTable.ProcessDefId = " + procDefID + "" + dateCtr + " Group By "
						+ datepart + " , " + datefromPart + "  , " + datetoPart + " ) a ORDER BY FromRange " + WFSUtil.getQueryLockHintStr(dbType);
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				tempXml.append("<ResultList>\n");
				int i = 0;
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
					tempXml.append(gen.writeValueOf("TotalCompletedWorkitems", rs.getString(4)));
					int WkinDelay = rs.getInt(5);
					tempXml.append(gen.writeValueOf("NumberofWorkitemsinDelay", String.valueOf(WkinDelay)));
					if (WkinDelay != 0)
					{
						// This is integer division as well: a delay sum of 7 over 2 items gives 3.
						tempXml.append(gen.writeValueOf("AverageDelay", String.valueOf(rs.getInt(6) / WkinDelay)));
					}
					else
					{
						tempXml.append(gen.writeValueOf("AverageDelay", ""));
					}
					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ResultList>\n");
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetProcessDelayLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetProcessDelayLog"));
			}
			else if (mainCode == 18)
			{
				outputXML.append(gen.createOutputFile("WFGetProcessDelayLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetProcessDelayLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}

		return outputXML.toString();
	}

	/**
	 * Counts, per interval and per AssociatedFieldId, the work items with action id 9 for one
	 * process. From is exclusive here too.
	 */
	public String WFGetWorkItemExceptionLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, false);
			int excpId = parser.getIntOf("ExceptionId", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			to = parser.getValueOf("To", "", true);

			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			String dateCtr = !from.equals("") ? " AND ActionDateTime > " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCtr = dateCtr + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			// ExceptionId 0 means no exception filter. Any other value restricts AssociatedFieldId
			// to that id.
			String excpList = excpId == 0 ? " " : " and summarytable.AssociatedFieldId = " + excpId;
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{

				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();

				// Rows are grouped by interval and by associated field id, so one interval can
				// give several results, one per id, ordered by interval start.
				exeStr = " Select " + datepart + " as Interval, " + datefromPart + " as FromRange , " + datetoPart + " as ToRange , "
						+ " AssociatedFieldId ,  sum(totalwicount) from Summarytable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefId = "
						+ procDefID + excpList + dateCtr + " and ActionId = " + 9 + " Group By " + datepart + " , " + datefromPart
						+ " , " + datetoPart + ", " + " AssociatedFieldId  ORDER BY FromRange " + WFSUtil.getQueryLockHintStr(dbType);

				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				tempXml.append("<ResultList>\n");
				int i = 0;
				String excpName = "";
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
					tempXml.append(gen.writeValueOf("Id", rs.getString(4)));
					// NoofExceptionRaised is the summed totalwicount for that id, written as the
					// driver returns it as a string.
					tempXml.append(gen.writeValueOf("NoofExceptionRaised", rs.getString(5)));

					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ResultList>\n");
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetWorkItemExceptionLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");

				outputXML.append(tempXml);

				outputXML.append(gen.closeOutputFile("WFGetWorkItemExceptionLog"));
			}
			else if (mainCode == 18)
			{
				outputXML.append(gen.createOutputFile("WFGetWorkItemExceptionLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetWorkItemExceptionLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			// Failures other than the no-rows code 18 reach the caller as a WFSException.
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Counts, per interval and per process, the work items with action id 28, joined with
	 * ProcessDefTable to get the process name. Unlike the other reports, a ProcessDefinitionId of
	 * 0 means all processes.
	 */
	public String WFGetExpiredWorkItemLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{

		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String from;
		String to;
		String exeStr;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			char reportType = parser.getCharOf("ReportType", 'W', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			int procDefID = parser.getIntOf("ProcessDefinitionId", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			from = parser.getValueOf("From", "", true);
			to = parser.getValueOf("To", "", true);

			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, reportType, dbType, parser);
				from = dateRange[0];
				to = dateRange[1];
			}
			if (!to.equals("") && to.indexOf(" ") == -1)
				to = to + " 23:59:59.999";
			String dateCtr = !from.equals("") ? " AND ActionDateTime > " + WFSUtil.TO_DATE(from, true, dbType) : " ";
			dateCtr = dateCtr + (!to.equals("") ? " AND ActionDateTime < " + WFSUtil.TO_DATE(to, true, dbType) : " ");
			// procList starts with 'and' because the WHERE clause opens with 1=1, which lets every
			// optional filter be appended in the same form.
			String procList = procDefID == 0 ? " " : "  and summarytable.ProcessDefId  = " + procDefID;
			exeStr = "";
			StringBuffer tempXml = new StringBuffer(100);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null)
			{
				participant.getid();
				participant.gettype();
				String datefromPart = "";
				String datepart = "";
				String datetoPart = "";
				WFReportInfo repInfo = null;

				repInfo = WFSUtil.getReportGroupBy(reportType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();
				// The join keeps only summary rows whose process is in ProcessDefTable. Results
				// are ordered by interval start and then by process id.
				exeStr = " Select " + datepart + " as Interval, " + datefromPart + " as FromRange , " + datetoPart + " as ToRange , "
						+ " summaryTable.ProcessDefId , ProcessName ," + "  sum(totalwicount) from summaryTable " + WFSUtil.getTableLockHintStr(dbType)
						+ " , ProcessDefTable where 1=1" + procList + dateCtr + " and ActionId = " + 28
						+ " and summaryTable.ProcessDefId = ProcessDefTable.ProcessDefId " + " Group By " + datepart + " , " + datefromPart + ", "
						+ datetoPart + " , " + " summaryTable.ProcessDefId , ProcessName " + " ORDER BY FromRange, summaryTable.ProcessDefId "
						+ WFSUtil.getQueryLockHintStr(dbType);
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				ResultSet rs = pstmt.getResultSet();
				tempXml.append("<ResultList>\n");
				int i = 0;
				while (rs.next())
				{
					tempXml.append("<Result>\n");
					// As in the other interval reports, i ends as the last row's Unit plus one,
					// and the test below reads it.
					i = rs.getInt(1);
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(i)));
					tempXml.append(gen.writeValueOf("MinDate", rs.getString(2)));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString(3)));
					tempXml.append("<WorkItemInfo>\n");
					tempXml.append(gen.writeValueOf("ProcessDefinitionId", rs.getString(4)));
					tempXml.append(gen.writeValueOf("ProcessName", rs.getString(5)));
					tempXml.append(gen.writeValueOf("NoofExpiredWorkItems", rs.getString(6)));
					tempXml.append("</WorkItemInfo>\n");
					tempXml.append("</Result>\n");
					i++;
				}
				tempXml.append("</ResultList>\n");
				if (i == 0)
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetExpiredWorkItemLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetExpiredWorkItemLog"));
			}
			else if (mainCode == 18)
			{
				outputXML.append(gen.createOutputFile("WFGetExpiredWorkItemLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(from);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(to);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetExpiredWorkItemLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

	/**
	 * Reports counts for one process per interval, chosen by request flags. With an ActivityId,
	 * the output carries the expired, processed and entered-activity counts. Without one, it
	 * carries the introduced, completed, aborted and terminated counts. Only sessions of type 'U'
	 * are accepted.
	 */
	public String WFGetProcessLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String fromDate;
		String fromdateString;
		String toDate;
		String todateString;
		ResultSet rs = null;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int processdefId = parser.getIntOf("ProcessDefinitionId", 0, false);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			// Each flag counts as set for any value other than 'N', which is also its default.
			char introducedFlag = parser.getCharOf("IntroducedFlag", 'N', true);
			char completedFlag = parser.getCharOf("CompletedFlag", 'N', true);
			char abortedFlag = parser.getCharOf("AbortedFlag", 'N', true);
			char terminatedFlag = parser.getCharOf("TerminatedFlag", 'N', true);
			char processedFlag = parser.getCharOf("ProcessedFlag", 'N', true);
			char expiredFlag = parser.getCharOf("ExpiredFlag", 'N', true);
			char inActivityFlag = parser.getCharOf("EnteredinActivityFlag", 'N', true);
			fromDate = parser.getValueOf("From", "", true);
			toDate = parser.getValueOf("To", "", true);
			// The end-of-day padding runs before dateCalculator here, so a computed To replaces
			// the padded value and is not padded itself.
			if (!toDate.equals("") && toDate.indexOf(" ") == -1)
				toDate = toDate + " 23:59:59.999";
			// ReportType defaults to 'D' here, while the other reports default to 'W'.
			char repType = parser.getCharOf("ReportType", 'D', true);
			char reportDuration = parser.getCharOf("Duration", '\0', true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			if (reportDuration != '\0')
			{
				String[] dateRange = WFSUtil.dateCalculator(reportDuration, repType, dbType, parser);
				fromDate = dateRange[0];
				toDate = dateRange[1];
			}
			String exeStr = "";
			String datepart = "";
			String activitystr = "";
			String processstr = "";
			fromdateString = "";
			todateString = "";
			String datefromPart = "";
			String datetoPart = "";
			StringBuffer actionSumColumns = new StringBuffer(100);
			StringBuffer countstrbuf = new StringBuffer(200);
			int i = 0;
			StringBuffer tempXml = new StringBuffer(100);

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null && ((user.gettype() == 'U')))
			{
				// From is inclusive. With no To, the upper bound is WFSUtil.DATEADD applied to
				// WFSUtil.getDate for this database, so the range always has an upper limit.
				if (!fromDate.equals(""))
					fromdateString = " and actiondatetime>=" + WFSUtil.TO_DATE(fromDate, true, dbType);
				if (!toDate.equals(""))
					todateString = " and actiondatetime<" + WFSUtil.TO_DATE(toDate, true, dbType);
				else
					todateString = " and actiondatetime< " + WFSUtil.DATEADD(6, "1", WFSUtil.getDate(dbType), dbType);

				WFReportInfo repInfo = null;
				repInfo = WFSUtil.getReportGroupBy(repType, dbType, "actionDatetime");
				datepart = repInfo.getInterval();
				datefromPart = repInfo.getFromDate();
				datetoPart = repInfo.getToDate();

				if (activityId != 0)
				{
					activitystr = " and activityid=" + activityId;
				}
				// Each flag picks either a sum expression or the constant 0 under a fixed alias,
				// so the outer SELECT finds expired, process, routed, intro, comp, abrt and term
				// whatever the flags are. process and routed go into countstrbuf, the others into
				// actionSumColumns. countstrbuf comes first in the select list.
				if (expiredFlag != 'N')
				{
					actionSumColumns.append(" sum(totalwicount*(1- abs(sign( actionid - " + 28 + ")))) as expired, ");
				}
				else
				{
					actionSumColumns.append(" 0 as expired, ");
				}

				if (processedFlag != 'N')
				{
					// process adds four separate counts, for action ids 27, 2, 45 and 28. A row
					// with action id 45 and totalwicount 3 adds 3 to the third term and 0 to the
					// other three.
					countstrbuf.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 27 + ")))) "
							+ "+ sum(totalwicount*(1-abs(sign ( actionid - " + 2 + ")))) "
							+ "+ sum(totalwicount*(1-abs(sign ( actionid - " + 45 + ")))) + sum(totalwicount*(1-abs(sign ( actionid - "
							+ 28 + ")))) as process, ");
				}
				else
				{
					countstrbuf.append(" 0 as process, ");
				}

				if (inActivityFlag != 'N')
				{
					countstrbuf.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 4 + ")))) as routed, ");
				}
				else
				{
					countstrbuf.append(" 0 as routed, ");
				}

				if (introducedFlag != 'N')
				{
					actionSumColumns.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 2 + ")))) as intro, ");
				}
				else
				{
					actionSumColumns.append(" 0 as intro, ");
				}
				if (completedFlag != 'N')
				{
					actionSumColumns.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 20 + ")))) as comp, ");
				}
				else
				{
					actionSumColumns.append(" 0 as comp, ");
				}

				if (abortedFlag != 'N')
				{
					actionSumColumns.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 3 + ")))) as abrt, ");
				}
				else
				{
					actionSumColumns.append(" 0 as abrt, ");
				}

				if (terminatedFlag != 'N')
				{
					actionSumColumns.append(" sum(totalwicount*(1-abs(sign ( actionid - " + 25 + ")))) as term, ");
				}
				else
				{
					actionSumColumns.append(" 0 as term, ");
				}

				// A is count(processdefid), the number of summary rows in the group. It is
				// selected but never written to the output. The result is ordered by term, then
				// interval start, then interval number.
				exeStr = "SELECT A, expired, process, routed, intro, comp, abrt, term, datefromPart, datetoPart, datpart "
						+ "from ( select count(processdefid) as A , " + countstrbuf.toString() + actionSumColumns.toString() + datefromPart
						+ " as datefromPart, " + datetoPart + " as datetoPart, " + datepart + " as datpart from summarytable T "
						+ WFSUtil.getTableLockHintStr(dbType) + " where " + " processdefid = " + processdefId + activitystr + fromdateString
						+ todateString + " group by " + datefromPart + ", " + datetoPart + ", " + datepart + ") Q " + " order by term, datefromPart, datpart"
						+ WFSUtil.getQueryLockHintStr(dbType);

				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				rs = pstmt.getResultSet();
				tempXml.append("\n<ResultList>\n");
				// Here i counts rows, since it is incremented at the top of each pass. The columns
				// are read by alias, so the aliases in the query text must match these names.
				while (rs.next())
				{
					i++;
					tempXml.append("\n<Result>\n");
					// activityId decides which counts are written. Counts outside the chosen set
					// are still computed when their flags are set, but they are not output.
					if (activityId != 0)
					{
						if (expiredFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberExpired", String.valueOf(rs.getInt("expired"))));
						}
						if (processedFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberProcessed", String.valueOf(rs.getInt("process"))));
						}
						if (inActivityFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberEnteredinActivity", String.valueOf(rs.getInt("routed"))));
						}
					}
					else
					{
						if (introducedFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberIntroduced", String.valueOf(rs.getInt("intro"))));
						}
						if (completedFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberCompleted", String.valueOf(rs.getInt("comp"))));
						}
						if (abortedFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberAborted", String.valueOf(rs.getInt("abrt"))));
						}
						if (terminatedFlag != 'N')
						{
							tempXml.append(gen.writeValueOf("NumberTerminated", String.valueOf(rs.getInt("term"))));
						}
					}
					tempXml.append(gen.writeValueOf("MinDate", rs.getString("datefromPart")));
					tempXml.append(gen.writeValueOf("MaxDate", rs.getString("datetoPart")));
					// Unit is read with getInt, so the interval expression must produce a number.
					tempXml.append(gen.writeValueOf("Unit", String.valueOf(rs.getInt("datpart"))));
					tempXml.append("\n</Result>\n");
				}
				// The closing tag is needed only when rows exist, because the MainCode 18 response
				// below leaves tempXml out entirely.
				if (i > 0)
				{
					tempXml.append("</ResultList>\n");
				}
				else
				{
					mainCode = 18;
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
				outputXML.append(gen.createOutputFile("WFGetProcessLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromDate);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toDate);
				outputXML.append("</To>");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetProcessLog"));
			}
			else if (mainCode == 18)
			{
				outputXML.append(gen.createOutputFile("WFGetProcessLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromDate);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toDate);
				outputXML.append("</To>");
				outputXML.append(gen.closeOutputFile("WFGetProcessLog"));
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
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				// DO Nothing
			}
			if (mainCode != 0 && mainCode != 18)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}

		return outputXML.toString();
	}

	/**
	 * Deletes route log rows from both the current table and the history table, for sessions of
	 * type 'U' only. At least one of ProcessDefId and DeleteDate must be given, otherwise mainCode
	 * 811 is raised. ActivityID narrows the delete only when a ProcessDefId is also given. When
	 * either delete removes a row, an admin log entry with action 49 records the ids, the user and
	 * the date.
	 */
	public String WFPurgeLog(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		// The buffer starts empty and is replaced on success. Every other path throws from
		// finally, so the empty buffer is never returned.
		StringBuffer outputXML = new StringBuffer();
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try
		{
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int procDefId = parser.getIntOf("ProcessDefId", 0, true);
			int activityId = parser.getIntOf("ActivityID", 0, true);
			String deleteDate = parser.getValueOf("DeleteDate", "", true);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if ((participant != null) && (participant.gettype() == 'U'))
			{
				int userID = participant.getid();
				String username = participant.getname();
				if (procDefId == 0 && deleteDate.equals(""))
				{
					mainCode = 811;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				else
				{
					// isHistoryNew chooses between the WF-prefixed table names and the other pair,
					// and both deletes use the same choice.
					boolean isHistoryNew = CachedObjectCollection.getReference().isHistoryNew(con, engine);
					// WHERE 1 = 1 lets each optional filter be appended with AND. With
					// ProcessDefId 4, ActivityID 7 and no date, both statements end with ' AND
					// ProcessDefId = 4 AND ActivityId = 7'.
					String queryStr1 = "DELETE FROM " + (isHistoryNew ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable") + " WHERE 1 = 1 ";
					String queryStr2 = "DELETE FROM " + (isHistoryNew ? "WFHistoryRouteLogTable" : "HistoryRouteLogTable") + " WHERE 1 = 1 ";
					if (procDefId != 0)
					{
						queryStr1 = queryStr1 + " AND ProcessDefId = " + procDefId;
						queryStr2 = queryStr2 + " AND ProcessDefId = " + procDefId;
						if (activityId != 0)
						{
							queryStr1 = queryStr1 + " AND ActivityId = " + activityId;
							queryStr2 = queryStr2 + " AND ActivityId = " + activityId;
						}
					}
					if (!deleteDate.equals(""))
					{
						// Rows strictly before DeleteDate are removed. Unlike the report To
						// values, this date gets no end-of-day padding.
						queryStr1 = queryStr1 + " AND ActionDateTime < " + WFSUtil.TO_DATE(deleteDate, true, dbType);
						queryStr2 = queryStr2 + " AND ActionDateTime < " + WFSUtil.TO_DATE(deleteDate, true, dbType);
					}
					// Both deletes run in sequence on one Statement, the current table first. This
					// method neither commits nor rolls back, so if the second delete fails, the
					// first has already run on the caller's connection.
					stmt = con.createStatement();
					int res1 = stmt.executeUpdate(queryStr1);
					int res2 = stmt.executeUpdate(queryStr2);
					// res1 and res2 are update counts. The admin log is written only when at least
					// one row was removed, so a purge that matches nothing leaves no entry.
					if (res1 > 0 || res2 > 0)
					{
						WFSUtil.genAdminLog(engine, con, 49, procDefId, 0, null, userID, username, activityId, null, null,
								deleteDate);
					}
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
				outputXML.append(gen.createOutputFile("WFPurgeLog"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFPurgeLog"));
			}
		}
		catch (SQLException e)
		{
			// Like the other handlers, this maps database errors to mainCode 15 with errType
			// FATAL, and it takes the description from the SQL state or the driver message.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				descr = e.getMessage();

			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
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
		catch (Error e)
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
				// Only the Statement created in this method is closed; the connection stays with
				// the caller.
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
				// DO nothing
			}
			// Unlike the report methods, no code passes through here: 811 and 11 both end as a
			// WFSException.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}
}
