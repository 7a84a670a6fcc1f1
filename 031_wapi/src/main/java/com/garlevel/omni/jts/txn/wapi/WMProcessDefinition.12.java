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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Transaction handlers for reading and updating a process's dynamic constants; each takes and
 * returns request and response XML, and reports every failure by throwing WFSException.
 */
public class WMProcessDefinition extends NGOServerInterface {

	/**
	 * Returns one page of dynamic constants for a process identified by ProcessDefinitionId or,
	 * when that is 0, by ProcessName.
	 */
	public String WFGetDynamicConstants(Connection con, XMLParser objInputXML, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer strOutputXml = null;
		ResultSet rs = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String failedObject = null;
		String errorType = "TEMPORARY";
		try {
			int sessionID = objInputXML.getIntOf("SessionId", 0, false);
			String engineName = objInputXML.getValueOf("EngineName", "", false);

			int dbType = ServerProperty.getReference().getDBType(engineName);

			StringBuffer xmlOutputBuff = new StringBuffer(50);

			WFParticipant objWFParticipant = null;

			objWFParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objWFParticipant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else if ((objWFParticipant.gettype() != 'U') && (objWFParticipant.gettype() != 'P')) {
				mainCode = 18;
				subCode = 830;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				int processDefId = objInputXML.getIntOf("ProcessDefinitionId", 0, true);
				String processName = objInputXML.getValueOf("ProcessName", "", true);
				String sortOrder = objInputXML.getValueOf("SortOrder", "A", true);
				// Fixed at 1, so the paging key is always constantName and the lastModifiedOn
				// branches below are not taken.
				int lastValueFor = 1;
				String value = objInputXML.getValueOf("LastValue", null, true);
				int recToFetch = objInputXML.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);
				// Page size is kept within 1..batch size; with a batch size of 100, a request for
				// 0 or 500 becomes 100.
				if (recToFetch > ServerProperty.getReference().getBatchSize() || recToFetch <= 0) {
					recToFetch = ServerProperty.getReference().getBatchSize();
				}
				objInputXML.getValueOf("CountFlag", "N", true);

				int intTotalCount = 0;
				int intRetrievedCount = 0;
				String strQuery = null;

				stmt = con.createStatement();
				//Check for ProcessName input
				if (processDefId == 0 && (processName != null && !processName.equals(""))) {
					strQuery = "Select max(processDefId) as processDefId From ProcessDefTable Where "
						+ WFSUtil.TO_STRING("processName", false, dbType) + " = "
						+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName.trim(), true, dbType), false, dbType);
					rs = stmt.executeQuery(strQuery);
					if (rs.next()) {
						processDefId = rs.getInt("processDefId");
					} else {
						mainCode = 400;
						subCode = 2;
						subject = WFSErrorMsg.getMessage(mainCode);
						failedObject = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					rs.close();
					rs = null;
				} else if (processDefId > 0) {
					strQuery = "Select processDefId From ProcessDefTable Where processDefId = " + processDefId;
					rs = stmt.executeQuery(strQuery);
					if (!rs.next()) {
						mainCode = 400;
						subCode = 2;
						subject = WFSErrorMsg.getMessage(mainCode);
						failedObject = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}
					rs.close();
					rs = null;
				} else {
					mainCode = 400;
					subCode = 2;
					subject = WFSErrorMsg.getMessage(mainCode);
					failedObject = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				
				if (mainCode == 0) {
					StringBuffer buff = new StringBuffer(100);
					String comparator = null;
					String order = null;
					String buffLastValue = null;
					// The comparator must follow the sort direction, so that LastValue resumes
					// just past the last row of the previous page; anything other than "D" sorts
					// ascending.
					if (sortOrder.equalsIgnoreCase("D")) {
						order = " DESC ";
						comparator = " < ";
					} else {
						order = " ASC ";
						comparator = " > ";
					}
					if (lastValueFor == 2) {
						buffLastValue = " ConstantDefTable.lastModifiedOn ";
					} else {
						buffLastValue = " ConstantDefTable.constantName ";
					}
					// One row more than the page is fetched so the caller can tell whether more
					// remain; with a page of 100 and 101 rows returned, RetrievedCount is 100 and
					// TotalCount is 101.
					buff.append(" Select * From (Select " + WFSUtil.getFetchPrefixStr(dbType, (recToFetch + 1)));
					buff.append(" ConstantDefTable.processDefId as processDefId, ProcessDefTable.processName as processName,");
					buff.append(" ProcessDefTable.versionNo as versionNo, ConstantDefTable.constantName as constantName,");
					buff.append(" ConstantDefTable.constantValue as constantValue, ConstantDefTable.lastModifiedOn as lastModifiedOn");
					buff.append(" From ConstantDefTable, ProcessDefTable ");
					buff.append(" Where ConstantDefTable.processDefId = ProcessDefTable.processDefId ");
					buff.append(" And ProcessDefTable.processDefId = ");
					buff.append(processDefId);
					// A blank or missing LastValue starts from the first page.
					if (value != null && value.trim().length() > 0) {
						buff.append(" And ");
						buff.append(buffLastValue);
						buff.append(comparator);
						if (lastValueFor == 2) {
							buff.append(WFSUtil.TO_DATE(value, true, dbType));
						} else {
							buff.append(WFSUtil.TO_STRING(value, true, dbType));
						}
					}
					buff.append(" Order By ");
					buff.append(" ConstantDefTable.processDefId ");
					buff.append(order);
					buff.append(", ");
					buff.append(buffLastValue);
					buff.append(order);
					buff.append(" ) TempTab ");
					buff.append(WFSUtil.getFetchSuffixStr(dbType, (recToFetch + 1), " Where "));

					strQuery = buff.toString();
					rs = stmt.executeQuery(strQuery);
					while (rs.next()) {
						if (intRetrievedCount < recToFetch) {
							intRetrievedCount++;
							int processDefId1 = rs.getInt("processDefId");
							String processName1 = rs.getString("processName");
							int versionNo = rs.getInt("versionNo");
							String constantName = rs.getString("constantName");
							String constantValue = rs.getString("constantValue");
							Timestamp toDate = rs.getTimestamp("lastModifiedOn");
							// The process header and the opening DynamicConstants tag are written
							// once, before the first constant.
							if (intTotalCount == 0) {
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessDefinitionId", processDefId1 + ""));
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessName", processName1));
								xmlOutputBuff.append(objGenerator.writeValueOf("ProcessVersion", versionNo + ""));
								xmlOutputBuff.append("\n<DynamicConstants>");
							}
							xmlOutputBuff.append("\n<DynamicConstant>\n");
							xmlOutputBuff.append(objGenerator.writeValueOf("ConstantName", constantName));
							xmlOutputBuff.append(objGenerator.writeValueOf("ConstantValue", constantValue));
							xmlOutputBuff
									.append(objGenerator
											.writeValueOf("LastModifiedOn",
													new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(toDate)));
							xmlOutputBuff.append("\n</DynamicConstant>");
						}
						intTotalCount++;
					}
					// An empty page is reported as error 18, and the DynamicConstants element is
					// closed only when it was opened.
					if (intRetrievedCount == 0) {
						mainCode = 18;
						subject = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
					} else {
						xmlOutputBuff.append("\n</DynamicConstants>");
					}
					xmlOutputBuff.append(objGenerator.writeValueOf("RetrievedCount", "" + intRetrievedCount));
					xmlOutputBuff.append(objGenerator.writeValueOf("TotalCount", "" + intTotalCount));

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				}
			}
			if (mainCode == 0) {
				strOutputXml = new StringBuffer(500);
				strOutputXml.append(objGenerator.createOutputFile("WFGetDynamicConstants"));
				strOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXml.append(xmlOutputBuff);
				strOutputXml.append(objGenerator.closeOutputFile("WFGetDynamicConstants"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			// With a zero vendor code, a message is built only for SQL state 08S01; other states
			// leave failedObject null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					failedObject = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState()
							+ ")";
				}
			} else {
				failedObject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (WFSException e) {
			// mainCode is cleared so the finally block does not replace this exception with a new
			// one.
			mainCode = 0;
			throw e;
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			// All errors leave by this throw, so the return below runs only on success, when
			// strOutputXml has been built.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, subject, failedObject);
			}
		}
		return strOutputXml.toString();
	}

	/**
	 * Updates the named dynamic constants of one process in a single transaction and writes an
	 * admin log entry; the response carries only the success code.
	 */
	public String WFSetDynamicConstants(Connection con, XMLParser objInputXML, XMLGenerator objGenerator)
			throws JTSException, WFSException {
		StringBuffer strOutputXml = null;
		ResultSet rs = null;
		Statement stmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String failedObject = null;
		String errorType = "TEMPORARY";
		try {
			int sessionID = objInputXML.getIntOf("SessionId", 0, false);
			String engineName = objInputXML.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			int[] updateCount = null;
			String strQuery = null;
			StringBuffer xmlOutputBuff = new StringBuffer(50);

			WFParticipant objWFParticipant = null;

			objWFParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objWFParticipant == null) {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else if (objWFParticipant.gettype() != 'U') {
				mainCode = 602;
				subCode = 830;
				subject = WFSErrorMsg.getMessage(mainCode);
				failedObject = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			} else {
				int processDefId = objInputXML.getIntOf("ProcessDefinitionId", 0, false);
				String processName = null;
				stmt = con.createStatement();
				// The process name is fetched for the rights check; an unknown id ends with error
				// 602/2.
				strQuery = "Select processName From ProcessDefTable Where processDefId = " + processDefId;
				rs = stmt.executeQuery(strQuery);
				if (rs != null && rs.next()) {
					processName = rs.getString("processName").trim();
				} else {
					mainCode = 602;
					subCode = 2;
					subject = WFSErrorMsg.getMessage(mainCode);
					failedObject = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (mainCode == 0) {
					// checkRights consumes the parser, so its input is restored afterwards
					String strInputXML = new StringBuffer(objInputXML.toString()).toString();
					boolean permission = WFSUtil.checkRights(con, 'P', processName, objInputXML, objGenerator, null,
							"010100");
					objInputXML.setInputXML(strInputXML);

					if (permission) {
						int iCurrent = 0;
						int ePtr = 0;
						int sIndex = 0;
						int totalFields = 0;
						totalFields = objInputXML.getNoOfFields("DynamicConstant");
						for (iCurrent = 0; iCurrent < totalFields; iCurrent++) {
							// ePtr carries over between iterations, so each search starts after
							// the end of the previous DynamicConstant block.
							sIndex = objInputXML.getStartIndex("DynamicConstant", ePtr, Integer.MAX_VALUE);
							ePtr = objInputXML.getEndIndex("DynamicConstant", sIndex, Integer.MAX_VALUE);
							String constantName = objInputXML.getValueOf("ConstantName", sIndex, ePtr).trim();
							String constantValue = objInputXML.getValueOf("ConstantValue", sIndex, ePtr).trim();
							StringBuffer updateQuery = new StringBuffer(50);
							updateQuery.append("Update ConstantDefTable Set ConstantValue = ");
							// A value that is empty after trimming is stored as SQL null.
							if (constantValue.equals("")) {
								updateQuery.append(" null ");
							} else {
								updateQuery.append(WFSUtil.TO_STRING(constantValue, true, dbType));
							}
							updateQuery.append(", lastModifiedOn = ");
							updateQuery.append(WFSUtil.getDate(dbType));
							updateQuery.append(" Where " + WFSUtil.TO_STRING("constantName", false, dbType) + " = ");
							updateQuery.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(constantName, true, dbType),
									false, dbType));
							updateQuery.append(" AND processDefId = ");
							updateQuery.append(processDefId);

							stmt.addBatch(updateQuery.toString());
							// The process timestamp update is queued only once, right after the
							// first constant's update, so the batch has one more statement than
							// there are constants.
							if (iCurrent == 0) {
								xmlOutputBuff.append("<DynamicConstants>");
								updateQuery = new StringBuffer(50);

								updateQuery.append("Update ProcessDefTable Set lastModifiedOn = ");
								updateQuery.append(WFSUtil.getDate(dbType));
								updateQuery.append(" Where processDefId = ");
								updateQuery.append(processDefId);
								stmt.addBatch(updateQuery.toString());
							}

							xmlOutputBuff.append("<DynamicConstant>");
							xmlOutputBuff.append("<Name>");
							xmlOutputBuff.append(constantName);
							xmlOutputBuff.append("</Name>");
							xmlOutputBuff.append("<Value>");
							xmlOutputBuff.append(constantValue);
							xmlOutputBuff.append("</Value>");
							xmlOutputBuff.append("</DynamicConstant>");
						}
						// With no DynamicConstant elements nothing is executed and error 602/101
						// is returned.
						if (totalFields <= 0) {
							mainCode = 602;
							subCode = 101;
							subject = WFSErrorMsg.getMessage(mainCode);
							failedObject = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						} else {
							xmlOutputBuff.append("</DynamicConstants>");
							// Auto-commit is turned off so that the batch and the admin log commit
							// or roll back together.
							if (con.getAutoCommit()) {
								con.setAutoCommit(false);
							}
							updateCount = stmt.executeBatch();
							for (iCurrent = 0; iCurrent < updateCount.length; iCurrent++) {
								// Every statement must report at least one row; a constant name
								// not found for this process yields 0, and any other non-positive
								// count, including JDBC's SUCCESS_NO_INFO, is also treated as a
								// failure.
								if (updateCount[iCurrent] > 0) {
								} else {
									// Rolling back here undoes every update in the batch, not only
									// the failing one.
									if (!con.getAutoCommit()) {
										con.rollback();
										con.setAutoCommit(true);
									}
									// A zero count means no matching row and gives 833; a negative
									// count gives 811.
									if (updateCount[iCurrent] == 0) {
										mainCode = 602;
										subCode = 833;
										subject = WFSErrorMsg.getMessage(mainCode);
										failedObject = WFSErrorMsg.getMessage(subCode);
										errorType = "TEMPORARY";
									} else {
										mainCode = 602;
										subCode = 811;
										subject = WFSErrorMsg.getMessage(mainCode);
										failedObject = WFSErrorMsg.getMessage(subCode);
										errorType = "TEMPORARY";
									}
									break;
								}
							}
							try {
								if (stmt != null) {
									stmt.clearBatch();
									stmt.close();
									stmt = null;
								}
							} catch (Exception e) {
							}
							// The admin log is written before the commit so it is part of the same
							// transaction; xmlOutputBuff is used only here and not returned.
							if (mainCode == 0) {
								WFSUtil.genAdminLog(engineName, con, 78, processDefId, 0,
										null, objWFParticipant.getid(), objWFParticipant.getname().trim(), 0,
										xmlOutputBuff.toString(), null, null);
								if (!con.getAutoCommit()) {
									con.commit();
									con.setAutoCommit(true);
								}
							}
						}
					} else {
						mainCode = 602;
						subCode = 830;
						subject = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						failedObject = WFSErrorMsg.getMessage(subCode);
					}
				}
			}
			if (mainCode == 0) {
				strOutputXml = new StringBuffer(500);
				strOutputXml.append(objGenerator.createOutputFile("WFSetDynamicConstants"));
				strOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strOutputXml.append(objGenerator.closeOutputFile("WFSetDynamicConstants"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					failedObject = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState()
							+ ")";
				}
			} else {
				failedObject = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (WFSException e) {
			// mainCode is cleared so the finally block does not replace this exception with a new
			// one.
			mainCode = 0;
			throw e;
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			failedObject = e.toString();
		} finally {
			try {
				// Anything still uncommitted, for example after an exception during the batch, is
				// rolled back, and auto-commit is restored for the caller's connection.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.clearBatch();
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, subject, failedObject);
			}
		}
		return strOutputXml.toString();
	}
}
