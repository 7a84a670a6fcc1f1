package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFReportInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
	DESCRIPTION				:	Performs Miscellaneous activities
*/
public class WMMiscellaneous extends NGOServerInterface implements Serializable
{

	/**
	 * @WebMethod
	 * @EndWebMethod
	 * <p>
	 * <input name="From" datatype="String" default="" optional="true">Date
	 * after which report record has to be generated.</input>
	 * <input name="To" datatype="String" default="" optional="true">Date till
	 * which report record has to be generated.</input> <input
	 * name="ReportType" datatype="Char" default="D" optional="true">(D)ay by
	 * Day or (M)onth by Month or (Q)uarter by Quarter or (H)alf Yearly by
	 * Half Yearly or (Y)early by Yearly.</input> <input name="Duration"
	 * datatype="Char" default="" optional="true">(R)ange (Y)Yesterday
	 * (W)this Week (M)This Month (Q)This Quarter (H)This Half Year (F)This
	 * Fiscal Year (Y)This Year.</input> <input name="QueueId" datatype="int"
	 * default="" optional="false">Queue Id.</input> <input name="SessionId"
	 * datatype="int" default="" optional="false">Uniquely identifies the
	 * session by which user is connected to ProcessServer</input>.
	 * <Output name="Total" datatype="int" default=""> Work item count of the
	 * queue before the From date.</Output >
	 * <output name="ResultList" datatype="Integer" default=""> Holds Result
	 * for all the data included in the result such as Unit,
	 * MinDate,MaxDate,Terminated,Processed,ActiveUsers,Aborted,Expired,New.</output>
	 * <output name="Unit" datatype="String" default=""> Holds Unit</output>
	 * <output name="MinDate" datatype="String" default=""> Holds MinDate</output>
	 * <output name="MaxDate" datatype="String" default=""> Holds MaxDate</output>
	 * <output name="Terminated" datatype="String" default=""> Holds Terminated</output>
	 * <output name="Processed" datatype="String" default=""> Holds Processed</output>
	 * <output name="ActiveUsers" datatype="String" default=""> Holds ActiveUsers</output>
	 * <output name="Aborted" datatype="String" default=""> Holds Aborted</output>
	 * <output name="Expired" datatype="String" default=""> Holds Expired</output>
	 * <output name="New" datatype="String" default=""> Holds New</output>
	 * <p>
	 */
	/* This API is returned terminated,processed etc of all units of a queue, in
	 * the given date range. */
	public String WFGetQueueLoadHistory(Connection con, XMLParser sXMLParser,
			XMLGenerator sXMLGen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		PreparedStatement pstmtGetDetail = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String mainMessage = null;
		String subMessage = null;
		String tempError = "TEMPORARY";
		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId", 0, false);
			int queueId = sXMLParser.getIntOf("QueueId", 0, false);
			String fromInputDateTime = sXMLParser.getValueOf("From", "", true);
			String toInputDateTime = sXMLParser.getValueOf("To", "", true);

			// The zero char marks "Duration not given". It is passed as the default at line 84, so
			// any real Duration letter replaces the From and To dates at line 88.
			char optional = 0;
			// A To value with no space has no time part, so it is moved to the last millisecond of
			// that day. This makes the whole day fall inside the "<=" bound.
			if (toInputDateTime.indexOf(" ") == -1)
				toInputDateTime = new StringBuffer().append(toInputDateTime) .append(" 23:59:59.999").toString();

			char reportType = sXMLParser.getCharOf("ReportType", 'D', true);
			char duration = sXMLParser.getCharOf("Duration", optional, true);
			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);
			int userId = 0;
			// Once a Duration is given, dateCalculator's range overrides any From and To the
			// caller supplied. Element 0 is the start and element 1 is the end.
			if (duration != optional)
			{
				String dateRange[] = WFSUtil.dateCalculator(duration,reportType, dbType);
				fromInputDateTime = dateRange[0];
				toInputDateTime = dateRange[1];
			}
			// The values are kept before escaping because they are echoed back as From and To in
			// the reply. Only the escaped copies go into SQL literals.
			String fromValue = fromInputDateTime;
			String toValue = toInputDateTime;
			// Single quotes are doubled so the value can sit inside a quoted SQL literal. For
			// example, a'b becomes a''b.
			fromInputDateTime = escapeQuotes(fromInputDateTime);
			toInputDateTime = escapeQuotes(toInputDateTime);
			String tmp = "";
			String sqlGetDetail = "";
			String sqlGetTotal = "";
			String sqlWhere1 = "";
			String sqlWhere2 = "";
			String sqlWhere3 = "";
			String sqlWhere4 = "";
			String sqlWhere5 = "";
			String sqlWhere6 = "";
			String sqlWhere7 = "";
			String sqlWhere8 = "";
			String sqlWhere9 = "";
			String interval = "";
			String fromDate = "";
			String toDate = "";
			StringBuffer subXml = new StringBuffer(100);
			int test = 0;
			WFParticipant sParticipant = WFSUtil.WFCheckSession(con, sessionId);
			StringBuffer queueLoadHistorySB = new StringBuffer(100);
			// Only a live session whose participant type is 'U' may proceed. Otherwise mainCode 11
			// is set, no query runs, and the finally block throws.
			if (sParticipant == null || sParticipant.gettype() != 'U')
			{
				mainCode = 11;
				subCode = 0;
				mainMessage = WFSErrorMsg.getMessage(mainCode);
				subMessage = WFSErrorMsg.getMessage(subCode);
				tempError = "TEMPORARY";
			}
			else
			{
				if (!fromInputDateTime.equals(""))
				{
					sqlWhere2 = new StringBuffer() .append(" and actiondatetime>=") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .toString();
					tmp = new StringBuffer()
							.append("  actiondatetime<=") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" or ").toString();
				}
				if (!toInputDateTime.equals(""))
				{
					sqlWhere1 = new StringBuffer() .append(" and actiondatetime<=") .append(WFSUtil.TO_DATE(toInputDateTime,true, dbType)) .toString();
				}
				else
				{
					// With no upper date, the bound becomes the database's current date plus one.
					sqlWhere1 = new StringBuffer() .append(" and actiondatetime<=") .append(WFSUtil.getDate(dbType)).append("+1") .toString();
				}
				// Query To Get Userid For A Given Queueid.
				String sGetUserId = "Select userid from queuedeftable,queueusertable where " + 
							"queuedeftable.queueid=queueusertable.queueid " + "and queuedeftable.queuetype='U' and queuedeftable.queueid="+ queueId;
				// The user id comes only from the first row, and only when the queue's type is
				// 'U'. If no row is found, userId stays 0 and the queue-wide queries below are
				// used.
				Statement st = con.createStatement();
				ResultSet rsUserId = st.executeQuery(sGetUserId);

				if (rsUserId.next())
				{
					userId = rsUserId.getInt(1);
				}
				if (rsUserId != null)
					rsUserId.close();
				st.close();
				sGetUserId = null;
				// The interval, fromDate and toDate expressions depend on reportType and are built
				// over actionDatetime. They appear in both the select list and the group by, so
				// the two must stay identical or the query will not group.
				WFReportInfo sWFReportInfo = WFSUtil.getReportGroupBy(reportType, dbType,"actionDatetime");
				interval = sWFReportInfo.getInterval();
				fromDate = sWFReportInfo.getFromDate();
				toDate = sWFReportInfo.getToDate();
				sWFReportInfo = null;

				// A zero userId filters the summary by queueid. Any other value filters it by that
				// user, whichever queue the rows belong to.
				if (userId == 0) ///If Userid is zero then for a group
				{
					// Each "1 - abs(sign(actionid - N))" is 1 when actionid equals N and 0
					// otherwise, so the sum adds up totalwicount for action N alone. For example,
					// with N = 25, a row with actionid 25 gives sign(0) = 0 and a factor of 1,
					// while a row with actionid 27 gives sign(2) = 1 and a factor of 0. Processed
					// adds actions 27 and 2, New1 adds 4, 6 and 1, and terminated, aborted and
					// expired take 25, 5 and 28 on their own.
					sqlGetDetail = new StringBuffer()
						.append(" select a.datepart, a.fromdate, a.todate, a.terminated, a.Processed, 0 as queueload, a.aborted, a.expired, a.New1 ")
						.append(" from ( select  ")
						.append(interval) .append(" as datepart, ") 
						.append(fromDate) .append(" as fromdate, ")
						.append(toDate) .append(" as todate, ") .append("sum(totalwicount * (1 - abs(sign ( actionid - ")
						.append(25) .append(")))) as terminated,")
						.append("\t(sum(totalwicount * (1 - abs(sign (actionid - 27)))) + sum(totalwicount * (1 - abs(sign ( actionid - 2)))) ) as Processed")
						.append(",sum(totalwicount * (1 - abs(sign (actionid - ")
						.append(5) .append(")))) as aborted").append(",sum(totalwicount * (1 - abs(sign (actionid - ") .append(28)
						.append(")))) as expired ,")
						.append("(sum(totalwicount * (1 - abs(sign (actionid - 4)))) + sum(totalwicount * (1 - abs(sign ( actionid - 6)))) + sum(totalwicount*(1-abs(sign ( actionid - 1)))) ) as New1")
						.append(" from summarytable T ") .append(WFSUtil.getTableLockHintStr(dbType)) .append(" where T.queueid=") .append(queueId)
						.append(sqlWhere2) .append(sqlWhere1) .append("\tgroup by ") .append(fromDate) .append(" , ") 
						.append(toDate) .append(" , ").append(interval) .append(" ) a ") .append("ORDER BY 1 ASC") 
						.append(WFSUtil.getQueryLockHintStr(dbType)).toString();

					// Total is the queue's count before From: entries with actions 4, 6 or 1,
					// minus entries with the closing actions 27, 25, 5, 2 and 28. The subtracted
					// part is wrapped in the dialect's isnull with 0, so an empty set subtracts
					// zero. Cases 1 and 3 count distinct processinstanceid, while cases 2 and 4
					// count rows, so the same data can give different totals per dbType.
					switch (dbType)
					{
						case 1 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ")
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(WFSUtil.getTableLockHintStr(dbType)) .append(" where ( actionid=") .append(4)
									.append(" or actionid=") .append(6) .append(" or actionid=") .append(1) .append(") and AssociatedFieldId= ")
									.append(queueId) .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ) - ")
									.append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable with (NOLOCK) ") 
									.append(" where ") .append(" AssociatedFieldId= ") 
									.append(queueId) .append(" and actionid in ( ")
									.append(27) .append(",") .append(25)
									.append(",") .append(5) .append(",") .append(2) .append(",") .append(28)
									.append(" ) ") .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ")
									.toString();
							break;
						case 2 :
							sqlGetTotal = new StringBuffer()
									.append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable   where ( actionid=4 or actionid=6 or actionid=1) and AssociatedFieldId= ") 
									.append(queueId) .append(" and actiondatetime<") 
									.append(WFSUtil.TO_DATE(fromInputDateTime,true,dbType)) .append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") .append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ") .append("\t + sum(1-abs(sign ( actionid - ")
									.append(5) .append("))) + sum(1-abs(sign ( actionid - ") .append(2)
									.append("))) + sum(1-abs(sign ( actionid - ") 
									.append(28) .append("))) ") .append(" from routelogtable ") .append(" where ")
									.append(" AssociatedFieldId= ") .append(queueId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.toString();
							break;
						case 3 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ") 
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(WFSUtil.getTableLockHintStr(dbType)) .append(" where ( actionid=") .append(4)
									.append(" or actionid=") .append(6) .append(" or actionid=") .append(1) .append(") and AssociatedFieldId= ")
									.append(queueId) .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ) - ")
									.append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable ") 
									.append(" where ") .append(" AssociatedFieldId= ") 
									.append(queueId) .append(" and actionid in ( ")
									.append(27) .append(",") .append(25)
									.append(",") .append(5) .append(",") .append(2) .append(",") .append(28)
									.append(" ) ") .append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ")
									.toString();
							break;
						case 4 :
							sqlGetTotal = new StringBuffer()
									.append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable   where ( actionid=4 or actionid=6 or actionid=1) and AssociatedFieldId= ") 
									.append(queueId) .append(" and actiondatetime<") 
									.append(WFSUtil.TO_DATE(fromInputDateTime,true,dbType)) .append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") .append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ") .append("\t + sum(1-abs(sign ( actionid - ")
									.append(5) .append("))) + sum(1-abs(sign ( actionid - ") .append(2)
									.append("))) + sum(1-abs(sign ( actionid - ") 
									.append(28) .append("))) ") .append(" from routelogtable ") .append(" where ")
									.append(" AssociatedFieldId= ") .append(queueId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.append(WFSUtil.getQueryLockHintStr(dbType))
									.toString();
							break;
						default :
							break;
					}
				}// end if then group
				else
				/// else for some other user
				{
					sqlGetDetail = new StringBuffer().append(" select ") .append(" a.datepart,") .append("a.fromdate,").append("a.todate,")
							.append("a.terminated, ") .append("a.Processed,") .append("0  as queueload,") .append("a.aborted,")
							.append("a.expired,") .append("a.New1 ") .append(" from ( ") .append(" select  ") .append(interval)
							.append(" as datepart, ").append(fromDate).append(" as fromdate, ").append(toDate).append(" as todate , ")
							.append("sum(totalwicount*(1-abs(sign ( actionid - ") .append(25).append("))))")
							.append(" as terminated,")
							.append("\t(sum(totalwicount*(1-abs(sign ( actionid - 27)))) + sum(totalwicount*(1-abs(sign ( actionid - 2)))) ) as Processed")
							.append(",sum(totalwicount*(1-abs(sign ( actionid - ").append(5)
							.append("))))").append(" as aborted")
							.append(",sum(totalwicount*(1-abs(sign ( actionid - ").append(28)
							.append("))))").append(" as expired,")
							.append("(sum(totalwicount*(1-abs(sign ( actionid - 4)))) + sum(totalwicount*(1-abs(sign ( actionid - 6)))) + sum(totalwicount*(1-abs(sign ( actionid - 1)))) ) as New1")
							.append(" from summarytable T ").append(WFSUtil.getTableLockHintStr(dbType))
							.append("  where T.userId= ").append(userId).append(sqlWhere2).append(sqlWhere1).append("\tgroup by ")
							.append(fromDate).append(" , ").append(toDate).append(" , ").append(interval).append(" ) a ")
							.append("ORDER BY 1 ASC").append(WFSUtil.getQueryLockHintStr(dbType)).toString();

					// For a single user, action 7 also counts on the opening side of Total, unlike
					// the queue-wide branch. The closing side uses the same five actions as that
					// branch.
					switch (dbType)
					{
						case 1 :
							sqlGetTotal = new StringBuffer()
							.append(" select ")
							.append("(select ") 
							.append("count(distinct processinstanceid) from routelogtable with (NOLOCK) ") 
							.append(" where ( actionid=4 or actionid=6 or actionid=1 or actionid=7 ) and userId= ").append(userId)
							.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable with (NOLOCK) ")
							.append(" where ") 
							.append(" userId= ") .append(userId) .append(" and actionid in (") 
							.append(27).append(",") .append(25)
							.append(",") .append(5) .append(",") .append(2)
							.append(",") .append(28) .append(" ) ") 
							.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) .append(" ),0) ") 
							.toString();
							break;
							
						case 2 :
							sqlGetTotal = new StringBuffer().append(" select ") 
									.append("(select ") 
									.append("count(*) from routelogtable ") 
									.append(" where ( actionid=4 or actionid=6 or actionid=1or actionid=7) and userId= ")
									.append(userId) .append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType))
									.append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") 
									.append("(select ") 
									.append(" sum(1-abs(sign ( actionid - ") 
									.append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
									.append(25) .append("))) ")
									.append("\t + sum(1-abs(sign ( actionid - ") .append(5) .append("))) + sum(1-abs(sign ( actionid - ")
									.append(2) .append("))) + sum(1-abs(sign ( actionid - ") .append(28)
									.append("))) ") 
									.append(" from routelogtable ") .append(" where ") 
									.append(" userid= ").append(userId).append(" and actiondatetime<")
									.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) 
									.append(" ),0) ")
									.append(WFSUtil.getDummyTableName(dbType))
									.toString();
									break;

						case 3 :
							sqlGetTotal = new StringBuffer()
									.append(" select ")
									.append("(select ") 
									.append("count(distinct processinstanceid) from routelogtable ") 
									.append(" where ( actionid=4 or actionid=6 or actionid=1 or actionid=7 ) and userId= ").append(userId)
									.append(" and actiondatetime<") .append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") .append("(select ") .append(" count(distinct processinstanceid) from routelogtable ")
									.append(" where ") 
									.append(" userId= ").append(userId) .append(" and actionid in (") 
									.append(27) .append(",").append(25)
									.append(",").append(5).append(",")
									.append(2)
									.append(",").append(28).append(" ) ")
									.append(" and actiondatetime<").append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)).append(" ),0) ") 
									.toString();
									break;
									
						case 4 :
								sqlGetTotal = new StringBuffer().append(" select ")
										.append("(select ") 
										.append("count(*) from routelogtable ") 
										.append(" where ( actionid=4 or actionid=6 or actionid=1or actionid=7) and userId= ")
										.append(userId) .append(" and actiondatetime<")
										.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType))
										.append(" ) - ") .append(WFSUtil.isnull(dbType)) .append("  (") 
										.append("(select ") 
										.append(" sum(1-abs(sign ( actionid - ") 
										.append(27) .append(")))+ sum(1-abs(sign ( actionid - ") 
										.append(25) .append("))) ")
										.append("\t + sum(1-abs(sign ( actionid - ") .append(5) .append("))) + sum(1-abs(sign ( actionid - ")
										.append(2) .append("))) + sum(1-abs(sign ( actionid - ") .append(28)
										.append("))) ") 
										.append(" from routelogtable ") .append(" where ") 
										.append(" userid= ").append(userId).append(" and actiondatetime<")
										.append(WFSUtil.TO_DATE(fromInputDateTime,true, dbType)) 
										.append(" ),0) ")
										.append(WFSUtil.getDummyTableName(dbType))
										.toString();
										break;
						default :
										break;
					}
				}

				// The total query runs first and its statement is closed before the same variable
				// takes the detail query. As a result, the finally block only ever has the latest
				// statement to close.
				pstmtGetDetail = con.prepareStatement(sqlGetTotal);
				pstmtGetDetail.execute();
				rs = pstmtGetDetail.getResultSet();
				if (rs.next())
				{
					// The Total element is written only when the query returns a row.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Total", String.valueOf(rs.getInt(1))));
				}
				if (rs != null)
					rs.close();
				pstmtGetDetail.close();
				
				pstmtGetDetail = con.prepareStatement(sqlGetDetail);
				pstmtGetDetail.execute();
				rs = pstmtGetDetail.getResultSet();

				queueLoadHistorySB.append("\n<ResultList>\n");
				while (rs.next())
				{
					test++;
					queueLoadHistorySB.append("\n<Result>\n");
					// Unit is the grouping period number from the interval expression, and the
					// result rows come back ordered by it in ascending order.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Unit", String.valueOf(rs.getInt(1))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("MinDate", rs.getString(2)));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("MaxDate", rs.getString(3)));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Terminated", String.valueOf(rs.getInt(4))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Processed", String.valueOf(rs.getInt(5))));
					// Column 6 is the constant 0 selected as queueload, so ActiveUsers is always
					// written as 0 here.
					queueLoadHistorySB.append(sXMLGen.writeValueOf("ActiveUsers", String.valueOf(rs.getInt(6))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Aborted", String.valueOf(rs.getInt(7))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("Expired", String.valueOf(rs.getInt(8))));
					queueLoadHistorySB.append(sXMLGen.writeValueOf("New", String.valueOf(rs.getInt(9))));
					queueLoadHistorySB.append("\n</Result>\n");
				}
				if (test > 0)
				{
					queueLoadHistorySB.append("</ResultList>\n");
				}
			}
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(sXMLGen.createOutputFile("WFGetQueueLoadHistory"));
				// The reply always reports MainCode 0 and echoes the unescaped From and To before
				// the totals and the ResultList.
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromValue);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toValue);
				outputXML.append("</To>");
				outputXML.append(queueLoadHistorySB);
				outputXML.append(sXMLGen.closeOutputFile("WFGetQueueLoadHistory"));
			}
			else if(mainCode ==18)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(sXMLGen.createOutputFile("WFGetQueueLoadHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<From>");
				outputXML.append(fromValue);
				outputXML.append("</From>");
				outputXML.append("<To>");
				outputXML.append(toValue);
				outputXML.append("</To>");
				outputXML.append(sXMLGen.closeOutputFile("WFGetQueueLoadHistory"));
			}
		}
		catch (SQLException e)
		{
			// Database failures are reported as 15/801 and marked FATAL. When the driver gives no
			// vendor code, a message is set only for SQLState 08S01, the standard
			// connection-failure state; any other state leaves subMessage null.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlErr = new JTSSQLError(e.getSQLState());
					subMessage = new StringBuffer().append(sqlErr.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
					sqlErr = null;
				}
			}
			else
			{
				subMessage = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			// All non-SQL failures map to mainCode 400 and are marked TEMPORARY. The subCode
			// separates them: 802 for number parsing, 803 for null access, the exception's own
			// code for JTSException, and 804 for anything else, including Errors.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (JTSException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			mainMessage = WFSErrorMsg.getMessage(mainCode);
			tempError = "TEMPORARY";
			subMessage = e.toString();
		} 
		finally
		{
			try 
			{
				if (pstmtGetDetail != null) 
				{
					pstmtGetDetail.close();
					pstmtGetDetail = null;
				}
			}
			catch (Exception ex) 
			{
			}
			try
			{
				if (pstmtGetDetail != null)
				{
					pstmtGetDetail.close();
					pstmtGetDetail = null;
				}
			}
			catch (Exception e)
			{
			}
			
			// Any mainCode other than 0 or 18 is thrown from here as a WFSException. This makes
			// the return below reachable only when a reply has been built.
			if(mainCode ==0||mainCode ==18)
			{
			}
			else
			{
				throw new WFSException(mainCode, subCode, tempError, mainMessage, subMessage);
			}
		}
		return (outputXML.toString());

	}

	private static String escapeQuotes(String value)
	{
		// A null value is passed through unchanged, and only the single-quote character is
		// altered.
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
