package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.txn.wapi.WMUser;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class WFServicesData extends NGOServerInterface {

	// Fetches the next unlocked row from a table, locks it for the session's user and builds its XML output.
	// If no unlocked row exists, a row already locked by the same user is returned instead.
	private static String WFGetNextUnlockedRowFromTable(Connection con, XMLParser parser, XMLGenerator gen) {

		int mainCode = 0;
		int subCode = 0;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer tempXml = new StringBuffer();
		StringBuffer outputXML = new StringBuffer(100);

		StringBuffer queryStr = new StringBuffer(50);
		XMLGenerator generator = new XMLGenerator();

		int cssession = 0;
		try {
			engineName = parser.getValueOf("EngineName", "", false);
			String csName = parser.getValueOf("CSName");
			int sessionID = parser.getIntOf("SessionID", 0, false);
			String tableName = parser.getValueOf("TableName", "", false);
			String filterString = parser.getValueOf("FilterString", "", true);

			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);

			ResultSetMetaData rsmd = null;
			String columnName = null;
			String columnValue = null;
			int columnType = 0;

			String importDataId = null;
			String fileIndex = null;
			String fileName = null;
			String fileType = null;
			String fileRecordNo = null;
			String fileStatus = null;
			String recordStatus = null;
			String isLastRecord = null;
			String rejectFileFlag = null;

			boolean alreadyLocked = false;

			String ErrorCode = null;
			String ErrorDescription = null;
			String RetryCount = null;

			if (participant != null) {
				if (csName != null && !(csName.trim().equals(""))) {
					pstmt = con.prepareStatement(
							"Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null) {
						if (rs.next())
							cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				queryStr.append("SELECT * FROM ");

				if (dbType == 2) {
					queryStr.append("( SELECT * FROM ");
					queryStr.append(tableName);
					queryStr.append(" where filestatus in (N'C',N'X') and lockstatus = N'N'");

					if ((filterString != null) && (!filterString.equals(""))) {
						queryStr.append(" AND ");
						queryStr.append(filterString);
						queryStr.append(" ");
					}

					queryStr.append("ORDER by importdataId ) ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));

				} else {
					queryStr.append(tableName);
					queryStr.append(WFSUtil.getLockPrefixStr(dbType));
					queryStr.append(" WHERE ImportDataId in (SELECT row_id from ( SELECT ");
					queryStr.append(WFSUtil.getFetchPrefixStr(dbType, 1));
					queryStr.append(" ImportDataId as row_id, ");
					queryStr.append(tableName).append(". * FROM ");
					queryStr.append(tableName);
					queryStr.append(" WHERE FileStatus in (N\'C\', N\'X\') AND LOCKEDBY IS NULL ");
					if ((filterString != null) && (!filterString.equals("")))
					{
						queryStr.append(" AND ");
						queryStr.append(filterString);
						queryStr.append(" ");
					}

					queryStr.append(" ORDER BY importDataId )a ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
					queryStr.append(" ) ");
					queryStr.append(WFSUtil.getLockSuffixStr(dbType));

				}

				WFSUtil.printOut(engineName,
						"[WFServicesData] [WFGetNextUnlockedRowFromTable] Case : Unlocked Record queryStr >> "
								+ queryStr);

				pstmt = con.prepareStatement(queryStr.toString());
				rs = pstmt.executeQuery();

				if (rs == null || (!rs.next())) {

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					WFSUtil.printOut(engineName,
							"[WFServicesData] [WFGetNextUnlockedRowFromTable] No Unlocked Record Found");

					queryStr = new StringBuffer(50);
					queryStr.append("SELECT ");
					queryStr.append(WFSUtil.getFetchPrefixStr(dbType, 1));
					queryStr.append(" * FROM ");
					queryStr.append(tableName);
					queryStr.append(WFSUtil.getLockPrefixStr(dbType));
					queryStr.append(" WHERE FileStatus in (N'C', N'X') AND LOCKSTATUS = N'Y' AND ");
					queryStr.append(WFSUtil.TO_STRING("LOCKEDBY", false, dbType));
					queryStr.append(" = ");
					queryStr.append(
							WFSUtil.TO_STRING(WFSUtil.TO_STRING(participant.getname(), true, dbType), false, dbType));

					if ((filterString != null) && (!filterString.equals(""))) {
						queryStr.append(" AND ");
						queryStr.append(filterString);
					}

					queryStr.append(" ");
					queryStr.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));

					queryStr.append(WFSUtil.getLockSuffixStr(dbType));

					WFSUtil.printOut(engineName,
							"[WFServicesData] [WFGetNextUnlockedRowFromTable] Case : Locked Record queryStr >> "
									+ queryStr);

					pstmt = con.prepareStatement(queryStr.toString());
					rs = pstmt.executeQuery();

					if (rs == null || (!rs.next())) {
						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] No Locked Record Found");
						mainCode = 18;
						subject = WFSErrorMsg.getMessage(mainCode);
					} else
						alreadyLocked = true;
				}

				if (mainCode == 0) {
					rsmd = rs.getMetaData();
					tempXml.append("<TableData>");
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						columnName = rsmd.getColumnName(i);
						columnValue = rs.getString(columnName);
						columnType = WFSUtil.JDBCTYPE_TO_WFSTYPE(rsmd.getColumnType(i));

						if (columnName.equalsIgnoreCase("ImportDataId"))
							importDataId = columnValue;
						if (columnName.equalsIgnoreCase("FileIndex"))
							fileIndex = columnValue;
						if (columnName.equalsIgnoreCase("FileName"))
							fileName = columnValue;
						if (columnName.equalsIgnoreCase("FileType"))
							fileType = columnValue;
						if (columnName.equalsIgnoreCase("FileRecordNo"))
							fileRecordNo = columnValue;
						if (columnName.equalsIgnoreCase("FileStatus"))
							fileStatus = columnValue;
						if (columnName.equalsIgnoreCase("RecordStatus"))
							recordStatus = columnValue;
						if (columnName.equalsIgnoreCase("IsLastRecord"))
							isLastRecord = columnValue;
						if (columnName.equalsIgnoreCase("RejectFileFlag"))
							rejectFileFlag = columnValue;
						if (columnName.equalsIgnoreCase("ErrorCode"))
							ErrorCode = columnValue;
						if (columnName.equalsIgnoreCase("ErrorDescription"))
							ErrorDescription = columnValue;
						if (columnName.equalsIgnoreCase("RetryCount")) {
							if (columnValue != null && !columnValue.trim().equals("")
									&& !columnValue.trim().equalsIgnoreCase("null"))
								RetryCount = columnValue;
							else
								RetryCount = "0";
						}
						if (!columnName.equalsIgnoreCase("ImportDataId") && !columnName.equalsIgnoreCase("FileIndex")
								&& !columnName.equalsIgnoreCase("FileName") && !columnName.equalsIgnoreCase("FileType")
								&& !columnName.equalsIgnoreCase("FileRecordNo")
								&& !columnName.equalsIgnoreCase("LockedBy")
								&& !columnName.equalsIgnoreCase("LockStatus")
								&& !columnName.equalsIgnoreCase("LockDateTime")
								&& !columnName.equalsIgnoreCase("FileStatus")
								&& !columnName.equalsIgnoreCase("RecordStatus")
								&& !columnName.equalsIgnoreCase("ErrorCode")
								&& !columnName.equalsIgnoreCase("ErrorDescription")
								&& !columnName.equalsIgnoreCase("IsLastRecord")
								&& !columnName.equalsIgnoreCase("RejectFileFlag")
								&& !columnName.equalsIgnoreCase("RetryCount")) {
							tempXml.append("<ColumnData>");
							tempXml.append(gen.writeValue("ColumnName", columnName));
							tempXml.append(gen.writeValue("ColumnValue", columnValue));
							tempXml.append(gen.writeValue("ColumnType", String.valueOf(columnType)));
							tempXml.append("</ColumnData>");
						}
					}
					tempXml.append("</TableData>");

					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					if (!alreadyLocked) {
						queryStr = new StringBuffer(100);
						queryStr.append("Update ");
						queryStr.append(tableName);
						queryStr.append(" SET lockedBy = ");
						queryStr.append(WFSUtil.TO_STRING(participant.getname(), true, dbType));
						queryStr.append(", lockStatus = N'Y'");
						queryStr.append(", lockDateTime = ");
						queryStr.append(WFSUtil.getDate(dbType));
						queryStr.append(" WHERE importDataId = ");
						queryStr.append(importDataId);

						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] Update lock status of record queryStr >> "
										+ queryStr);

						pstmt = con.prepareStatement(queryStr.toString());

						int result = pstmt.executeUpdate();
						if (result > 0) {
							if (pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						} else {
							mainCode = 400;
							subCode = 804;
							subject = WFSErrorMsg.getMessage(mainCode);
						}
					}

					if (mainCode == 0 && RetryCount != null) {
						RetryCount = String.valueOf(Integer.parseInt(RetryCount) + 1);

						queryStr = new StringBuffer(100);
						queryStr.append("UPDATE ");
						queryStr.append(tableName);

						queryStr.append(" SET RetryCount = ");
						queryStr.append(RetryCount);

						queryStr.append(" WHERE importDataId = ");
						queryStr.append(importDataId);

						pstmt = con.prepareStatement(queryStr.toString());

						WFSUtil.printOut(engineName,
								"[WFServicesData] [WFGetNextUnlockedRowFromTable] Update Retry Count of record queryStr >> "
										+ queryStr);

						int result = pstmt.executeUpdate();

						if (result > 0) {
							if (pstmt != null) {
								pstmt.close();
								pstmt = null;
							}
						} else {
							mainCode = 400;
							subCode = 804;
							subject = WFSErrorMsg.getMessage(mainCode);
						}
					}
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (!con.getAutoCommit()) {

					if (mainCode == 0)
						con.commit();
					else
						con.rollback();

					con.setAutoCommit(true);

				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML.append(generator.createOutputFile("WFGetNextUnlockedRowFromTable"));
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));

				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

				outputXML.append(gen.writeValue("ImportDataId", importDataId));
				outputXML.append(gen.writeValue("FileIndex", fileIndex));
				outputXML.append(gen.writeValue("FileName", fileName));
				outputXML.append(gen.writeValue("FileType", fileType));
				outputXML.append(gen.writeValue("FileRecordNo", fileRecordNo));
				outputXML.append(gen.writeValue("FileStatus", fileStatus));
				outputXML.append(gen.writeValue("RecordStatus", recordStatus));
				outputXML.append(gen.writeValue("IsLastRecord", isLastRecord));
				outputXML.append(gen.writeValue("RejectFileFlag", rejectFileFlag));
				outputXML.append(gen.writeValue("ErrorCode", ErrorCode));
				outputXML.append(gen.writeValue("ErrorDescription", ErrorDescription));
				outputXML.append(gen.writeValue("RetryCount", RetryCount));

				if (alreadyLocked)
					outputXML.append(gen.writeValue("AlreadyLocked", "Y"));

				outputXML.append(tempXml);

				outputXML.append(generator.closeOutputFile("WFGetNextUnlockedRowFromTable"));
			}

			// No record found: reply with the error block plus the CSSession value
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextUnlockedRowFromTable", 18, 0, "TEMPORARY",
						WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedRowFromTable_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedRowFromTable"));
				mainCode = 0;
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 15;
			subCode = 801;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception e) {
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				pstmt = null;
			}
		}

		if (mainCode != 0) {	
			return WFSUtil.generalError("WFGetNextUnlockedRowFromTable", engineName, generator, mainCode, subCode,
					errType, subject, descr);
		}

		return outputXML.toString();
	}
}
