package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMProcessDefinition extends NGOServerInterface
{

	/**
	 * This method is used to Set Turn Around Time for Process and Activities
	 * within specific process
	 * 
	 * @param conn
	 *            Connection Object
	 * @param inputXMLParser
	 *            XML Parser Object
	 * @param outputXMLGen
	 *            XML Generator Object
	 * @return java.lang.String
	 * @throws JTSException
	 * @throws WFSException
	 */

	public String WMSetTurnAroundTime(Connection conn, XMLParser inputXMLParser, XMLGenerator outputXMLGen)
			throws com.garlevel.omni.jts.excp.JTSException, WFSException {
		// On failure no output is built; the finally block throws instead, so the return below
		// runs only when mainCode is 0.
		StringBuffer outputXML = null;
		PreparedStatement stmt = null;
		Statement stmt1 = null;

		int mainCode = 0;
		int subCode = 0;
		String mainCodeDesc = null;
		String subCodeDesc = null;
		String currentState = "TEMPORARY";

		int s_processDefId = 0;
		int TAT = 0;
		int modTAT = 0;
		int returnTAT;
		String processName = null;
		String activityName = null;
		String sessionid = "";
		String tatCalFlag = "N";
		String actionComments = "";
		String ProcessTurnAround = null;
		String activityTurnAround = null;
		String engineName = "";
		int dbType = 0;
		int processModifiedFlag = 0;
		StringBuffer errors = new StringBuffer(100);
		// Separate copy of the request for the TMS request id call after all updates.
		XMLParser tmsParser = new XMLParser();
		tmsParser.setInputXML(inputXMLParser.toString());
		WFParticipant wFsession = null;

		/********** SetTAT queries ***************/

		String qryStringGetProcessTAT = " Select ProcessName , ProcessTurnAroundTime from ProcessDefTable ";
		String qryStringGetActivityTAT = " Select ActivityName , ActivityTurnAroundTime from activitytable ";
		String qryStringSetProcessTAT = "Update ProcessDefTable  Set tatCalFlag = ?";
		String qryStringSetActivityTAT = " Update ActivityTable  Set ";
		String qryStringInsDurationTable = " Insert Into WFDurationTable(ProcessDefId, DurationId, WFYears, WFMonths, WFDays, WFHours, WFMinutes, WFSeconds ) values (?, ?, ?, ?, ?, ?, ?, ?) ";

		try {

			sessionid = inputXMLParser.getIntOf("SessionId", 0, false) + "";
			s_processDefId = inputXMLParser.getIntOf("ProcessDefinitionID", 0, false);
			ProcessTurnAround = inputXMLParser.getValueOf("ProcessTurnAround");

			wFsession = WFSUtil.WFCheckSession(conn, Integer.parseInt(sessionid));
			engineName = inputXMLParser.getValueOf("EngineName", "", false);
			tatCalFlag = inputXMLParser.getValueOf("ProcessTATCalFlag", "N", true);
			dbType = ServerProperty.getReference().getDBType(inputXMLParser.getValueOf("EngineName"));
			actionComments = inputXMLParser.getValueOf("ActionComments", "", true);

			if (wFsession != null) {
				// All updates below form one transaction. It is committed at the end, or rolled
				// back in finally if that commit is never reached.
				if (conn.getAutoCommit()) {
					conn.setAutoCommit(false);
				}

				stmt1 = conn.createStatement();

				ResultSet rset1 = null;

				// ProcessTurnAroundTime holds a DurationId into WFDurationTable, not a time. A
				// value of 0 means no duration row exists yet.
				rset1 = stmt1.executeQuery(qryStringGetProcessTAT + WFSUtil.getTableLockHintStr(dbType)
						+ " where ProcessDefId = " + s_processDefId + "" + WFSUtil.getQueryLockHintStr(dbType));

				if (rset1.next()) {
					processName = rset1.getString("ProcessName").trim();
					TAT = rset1.getInt("ProcessTurnAroundTime");
				} else {
					// An unknown ProcessDefinitionID fails with 400/2 before any update.
					throw new WFSException(400, 2, "TEMPORARY", WFSErrorMsg.getMessage(400),
							WFSErrorMsg.getMessage(2));
				}

				rset1.close();

				if (stmt1 != null) {
					stmt1.close();
					stmt1 = null;
				}

				// The request XML is saved and set back after the rights check, so the
				// ActivityInfo reads below start from the request as sent.
				StringBuffer rightsbf = new StringBuffer(inputXMLParser.toString());
				StringBuffer ndxmlbuf = new StringBuffer(100);
				ndxmlbuf.append("<ProcessName>" + processName.trim() + "</ProcessName>");
				boolean rights = WFSUtil.checkRights(conn, 'P', processName, inputXMLParser, outputXMLGen, null,
						"010100");
				inputXMLParser.setInputXML(rightsbf.toString());

				// Without rights, every update is skipped and 830 is thrown from finally.
				if (rights == false) {
					mainCode = 830;
					subCode = 0;
					mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
					currentState = "TEMPORARY";
				}

				if ((mainCode == 0)) {
					// SetProcessTAT
					if (!(ProcessTurnAround.equals(""))) {

						WFDuration fTAT = new WFDuration(ProcessTurnAround);

						// check whether the TAT for the process has been set

						if (TAT != 0) // TAT table already has any TAT set for
										// the process
						{
							// Set TAT value in table.

							stmt = conn.prepareStatement(
									"Update WFDurationTable Set WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? , WFMinutes = ? , WFSeconds = ? where processdefid = ? and durationid = ?");
							{
								WFSUtil.DB_SetString(1, fTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(2, fTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(3, fTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(4, fTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(5, fTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(6, fTAT.getSeconds(), stmt, dbType);
							}
							stmt.setInt(7, s_processDefId);
							stmt.setInt(8, TAT);

							stmt.executeUpdate();
							stmt.close();

						} else {

							// New duration id is one above the highest for this process, e.g. max
							// 7 gives 8.
							returnTAT = getMaxDurationId(conn, s_processDefId, dbType);
							modTAT = returnTAT + 1;
							stmt = conn.prepareStatement(qryStringInsDurationTable);
							stmt.setInt(1, s_processDefId);
							stmt.setInt(2, modTAT);

							{
								WFSUtil.DB_SetString(3, fTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(4, fTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(5, fTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(6, fTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(7, fTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(8, fTAT.getSeconds(), stmt, dbType);
							}

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
										WFSErrorMsg.getMessage(0));
							}
						}

						// Placeholders shift with TAT. When TAT is 0 they are flag, new duration
						// id, ProcessDefId; otherwise flag, ProcessDefId.
						stmt = conn.prepareStatement(qryStringSetProcessTAT
								+ (TAT == 0 ? ", ProcessTurnAroundTime = ? " : "") + ", lastModifiedOn = "
								+ WFSUtil.getDate(dbType) + " where ProcessDefId = ?");
						WFSUtil.DB_SetString(1, tatCalFlag, stmt, dbType);
						if (TAT == 0) {
							stmt.setInt(2, modTAT);
							stmt.setInt(3, s_processDefId);
						} else {
							stmt.setInt(2, s_processDefId);
						}
						int updateCount = stmt.executeUpdate();

						stmt.close();

						// No row updated means the process row is gone, and the whole call fails.
						if (updateCount == 0) {
							throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
									WFSErrorMsg.getMessage(0));
						}

						ndxmlbuf.append("<ProcessTATime>" + fTAT.getXMLForHistory() + "</ProcessTATime>");
						ndxmlbuf.append("<ProcessTATCalFlag>" + tatCalFlag + "</ProcessTATCalFlag>");
						WFSUtil.genAdminLog(engineName, conn, 68, s_processDefId, 0, null, wFsession.getid(),
								wFsession.getname(), 0, ndxmlbuf.toString(), null, null);
						// Marks that lastModifiedOn is already set and that the duration cache
						// must be expired.
						processModifiedFlag = 1;

					}

					// Setting Activity TAT

					int re_activityTAT = 0;
					int inactivityid = 0;
					int ActivityCount = 0;

					String activityTatCalFlag = "";

					int activitycount = inputXMLParser.getNoOfFields("ActivityInfo");
					int firstactivity = 0;
					int lastactivity = 0;

					StringBuffer tempActivityList = new StringBuffer(100);
					tempActivityList.append("<ProcessName>" + processName.trim() + "</ProcessName>");

					errors.append("<FailedList>");
					// Each pass reads the next ActivityInfo block, searching from the end of the
					// previous one.
					while (activitycount-- > 0) {
						firstactivity = inputXMLParser.getStartIndex("ActivityInfo", lastactivity, 0);
						lastactivity = inputXMLParser.getEndIndex("ActivityInfo", firstactivity, 0);
						// A non-numeric Id raises NumberFormatException, reported as 400/802, and
						// rolls back everything.
						inactivityid = Integer
								.parseInt(inputXMLParser.getValueOf("Id", firstactivity, lastactivity));
						activityTatCalFlag = inputXMLParser.getValueOf("ActivityTATCalFlag", firstactivity,
								lastactivity).trim();
						if (activityTatCalFlag.equals("")) {
							activityTatCalFlag = "N";
						}
						activityTurnAround = inputXMLParser.getValueOf("TurnAround", firstactivity, lastactivity);

						WFDuration aTAT = new WFDuration(activityTurnAround);

						activityName = "";
						re_activityTAT = 0;

						stmt1 = conn.createStatement();
						rset1 = stmt1.executeQuery(qryStringGetActivityTAT + WFSUtil.getTableLockHintStr(dbType)
								+ " where ActivityId = " + inactivityid + " and ProcessDefId = " + s_processDefId
								+ WFSUtil.getQueryLockHintStr(dbType));

						if (rset1.next()) {
							activityName = rset1.getString("ActivityName").trim();
							re_activityTAT = rset1.getInt("ActivityTurnAroundTime");
							// A NULL duration id is mapped to -1 so it is treated like 0, as not
							// yet set.
							if (rset1.wasNull()) {
								re_activityTAT = -1;
							}
						} else {
							// An activity not in this process aborts the whole call, undoing the
							// process update too.
							throw new WFSException(400, 3, "TEMPORARY", WFSErrorMsg.getMessage(400),
									WFSErrorMsg.getMessage(3));
						}
						if (rset1 != null) {
							rset1.close();
						}
						stmt1.close();

						if (re_activityTAT == 0 || re_activityTAT == -1) {
							// if the activity tat is not set at all then a
							// initialisation
							// one time operation is performed
							// and setting the TAT for that activity separately
							// duration ids continue from the last one used in this call
							if (TAT != 0) {
								// When TAT is nonzero, the maximum id is read again before each
								// insert. Otherwise modTAT continues from the id last used in this
								// call.
								modTAT = getMaxDurationId(conn, s_processDefId, dbType);
							}

							modTAT++;
							stmt = conn.prepareStatement(qryStringInsDurationTable);
							stmt.setInt(1, s_processDefId);
							stmt.setInt(2, modTAT);

							{
								WFSUtil.DB_SetString(3, aTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(4, aTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(5, aTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(6, aTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(7, aTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(8, aTAT.getSeconds(), stmt, dbType);
							}

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								throw new WFSException(2, 0, "TEMPORARY", WFSErrorMsg.getMessage(2),
										WFSErrorMsg.getMessage(0));
							}
						} else {
							stmt = conn
									.prepareStatement(" Update WFDurationTable Set "
											+ " WFYears = ? , WFMonths = ? , WFDays = ? , WFHours = ? ,"
											+ " WFMinutes = ? , WFSeconds = ? where durationid = ? and processdefid = ? ");
							{
								WFSUtil.DB_SetString(1, aTAT.getYears(), stmt, dbType);
								WFSUtil.DB_SetString(2, aTAT.getMonths(), stmt, dbType);
								WFSUtil.DB_SetString(3, aTAT.getDays(), stmt, dbType);
								WFSUtil.DB_SetString(4, aTAT.getHours(), stmt, dbType);
								WFSUtil.DB_SetString(5, aTAT.getMinutes(), stmt, dbType);
								WFSUtil.DB_SetString(6, aTAT.getSeconds(), stmt, dbType);
							}

							// re_activityTAT here is the existing duration id of the activity.
							stmt.setInt(7, re_activityTAT);
							stmt.setInt(8, s_processDefId);

							int updateCount = stmt.executeUpdate();
							stmt.close();
							if (updateCount <= 0) {
								// A duration row that was not updated is only listed in
								// FailedList; the call still succeeds.
								errors.append(
										outputXMLGen.writeValueOf("Id", ((new Integer(inactivityid)).toString())));
							}
						}

						int count = 0;
						// Parameter indexes depend on whether a new duration id is written. With
						// one: id 1, flag 2, ProcessDefId 3, ActivityId 4. Without: flag 1,
						// ProcessDefId 2, ActivityId 3.
						stmt = conn.prepareStatement(qryStringSetActivityTAT
								+ ((re_activityTAT == 0 || re_activityTAT == -1) ? "ActivityTurnAroundTime = ?," : "")
								+ " tatCalFlag = ? where ProcessDefId = ? and ActivityId = ?");

						if (re_activityTAT == 0 || re_activityTAT == -1) {
							count++;
							stmt.setInt(count, modTAT);
						}
						count++;
						WFSUtil.DB_SetString(count, activityTatCalFlag, stmt, dbType);
						count++;
						stmt.setInt(count, s_processDefId);
						count++;
						stmt.setInt(count, inactivityid);

						int updateCount = stmt.executeUpdate();

						stmt.close();

						if (updateCount >= 0) {
							// Opens ActivityList once, before the first entry; it is closed below
							// only if at least one entry was added.
							if (ActivityCount++ == 0) {
								tempActivityList.append("<ActivityList>");
							}
							tempActivityList.append("<ActivityInfo>").append("<ActivityId>").append(inactivityid)
									.append("</ActivityId>").append("<ActivityName>").append(activityName)
									.append("</ActivityName>").append("<ActivityTATime>").append(aTAT.getXMLForHistory())
									.append("</ActivityTATime><ActivityTATCalFlag>").append(activityTatCalFlag)
									.append("</ActivityTATCalFlag></ActivityInfo>");

						}

					}

					if (ActivityCount > 0) {
						tempActivityList.append("</ActivityList>");
						WFSUtil.genAdminLog(engineName, conn, 69, s_processDefId, 0, null, wFsession.getid(),
								wFsession.getname(), 0, tempActivityList.toString(), null, null);
						// Touch lastModifiedOn only if the process step did not already do so.
						if (processModifiedFlag == 0) {
							stmt = conn.prepareStatement("Update ProcessDefTable Set lastModifiedOn = "
									+ WFSUtil.getDate(dbType) + " Where processDefId = ?");
							stmt.setInt(1, s_processDefId);
							stmt.executeUpdate();
							stmt.close();
							processModifiedFlag = 1;
						}
					}

					// FailedList is always present in the success output, empty when nothing
					// failed.
					errors.append("</FailedList>");
					// call TMS for the request id
					WFTMSUtil.genRequestId(engineName, conn, 68, processName, "P", s_processDefId, actionComments,
							tmsParser, wFsession);
					// Commit and restore auto-commit. This also keeps the rollback in finally from
					// undoing this work.
					if (!conn.getAutoCommit()) {
						conn.commit();
						conn.setAutoCommit(true);
					}
					// The duration cache is expired only after the commit. A failure before it
					// leaves the cache as it was.
					if (processModifiedFlag != 0) {
						// refresh cache
						CachedObjectCollection.getReference()
								.getCacheObject(conn, engineName, s_processDefId,
										"com.garlevel.omni.jts.cache.WFDurationCache", "")
								.setExpired(true);
					}
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
				subCodeDesc = WFSErrorMsg.getMessage(subCode);
				currentState = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(outputXMLGen.createOutputFile("WMSetTurnAroundTime"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");

				outputXML.append(errors);

				outputXML.append(outputXMLGen.closeOutputFile("WMSetTurnAroundTime"));
			}
		} catch (SQLException s) {
			WFSUtil.printErr(engineName, "", s);
			mainCode = 15;
			subCode = 801;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "FATAL";
			// Only a vendor code of 0 gets a detailed description. SQLState 08S01 is a
			// communication link failure and gets the JTSSQLError message.
			if (s.getErrorCode() == 0) {
				if (s.getSQLState().equalsIgnoreCase("08S01")) {
					subCodeDesc = new com.garlevel.omni.jts.excp.JTSSQLError(s.getSQLState()).getMessage() + "(SQL State : " + s.getSQLState() + ")";
				} else {
					subCodeDesc = s.getMessage();
				}
			}
		}

		catch (NumberFormatException n) {
			WFSUtil.printErr(engineName, "", n);
			mainCode = 400;
			subCode = 802;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = n.toString();
		} catch (NullPointerException nl) {
			WFSUtil.printErr(engineName, "", nl);
			mainCode = 400;
			subCode = 803;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = nl.toString();
		} catch (WFSException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e.toString();
		} catch (JTSException e1) {
			WFSUtil.printErr(engineName, "", e1);
			mainCode = 400;
			subCode = e1.getErrorCode();
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e1.getMessage();
		} catch (Exception e2) {
			WFSUtil.printErr(engineName, "", e2);
			mainCode = 400;
			subCode = 804;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = e2.toString();
		} catch (java.lang.Error le) {
			WFSUtil.printErr(engineName, "", le);
			mainCode = 400;
			subCode = 804;
			mainCodeDesc = WFSErrorMsg.getMessage(mainCode);
			currentState = "TEMPORARY";
			subCodeDesc = le.toString();
		} finally {
			try {
				// Auto-commit still off means the commit was never reached, so every change from
				// this call is rolled back.
				if (conn.getAutoCommit() == false) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignore) {
			}
			try {
				if (stmt1 != null) {
					stmt1.close();
					stmt1 = null;
				}
			} catch (Exception ignore) {
			}
			// Any error code collected above is rethrown here, after the statements are closed.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, currentState, mainCodeDesc, subCodeDesc);
			}
		}
		return outputXML.toString();

	}
}
