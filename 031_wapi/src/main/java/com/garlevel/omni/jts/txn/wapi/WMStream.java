/*
 * Answers stream-list requests. execute reads the Option value, sends WMGetStreamList on to its
 * handler and answers any other option with error 105. WMGetStreamList checks the session and
 * builds one SQL query from the request's filter, sort and paging values. It runs the query and
 * turns the rows into nested XML grouped by activity, then stream, then queue. Paging resumes
 * after a key the caller sends back: the last stream id in LastIndex and the last sort value in
 * LastValue. A failed session check, an empty result or a caught failure is kept as mainCode,
 * subCode and description, and the finally block throws it as a WFSException after closing the
 * statement and result set.
 */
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

public class WMStream extends NGOServerInterface {

	/**
	 * Dispatches on the Option value, which defaults to an empty string when absent, so a missing
	 * option gets the 105 error XML rather than an exception.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
	throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;

		if (option.equals("WMGetStreamList"))
			outputXml = WMGetStreamList(con, parser, gen);
		else
			outputXml = gen.writeError("WMStream", 105, 0,
					"TEMPORARY", WFSErrorMsg.getMessage(105),null);
		return outputXml;
	}

	/**
	 * Returns the WMGetStreamList output XML with MainCode 0, the OutputList, TotalCount and
	 * RetrievedCount. Any nonzero mainCode set below is thrown from the finally block instead.
	 */
	public String WMGetStreamList(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// regarding error handling
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int processdefid = parser.getIntOf("ProcessDefinitionID", 0, false);
			int activityid = parser.getIntOf("ActivityId", 0, true);
			int activitytype = parser.getIntOf("ActivityType", 0, true);
			String engine = parser.getValueOf("EngineName");
			// The page size defaults to the server batch size and is clamped to it. With a batch
			// size of 100, a request for 500 or for 0 becomes 100, and a request for 40 stays 40.
			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch",
					ServerProperty.getReference().getBatchSize(), true);
			if (noOfRectoFetch > ServerProperty.getReference().getBatchSize()
					|| noOfRectoFetch <= 0) {
				noOfRectoFetch = ServerProperty.getReference().getBatchSize();
			}
			// 'A', the default, sorts ascending and 'D' descending; the switch below sets the
			// comparison operators and sort direction from this value.
			char sortOrder = parser.getCharOf("SortOrder", 'A', true);
			int orderBy = parser.getIntOf("OrderBy", 1, true); // Default by
			// Stream
			// ID
			String lastValue = parser.getValueOf("LastValue", "", true);
			int lastIndex = parser.getIntOf("LastIndex", 0, true);
			// dbType picks the database-specific forms used by TO_STRING and by the fetch prefix
			// and suffix in the query.
			int dbType = ServerProperty.getReference().getDBType(engine);
			// Declare Variable
			String lastValueStr = "";
			String orderBystr = "";
			String operator1 = "";
			String operator2 = "";
			String srtby = "";
			String orderbyStr = "";
			String exeStr = "";
			String activitystr = "";
			String tcountStr = "";
			String atypestr = "";
			StringBuffer tempXml = new StringBuffer(100);

			// Only a session whose participant type is 'U' goes on to query; any other result
			// falls through to mainCode 11.
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null && user.gettype() == 'U') {
				// operator1 is strict and selects rows past the last key. operator2 also admits
				// ties on the sort value, and those ties are then broken by stream id.
				switch (sortOrder) {
				case 'A':
					operator1 = ">";
					operator2 = ">=";
					srtby = " ASC";
					break;
				case 'D':
					operator1 = "<";
					operator2 = "<=";
					srtby = " DESC";
					break;
				}

				/************* Condition for Where Clause **********************/

				if (activitytype != 0) {
					// The activity type filter is added only for a nonzero ActivityType, so 0
					// means all types.
					atypestr = new StringBuffer().append(
							" and activitytable.activitytype=").append(
							activitytype).toString();
				}

				/***************************************************************/
				if (activityid > 0) {
					// With one activity, ORDER BY positions refer to the select list: 3 is
					// streamid, 4 streamname and 5 streamcondition. The outer query keeps these
					// positions because StreamList.* comes first.
					switch (orderBy) {
					case 1: // order by Stream Id
						orderbyStr = new StringBuffer().append(
								" Order by 3 ").append(srtby).toString();
						// Resumes by stream id alone. Ascending with LastIndex 12 adds
						// "streamid>12".
						if (lastIndex > 0)
							lastValueStr = new StringBuffer().append(
									"and streamid").append(operator1).append(
									lastIndex).toString();
						break;
					case 2: // order by Stream Name
						orderbyStr = new StringBuffer().append(
								" Order by 4 ").append(srtby).append(" ,3 ")
								.append(srtby).toString();
						// Name ties are broken by stream id. For example, ascending with LastValue
						// Beta and LastIndex 7 gives: streamname > Beta, or streamname >= Beta and
						// streamid > 7.
						if (lastIndex > 0 && !(lastValue.equals("")))
							lastValueStr = new StringBuffer().append(
									" and (streamname ").append(operator1)
									.append(
											WFSUtil.TO_STRING(lastValue, true,
													dbType)).append(
											" or ( streamname ").append(
											operator2).append(
											WFSUtil.TO_STRING(lastValue, true,
													dbType)).append(
											" and streamid ").append(operator1)
									.append(lastIndex).append("))").toString();
						break;
					case 3: // order by Stream condition
						orderbyStr = new StringBuffer().append(
								" Order by 5 ").append(srtby).append(" ,3 ")
								.append(srtby).toString();
						if (lastIndex > 0 && !(lastValue.equals("")))
							lastValueStr = new StringBuffer().append(
									" and ( streamcondition ").append(operator1)
									.append(
											WFSUtil.TO_STRING(lastValue, true,
													dbType)).append(
											" or ( streamcondition ").append(
											operator2).append(
											WFSUtil.TO_STRING(lastValue, true,
													dbType)).append(
											" and streamid ").append(operator1)
									.append(lastIndex).append("))").toString();
						break;
					}
					// Restricts streams to the requested activity; the activity header is then
					// written once from the first row.
					activitystr = new StringBuffer().append(
							" and streamdeftable.activityid=").append(
							activityid).toString();
				}
				// When ActivityID is 0 then Default order By Activity
				else {
					// All activities. The activity (id or name) sorts first so that rows of one
					// activity stay adjacent for grouping below.
					switch (orderBy) {
					// With all activities, rows sort by activity id and then stream id, and
					// LastValue carries the last activity id. For example, LastIndex 12 with
					// LastValue 4, ascending, resumes at streamid > 12 within activity 4, or at
					// any activity id above 4. A non-numeric LastValue throws
					// NumberFormatException, which is reported as 400/802.
					case 1: // order by Stream Id
						orderbyStr = new StringBuffer().append(
								" Order by 1 ").append(srtby).append(" ,3 ")
								.append(srtby)
								.toString();

						if (lastIndex > 0 && !(lastValue.equals("")))
							lastValueStr = new StringBuffer().append(
									" and ((streamdeftable.streamid").append(
									operator1).append(lastIndex).append(
									" and streamdeftable.activityid=").append(
									Integer.parseInt(lastValue.trim())).append(" ) ").append(
									"or streamdeftable.activityid").append(
									operator1).append(Integer.parseInt(lastValue.trim())).append(")").toString();
						break;
					case 2: // order by Stream Name
						// Sorts by activity name, stream name and stream id. LastValue is split at
						// its first comma into stream name and activity name, so "Beta,Intake"
						// resumes after Beta within Intake, or at later activity names. A
						// LastValue without a comma makes substring throw, which ends in the 804
						// branch.
						orderbyStr = new StringBuffer().append(
								" Order by 2 ").append(srtby).append(",4 ")
								.append(srtby).append(" ,3 ").append(srtby)
								.toString();

						if (lastIndex > 0 && !(lastValue.equals("")))
							lastValueStr = new StringBuffer().append(
									" and ( (streamname ").append(operator1)
									.append(
											WFSUtil.TO_STRING(lastValue
													.substring(0, lastValue
															.indexOf(",")),
													true, dbType)).append(
											" and activitytable.activityname=")
									.append(
											WFSUtil.TO_STRING(lastValue
													.substring(lastValue
															.indexOf(",") + 1),
													true, dbType)).append(") ")
									.append(" or ( activitytable.activityname ")
									.append(operator1).append(
											WFSUtil.TO_STRING(lastValue
													.substring(lastValue
															.indexOf(",") + 1),
													true, dbType)).append(") )")
									.toString();
						break;
					case 3: // order by Stream condition
						// Sorts by activity id, condition and stream id. LastValue is split at its
						// first comma into condition and activity id, and LastIndex breaks
						// condition ties within that activity.
						orderbyStr = new StringBuffer().append(
								" Order by 1 ").append(srtby).append(" ,5 ")
								.append(srtby).append(" ,3 ").append(srtby)
								.toString();

						if (lastIndex > 0 && !(lastValue.equals("")))
							lastValueStr = new StringBuffer().append(
									" and (((streamcondition ").append(
									operator1).append(
									WFSUtil.TO_STRING(
											lastValue.substring(0, lastValue
													.indexOf(",")), true,
											dbType)).append(
									" and streamdeftable.activityid=").append(
									Integer.parseInt(lastValue.substring(lastValue.indexOf(",")
											+ 1).trim())).append(")").append(
									" or ( streamcondition ").append(operator2)
									.append(
											WFSUtil.TO_STRING(lastValue
													.substring(0, lastValue
															.indexOf(",")),
													true, dbType)).append(
											" and streamdeftable.streamid ")
									.append(operator1).append(lastIndex)
									.append(
											" and streamdeftable.activityid=")
									.append(
											Integer.parseInt(lastValue.substring(lastValue
													.indexOf(",") + 1).trim())).append(
											")) ").append(
											"or  streamdeftable.activityid")
									.append(operator1).append(
											Integer.parseInt(lastValue.substring(lastValue
													.indexOf(",") + 1).trim()))
									.append(")").toString();
						break;
					}
				}

				// Asks for one stream more than the page so the caller can tell that more data
				// exists. The stream query is wrapped as StreamPage so the fetch suffix applies to
				// the ordered streams before queues are joined. The left join keeps streams with
				// no queue, with null queueid and qname. There is one row per stream and queue pair.
				exeStr = new StringBuffer().append("Select StreamList.*, queuestreamtable.queueid,")
						.append(" (select queuename from queuedeftable where queueid = queuestreamtable.queueid) as qname")
						.append(" From ( Select * From ( Select ")
						.append(
								WFSUtil.getFetchPrefixStr(dbType,
										noOfRectoFetch + 1)).append(
								" streamdeftable.activityid, activitytable.activityname,")
						.append(" streamdeftable.streamid, streamname, streamcondition")
						.append(" from activitytable, streamdeftable")
						.append(" where activitytable.activityid = streamdeftable.activityid")
						.append(" and activitytable.Processdefid = streamdeftable.Processdefid")
						.append(" and streamdeftable.Processdefid = ").append(
								processdefid).append(atypestr).append(
								activitystr).append(lastValueStr).append(
								orderbyStr).append(") StreamPage ").append(
								WFSUtil.getFetchSuffixStr(dbType,
										noOfRectoFetch + 1, " Where "))
						.append(") StreamList left outer join queuestreamtable on")
						.append(" queuestreamtable.activityid = StreamList.activityid")
						.append(" and queuestreamtable.processdefid = ").append(processdefid)
						.append(" and queuestreamtable.streamid = StreamList.streamid")
						.append(orderbyStr).toString();

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// The statement text is fully built in exeStr, so the statement is prepared
				// without bound parameters.
				pstmt = con.prepareStatement(exeStr);
				pstmt.execute();
				rs = pstmt.getResultSet();

				// i counts distinct streams written and becomes RetrievedCount. j is 1 only while
				// the first stream of a newly opened activity group is handled, so that no earlier
				// stream is closed.
				int i = 0;
				int j = 0;
				int tot = 0;
				boolean moreRows = false;

				tempXml.append("\n<OutputList>\n");

				String oldactivityname = "";
				int rsactivityid = 0;
				String oldsname = "";
				int sid = 0;
				String sname = "";
				String rsactivityname = "";

				if (activityid > 0) {
					tempXml.append("\n<ActivityStreamList>\n");
					// Fetch Data
					while (rs.next()) {
						// Stops only when a full page is written and a row of a different stream
						// id arrives. Further rows of the current stream, one per queue, are still
						// read. For a page of 2 and rows with stream ids 5, 5, 8, 9, streams 5 and
						// 8 are written and the row for 9 sets moreRows.
						if (i == noOfRectoFetch && rs.getInt(3) != sid) {
							moreRows = true;
							break;
						}
						if (i == 0) {
							rsactivityid = rs.getInt(1);
							rsactivityname = rs.getString(2);
							tempXml.append(gen.writeValueOf("ActivityId",
									String.valueOf(rsactivityid)));
							tempXml
									.append(gen.writeValueOf("ActivityName",
											rsactivityname));
							tempXml.append("\n<StreamList>\n");
						}
						sid = rs.getInt(3);
						sname = rs.getString(4);
						// A new stream is detected by a change of name. It closes the previous
						// stream's QueueList and StreamInfo, except before the first stream.
						if (!(oldsname.equals(sname))) {
							oldsname = sname;
							if (i != 0) {
								tempXml.append("\n</QueueList>\n");
								tempXml.append("\n</StreamInfo>\n");
							}
							tempXml.append("\n<StreamInfo>\n");
							tempXml.append(gen.writeValueOf("ID", String
									.valueOf(sid)));
							tempXml.append(gen.writeValueOf("Name", sname));
							tempXml.append(gen.writeValueOf("Definition", rs
									.getString(5)));
							tempXml.append("\n<QueueList>\n");
							i++;
						}
						tempXml.append("\n<QueueInfo>\n");
						tempXml.append(gen.writeValueOf("QueueId", String
								.valueOf(rs.getInt(6))));
						tempXml
								.append(gen.writeValueOf("QueueName", rs
										.getString(7)));
						tempXml.append("\n</QueueInfo>\n");
					}
				} else {
					// Fetch Data
					while (rs.next()) {
						// With several activities, a new page boundary is either a new activity or
						// a new stream id.
						if (i == noOfRectoFetch
								&& (rs.getInt(1) != rsactivityid || rs.getInt(3) != sid)) {
							moreRows = true;
							break;
						}
						rsactivityid = rs.getInt(1);
						rsactivityname = rs.getString(2);
						// A change of activity name closes all four open levels of the previous
						// group. It also resets oldsname, so the next stream always counts as new
						// even if its name matches the last stream of the previous activity.
						if (!(oldactivityname.equals(rsactivityname))) {
							oldactivityname = rsactivityname;
							if (i != 0) {
								tempXml.append("\n</QueueList>\n");
								tempXml.append("\n</StreamInfo>\n");
								tempXml.append("\n</StreamList>\n");
								tempXml.append("\n</ActivityStreamList>\n");
							}
							tempXml.append("\n<ActivityStreamList>\n");
							tempXml.append(gen.writeValueOf("ActivityId",
									String.valueOf(rsactivityid)));
							tempXml.append(gen.writeValueOf("ActivityName",
									String.valueOf(rsactivityname)));
							tempXml.append("\n<StreamList>\n");
							oldsname = "";
							j = 1;
						} else
							j = 0;
						sid = rs.getInt(3);
						sname = rs.getString(4);
						if (!(oldsname.equals(sname))) {
							oldsname = sname;
							// Skips closing when this stream is the first in a freshly opened
							// activity, because nothing is open at the stream level yet.
							if (j != 1) {
								tempXml.append("\n</QueueList>\n");
								tempXml.append("\n</StreamInfo>\n");
							}

							tempXml.append("\n<StreamInfo>\n");
							tempXml.append(gen.writeValueOf("ID", String
									.valueOf(sid)));
							tempXml.append(gen.writeValueOf("Name", sname));
							tempXml.append(gen.writeValueOf("Definition", rs
									.getString(5)));
							tempXml.append("\n<QueueList>\n");
							i++;
						}
						tempXml.append("\n<QueueInfo>\n");
						tempXml
								.append(gen.writeValueOf("QueueId", rs
										.getString(6)));
						tempXml
								.append(gen.writeValueOf("QueueName", rs
										.getString(7)));
						tempXml.append("\n</QueueInfo>\n");
					}
				}
				// After a full page, a row of one more stream raises TotalCount to i + 1. That
				// signals that more records follow.
				tot = i;
				if (i == noOfRectoFetch) {
					if (moreRows) {
						tot += 1; // Increment by 1 to
						// get tototalCount Value
					}
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// Generate failure when no record found
				if (i > 0) {

					// Closes the lists still open for the last stream and activity. This is only
					// done when at least one stream was written, because otherwise none were
					// opened.
					tempXml.append("\n</QueueList>\n");
					tempXml.append("\n</StreamInfo>\n");
					tempXml.append("\n</StreamList>\n");
					tempXml.append("\n</ActivityStreamList>\n");
					tempXml.append("\n</OutputList>\n");
					tempXml.append(gen.writeValueOf("TotalCount", String
							.valueOf(tot)));
					tempXml.append(gen.writeValueOf("RetrievedCount", String
							.valueOf(i)));
				} else {
					// No streams matched the filter or the page position, so error 18 is raised
					// from the finally block.
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				// Session check failed or the participant type was not 'U'.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// The output is built only on success. Every other path throws from the finally block,
			// so the return below never sees a null buffer.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMGetStreamList"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WMGetStreamList"));
			}
		}// Catch Block
		catch (SQLException e) {
			WFSUtil.printErr("", e);
			// SQL failures are FATAL. For a zero vendor code with SQL state 08S01 the description
			// comes from JTSSQLError plus the state, and a nonzero vendor code uses the driver's
			// message.
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new StringBuffer().append(
							new JTSSQLError(e.getSQLState()).getMessage())
							.append("(SQL State : ").append(e.getSQLState())
							.append(")").toString();
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Closing is attempted separately for each resource, and any close failure is ignored,
			// so the pending error below is still thrown.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception dd) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception dd) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return outputXML.toString();
	}
}
