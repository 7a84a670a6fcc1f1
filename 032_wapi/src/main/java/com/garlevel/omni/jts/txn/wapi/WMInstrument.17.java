package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFXMLUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class WMInstrument extends NGOServerInterface
{

	public String WFGetNextWorkitemforPublish(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		ResultSet rs = null;
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);

		int cssession = 0;
		String engine = null;

		String option = parser.getValueOf("Option", "", false);

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			String csName = parser.getValueOf("CSName");
			int queueID = parser.getIntOf("QueueID", 0, false);
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
			String filter = " And Q_QueueID = " + queueID;
			int dbType = ServerProperty.getReference().getDBType(engine);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			if (participant != null) {
				stmt = con.createStatement();
				// validating the CS Name
				if ((csName != null) && !csName.trim().equals("")) {
					rs = stmt.executeQuery(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName="
							+ WFSUtil.TO_STRING(csName.trim(), true, dbType));
					if (rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
					}
				}

				try {
					tempXml.append(getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen,
							userDefVarFlag, sessionID, debugFlag));
					mainCode = 0;
				} catch (WFSException e) {
					if (e.getMainErrorCode() != 18) {
						throw e;
					}
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);

				outputXML.append(gen.createOutputFile("WFGetNextWorkitemforPublish"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));

				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPublish"));

			}
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextWorkitemforPublish", 18, 0, "TEMPORARY",
						WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforPublish_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPublish"));
				mainCode = 0;
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignored) {
			}
			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject,
						descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}

	public String WFGetProcessVariablesExt(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String engine = "";

		try {
			int sessionID = 0;
			String enableMultiLingual = parser.getValueOf("EnableMultiLingual", "N", true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			int userid = 0;
			int activityID = parser.getIntOf("ActivityId", 0, true);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
			String userDefVarFlag = parser.getValueOf("UserDefVarFlag", "Y", true);
			String rightsFlag = parser.getValueOf("RightFlag", "000000", true);

			boolean bReturnAll = userDefVarFlag.equalsIgnoreCase("Y");

			String processName = null;
			String locale = "en-us";
			String uScope = "";
			boolean isAdmin = false;

			if (procDefId == 0) {
				processName = parser.getValueOf("ProcessName", "", false);
			}

			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);

			String searchScope = parser.getValueOf("SearchScope", "", true);
			parser.getValueOf("ForAliasCreation", "", true);

			Document doc = WFXMLUtil.createDocumentWithRoot("Attributes");
			StringBuffer tempXml = new StringBuffer();
			WFParticipant participant = null;

			if (omniServiceFlag == 'Y') {
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER",
						Locale.getDefault().toString());
			} else {
				sessionID = parser.getIntOf("SessionId", 0, false);
				participant = WFSUtil.WFCheckSession(con, sessionID);
			}

			if (participant != null) {
				if ((participant.gettype() == 'U') || (participant.gettype() == 'P') || (omniServiceFlag == 'Y')) {
					userid = participant.getid();
					uScope = participant.getscope();

					if (!uScope.equalsIgnoreCase("ADMIN")) {
						locale = participant.getlocale();
					}

					if (rightsFlag.startsWith("0101")) {
						isAdmin = true;
					} else if (uScope.equalsIgnoreCase("ADMIN")) {
						isAdmin = true;
					}
				} else {
					mainCode = 11;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				if (omniServiceFlag != 'Y') {
					mainCode = 11;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}

			if (mainCode == 0) {
				WFVariabledef attribs = null;
				LinkedHashMap cacheMap = new LinkedHashMap();
				WFFieldInfo fieldInfo = null;

				// if ProcDefID is not provided in incoming XML then search the procDefId
				if (procDefId == 0) {
					pstmt = con.prepareStatement("Select Max(ProcessDefId) from ProcessDefTable where ProcessName = ?");
					pstmt.setString(1, processName.trim());
					rs = pstmt.executeQuery();
					if (rs != null && rs.next()) {
						procDefId = rs.getInt(1);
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

				// if procDefID found correctly
				if (procDefId != 0) {
					if (!searchScope.equals("")) {
						StringTokenizer st = new StringTokenizer(searchScope, ",");

						searchScope = "";
						searchScope = searchScope + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
						while (st.countTokens() > 0) {
							searchScope = searchScope + ", " + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
						}

						if (searchScope.equals("N'E'") || searchScope.equals("'E'")) {
							attribs = (WFVariabledef) CachedObjectCollection.getReference()
									.getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFVariableCache",
											"0")
									.getData();

							cacheMap = attribs.getAttribMap();

							Iterator itr = cacheMap.entrySet().iterator();

							while (itr.hasNext()) {
								Map.Entry<String, WFFieldInfo> entries = (Map.Entry<String, WFFieldInfo>) itr.next();
								fieldInfo = (WFFieldInfo) entries.getValue();

								if (fieldInfo.getExtObjId() == 1)
									fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), null, 100, engine);
							}
							tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
						} else {
							int searchActivityID = WFSUtil.getSearchActivityForUser(con, procDefId, userid, dbType,
									isAdmin);

							attribs = (WFVariabledef) CachedObjectCollection.getReference()
									.getCacheObject(con, engine, procDefId,
											"com.garlevel.omni.jts.cache.WFVariableCache", "0")
									.getData();

							cacheMap = attribs.getAttribMap();

							StringBuffer queryBuff = new StringBuffer(250);

							if (locale != null && !locale.equalsIgnoreCase("en-us")
									&& enableMultiLingual.equalsIgnoreCase("Y")) {
								queryBuff.append("Select A.*, EntityName from (");

								queryBuff.append(
										"Select FieldName as AttributeName , VariableScope , Scope  , VariableType as Type , 1024 as Length, VariableId, OrderId from WFSearchVariableTable ");

								queryBuff.append(" LEFT OUTER JOIN VarMappingTable ON  ");
								queryBuff.append(
										WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
								queryBuff.append(" = ");
								queryBuff.append(
										WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
								queryBuff.append(
										" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");

								queryBuff.append(
										" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
								queryBuff.append(searchScope);
								queryBuff.append(
										"))A LEFT OUTER JOIN WFMultiLingualTable B  on A.VariableId = B.EntityId and EntityType = 4 and locale = ? and B.ProcessDefId = ?");
								queryBuff.append(" order by Scope asc, OrderId asc ");

								pstmt = con.prepareStatement(queryBuff.toString());
								pstmt.setInt(1, procDefId);
								pstmt.setInt(2, searchActivityID);
								WFSUtil.DB_SetString(3, locale, pstmt, dbType);
								pstmt.setInt(4, procDefId);
							} else {
								queryBuff.append(
										"Select FieldName as AttributeName , VariableScope , Scope  , VariableType as Type , 1024 as Length from WFSearchVariableTable ");

								queryBuff.append(WFSUtil.getTableLockHintStr(dbType));

								queryBuff.append(" LEFT OUTER JOIN VarMappingTable "
										+ WFSUtil.getTableLockHintStr(dbType) + "  ON  ");
								queryBuff.append(
										WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
								queryBuff.append(" = ");
								queryBuff.append(
										WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
								queryBuff.append(
										" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");

								queryBuff.append(
										" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
								queryBuff.append(searchScope);
								queryBuff.append(") order by Scope asc, OrderId asc ");

								pstmt = con.prepareStatement(queryBuff.toString());
								pstmt.setInt(1, procDefId);
								pstmt.setInt(2, searchActivityID);
							}
							pstmt.execute();
							rs = pstmt.getResultSet();

							String key;
							String scope;
							char ch = '\0';

							while (rs != null && rs.next()) {
								key = rs.getString(1);
								scope = rs.getString(3);

								if (rs.wasNull()) {
									ch = '\0';
								} else {
									ch = scope.toUpperCase().charAt(0);
								}
								switch (ch) {
									case 'C':
										scope = "4";

										break;

									case 'F':
										scope = "5";

										break;
								}

								fieldInfo = (WFFieldInfo) cacheMap.get(key.toUpperCase());

								if (fieldInfo == null) {
									if (scope.equals("5")) // ForcedFilter
									{
										tempXml.append(gen.writeValueOf("ForcedFilter", key));
									}
								} else {
									if (fieldInfo.getRightsInfo().charAt(0) != '3') {
										if (bReturnAll
												|| (!bReturnAll && !fieldInfo.isComplex() && !fieldInfo.isArray())) {
											String entityName = "";
											// fetch entity name from database

											if (locale != null && !locale.equalsIgnoreCase("en-us")
													&& enableMultiLingual.equalsIgnoreCase("Y")) {
												entityName = rs.getString("EntityName");
												if (rs.wasNull()) {
													entityName = "";
												}
											}

											fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), scope,
													entityName, engine);
										}
									}
								}
							}

							rs.close();
							rs = null;

							pstmt.close();
							pstmt = null;

							tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
						}
					} else {
						attribs = (WFVariabledef) CachedObjectCollection.getReference()
								.getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFVariableCache",
										"" + activityID)
								.getData();

						cacheMap = attribs.getAttribMap();

						Iterator itr = cacheMap.entrySet().iterator();

						while (itr.hasNext()) {
							Map.Entry<String, WFFieldInfo> entries = (Map.Entry<String, WFFieldInfo>) itr.next();
							fieldInfo = (WFFieldInfo) entries.getValue();

							if (fieldInfo.getRightsInfo().charAt(0) != '3') {
								fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), engine);
							}
						}
						tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
					}
				} else {
					mainCode = 400;
					subCode = 802;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetProcessVariablesExt"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetProcessVariablesExt"));
			}
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

}
