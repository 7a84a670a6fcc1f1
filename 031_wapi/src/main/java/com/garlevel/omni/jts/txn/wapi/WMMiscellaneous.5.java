package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.jts.dataObject.WFDuration;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.util.cal.WFCalUtil;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

public class WMMiscellaneous extends NGOServerInterface implements Serializable {	
	// Uploads a work item: works out the due date time from the process turnaround time,
	// calls the WFUploadWorkItem procedure and builds the XML reply.
	public String WFUploadWorkItem(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException,
			WFSException {

		int nProcessDefId = 0;
		int nMainCode = 0;
		int nSubCode = 0;
		int nFolderIndex = -1;
		int nParamCount = 0;

		String sEngineName = null;
		String sProcessInstanceId = null;
		String sInitiateAlso = null;
		String sCreationDateTime = null;
		String sValidationRequired = null;
		String sInitiateFromActivityName = null;
		String sDataDefName = null;
		String outputMsg = null;
		String sGenerateLogFlag = null;

		int dbType = 0;

		Timestamp sCurrDateTime = null;
		Timestamp sDueDateTime = null;
		String sPrefYears = "0";
		String sPrefMonths = "0";
		String sPrefDays = "0";
		String sPrefHours = "0";
		String sPrefMinutes = "0";

		WFDuration objWFDurationData = null;
		int nTATDuration = 0;
		String sTATCalFlag = "N";
		int nTATCal = 0;
		String sDocuments = null;
		String sFields = null;
		String Attributes = null;
		Statement stmt = null;
		Calendar cal = Calendar.getInstance();
		WFCalAssocData assocData = null;

		CallableStatement objCStmt = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		StringBuffer outputXMLBuf = null;

		String sErrorType = "TEMPORARY";
		String sDetail = "";

		try {
			sXMLParser.getIntOf("SessionId", 0, false);
			sEngineName = sXMLParser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(sEngineName);
			nProcessDefId = sXMLParser.getIntOf("ProcessDefId", 0, false);
			sInitiateAlso = sXMLParser.getValueOf("InitiateAlso", "Y", true);
			// Calculate DueDateTime
			String tatSql = " SELECT PROCESSTURNAROUNDTIME, TATCalFlag, " + WFSUtil.getDate(dbType)
					+ " as CurrDateTime "
					+ " FROM PROCESSDEFTABLE WHERE PROCESSDEFID = ? ";
			pStmt = con.prepareStatement(tatSql);
			pStmt.setInt(1, nProcessDefId);
			pStmt.execute();
			rs = pStmt.getResultSet();
			objWFDurationData = null;
			sDueDateTime = null;
			assocData = null;
			sCurrDateTime = null;
			nTATDuration = 0;
			// No row for the process definition ends with main code 502, and the procedure is not
			// called.
			if (rs.next()) {
				nTATDuration = rs.getInt(1);
				// A zero or negative turnaround, or one missing from the duration cache, leaves
				// the due date null, which is bound as NULL below.
				if (nTATDuration > 0) {
					objWFDurationData = (WFDuration) ((HashMap) CachedObjectCollection.getReference().getCacheObject(con, sEngineName, nProcessDefId,
							"com.garlevel.omni.jts.cache.WFDurationCache", "").getData()).get(nTATDuration
							+ "");
					if (objWFDurationData != null) {
						sPrefYears = objWFDurationData.getYears();
						sPrefMonths = objWFDurationData.getMonths();
						sPrefDays = objWFDurationData.getDays();
						sPrefHours = objWFDurationData.getHours();
						sPrefMinutes = objWFDurationData.getMinutes();
						objWFDurationData.getSeconds();

						sTATCalFlag = rs.getString(2);
						sCurrDateTime = rs.getTimestamp("CurrDateTime");
						// With calendar flag Y, days, hours and minutes go through the working
						// calendar and years and months are added afterwards. If no calendar is
						// cached, the due date stays null.
						if (sTATCalFlag.equals("Y")) {
							assocData = (WFCalAssocData) CachedObjectCollection.getReference().getCacheObject(con, sEngineName, nProcessDefId,
									"com.garlevel.omni.jts.cache.WFCalCache", Integer.toString(nTATCal)).getData();

							if (assocData != null) {
								cal.setTime(WFCalUtil.getSharedInstance().getNextDateTime(sCurrDateTime,
										(Integer.parseInt(sPrefDays)), Integer.parseInt(sPrefHours),
										Integer.parseInt(sPrefMinutes), assocData.getProcessDefId(),
										assocData.getCalId()));
								cal.add(Calendar.YEAR, Integer.parseInt(sPrefYears));
								cal.add(Calendar.MONTH, Integer.parseInt(sPrefMonths));
								sDueDateTime = new Timestamp(cal.getTime().getTime());
							} else {
								sDueDateTime = null;
								// No calendar found for the associated processdefid and calid for TATCal.
							}
						} else {
							// Plain calendar arithmetic: for example, current time 10:00 plus 1
							// day and 2 hours gives 12:00 the next day.
							cal.setTime(sCurrDateTime);
							cal.add(Calendar.YEAR, Integer.parseInt(sPrefYears));
							cal.add(Calendar.MONTH, Integer.parseInt(sPrefMonths));
							cal.add(Calendar.DATE, Integer.parseInt(sPrefDays));
							cal.add(Calendar.HOUR, Integer.parseInt(sPrefHours));
							cal.add(Calendar.MINUTE, Integer.parseInt(sPrefMinutes));
							sDueDateTime = new Timestamp(cal.getTime().getTime());
						}
					}
				}

				// Prepare the callable statement object for insertion
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// dbType 2 needs four extra placeholders for the out parameters read at 36 to 39;
				// types 1, 3 and 4 return a result set instead.
				if (dbType == 2) {
					objCStmt = con
							.prepareCall("{call WFUploadWorkItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				} else {
					objCStmt = con
							.prepareCall("{call WFUploadWorkItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				}

				// Positions are fixed: 1 to 7 scalars, 8 to 32 text chunks, 33 log flag, 34 due
				// date, 35 InitiateAlso, and for dbType 2 the out parameters 36 to 39. The
				// placeholder counts in the two call strings (35 and 39) must match this layout.
				nParamCount = 1;
				objCStmt.setInt(nParamCount++, sXMLParser.getIntOf("SessionId", 0, false));
				objCStmt.setString(nParamCount++, DatabaseTransactionServer.hostName);
				objCStmt.setInt(nParamCount++, nProcessDefId);
				objCStmt.setInt(nParamCount++, sXMLParser.getIntOf("InitiateFromActivityId", 0, true));

				sInitiateFromActivityName = sXMLParser.getValueOf("InitiateFromActivityName");
				// Empty input values are bound as NULL rather than as empty strings.
				if (sInitiateFromActivityName.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sInitiateFromActivityName);

				sValidationRequired = sXMLParser.getValueOf("ValidationRequired");
				if (sValidationRequired.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sValidationRequired);

				sDataDefName = sXMLParser.getValueOf("DataDefName");
				if (sDataDefName.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sDataDefName);

				String sBuffer;
				String sUploadBuf;

				// Long values are split into chunks of 8000 characters over consecutive parameters;
				// field chunks end at the last separator character (25).
				sFields = sXMLParser.getValueOf("Fields");
				sBuffer = sFields;

				// Fields use parameters 8 to 17, so at most ten chunks are sent and unused
				// parameters are bound as NULL. A cut chunk ends right after its last character
				// 25, so no field is split across two parameters; for example, 20000 characters
				// fill 8 to 10 and leave 11 to 17 NULL.
				for (; nParamCount < 18;) {
					if (sBuffer.length() > 8000) {
						sUploadBuf = sBuffer.substring(0, 8000);
						if (sUploadBuf.lastIndexOf(25) + 1 == sUploadBuf.length()) {
							objCStmt.setString(nParamCount++, sUploadBuf);
							sBuffer = sBuffer.substring(sUploadBuf.length());
						} else {
							sUploadBuf = sUploadBuf.substring(0, sUploadBuf.lastIndexOf(25) + 1);
							objCStmt.setString(nParamCount++, sUploadBuf);
							sBuffer = sBuffer.substring(sUploadBuf.length());
						}
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				sDocuments = sXMLParser.getValueOf("Documents");
				sBuffer = sDocuments;

				// Documents take parameters 18 to 22 and are cut at plain 8000-character
				// boundaries, so up to 40000 characters fit.
				for (; nParamCount < 23;) {

					if (sBuffer.length() > 8000) {
						objCStmt.setString(nParamCount++, sBuffer.substring(0, 8000));
						sBuffer = sBuffer.substring(8000);
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				Attributes = sXMLParser.getValueOf("Attributes");
				sBuffer = Attributes;

				// Attributes take parameters 23 to 32, ten chunks of up to 8000 characters each.
				for (; nParamCount < 33;) {

					if (sBuffer.length() > 8000) {
						objCStmt.setString(nParamCount++, sBuffer.substring(0, 8000));
						sBuffer = sBuffer.substring(8000);
					} else if (sBuffer.length() > 0) {
						objCStmt.setString(nParamCount++, sBuffer);
						sBuffer = "";
					} else {
						objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
					}
				}

				sGenerateLogFlag = sXMLParser.getValueOf("GenerateLogFlag");
				if (sGenerateLogFlag.equals(""))
					objCStmt.setNull(nParamCount++, java.sql.Types.VARCHAR);
				else
					objCStmt.setString(nParamCount++, sGenerateLogFlag);

				if (sDueDateTime != null)
					objCStmt.setTimestamp(nParamCount++, sDueDateTime);
				else
					objCStmt.setNull(nParamCount++, java.sql.Types.TIMESTAMP);

				objCStmt.setString(nParamCount++, sInitiateAlso);

				if (dbType == 2) {
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.INTEGER);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.VARCHAR);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.DATE);
					objCStmt.registerOutParameter(nParamCount++, java.sql.Types.INTEGER);
				}

				// The cursor returned by the procedure can only be fetched inside the same
				// transaction as the call, so auto-commit stays off until the commit below; the
				// finally block turns it back on in every path.
				if (dbType == 3) {
					con.setAutoCommit(false);
				}
				objCStmt.execute();
				outputXMLBuf = new StringBuffer(500);
				if (dbType != 1 && dbType != 4 && dbType != 3) {
					if (dbType == 2) {
						// Results come back through the out parameters 36 to 39
						nMainCode = objCStmt.getInt(36);
						if (nMainCode == 0) {
							sProcessInstanceId = objCStmt.getString(37);
							sCreationDateTime = objCStmt.getString(38);
							nFolderIndex = objCStmt.getInt(39);
						}
					}
				} else {
					rs = objCStmt.getResultSet();
					if (rs != null && rs.next()) {
						if (dbType == 3) {
							// The procedure returns a cursor name whose rows are fetched separately
							stmt = con.createStatement();
							String returnedQuery = rs.getString(1);
							rs.close();
							// The cursor name is quoted so that its case is kept.
							rs = stmt.executeQuery("Fetch All In \"" + returnedQuery + "\"");
							if (rs != null)
								rs.next();
						}

						nMainCode = rs.getInt(1);
						if (nMainCode == 0) {
							sProcessInstanceId = rs.getString(2);
							sCreationDateTime = rs.getString(3);
							nFolderIndex = rs.getInt(4);
						}
						if (dbType == 3) {
							con.commit();
						}
					}
				}
			} else {
				nMainCode = 502;
			}
			if (nMainCode == 0) {
				outputXMLBuf.append(sXMLGen.createOutputFile("WFUploadWorkItem"));
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuf.append(sXMLGen.writeValueOf("ProcessInstanceId", sProcessInstanceId));
				outputXMLBuf.append(sXMLGen.writeValueOf("CreationDateTime", sCreationDateTime));
				outputXMLBuf.append(sXMLGen.writeValueOf("FolderIndex", String.valueOf(nFolderIndex)));
				outputXMLBuf.append(sXMLGen.closeOutputFile("WFUploadWorkItem"));
			} else {
				nSubCode = 0;
				outputMsg = WFSErrorMsg.getMessage(nMainCode);
				// Codes that WFSErrorMsg does not know fall back to the database error text.
				if (outputMsg == null || outputMsg.equals("") || outputMsg.indexOf("Unknown Error") > -1) {
					outputMsg = JTSDBError.getMessage(nMainCode);
				}

				sDetail = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
			if (rs != null) {

				rs.close();
				rs = null;
			}
		} catch (SQLException sqle) {
			// Database errors are reported as FATAL; every other failure below is TEMPORARY with
			// its own sub code.
			WFSUtil.printErr("", sqle);
			nMainCode = 15;
			nSubCode = 801;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "FATAL";
			// Error code 0 means the driver gave no vendor code; in that case only the
			// communication failure state 08S01 gets a detail, and otherwise the detail stays
			// empty.
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					sDetail = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState()
							+ ")";
				}
			} else {
				sDetail = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			nMainCode = 400;
			nSubCode = 802;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = nfe.toString();
		} catch (NullPointerException npe) {
			WFSUtil.printErr("", npe);
			nMainCode = 400;
			nSubCode = 803;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = npe.toString();
		} catch (JTSException jtse) {
			WFSUtil.printErr("", jtse);
			nMainCode = 400;
			nSubCode = jtse.getErrorCode();
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = jtse.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubCode = 804;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = e.toString();
		} catch (Error e) {
			WFSUtil.printErr("", e);
			nMainCode = 400;
			nSubCode = 804;
			outputMsg = WFSErrorMsg.getMessage(nMainCode);
			sErrorType = "TEMPORARY";
			sDetail = e.toString();
		} finally {
			try {

				if (!con.getAutoCommit())
					con.setAutoCommit(true);
			} catch (Exception ex) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (objCStmt != null) {
					objCStmt.close();
					objCStmt = null;
				}
			} catch (Exception Ex) {
			}
			// Any non-zero main code, whether from the procedure, the 502 path or a catch block,
			// is thrown here, so the return below runs only on success.
			if (nMainCode != 0){
				throw new WFSException(nMainCode, nSubCode, sErrorType, outputMsg, sDetail);
			}
		}

		return outputXMLBuf.toString();
	}

}
