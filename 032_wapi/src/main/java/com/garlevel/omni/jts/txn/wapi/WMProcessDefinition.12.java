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
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface {
	
	public String WFGetDynamicConstants(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {

		StringBuffer outputXML = null, constantsXML = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		int dbType = 0;
		int mainCode = 0, subCode = 0;
		char gServiceFlag = ' ';

		String mainStr = null, subStr = null, errType = "TEMPORARY";
		String engineName = "";

		try {

			int sessionId = parser.getIntOf("SessionId", 0, true);
			engineName = parser.getValueOf("EngineName", "", false);
			dbType = ServerProperty.getReference().getDBType(engineName);
			gServiceFlag = parser.getCharOf("OmniService", 'N', true);

			constantsXML = new StringBuffer(50);
			WFParticipant participant = null;

			if (gServiceFlag == 'Y') {
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P',
						"SERVER", java.util.Locale.getDefault().toString());
			} else {
				participant = WMUser.WFCheckUpdateSession(connection, sessionId, dbType);
			}

			if (participant != null) {

				if (participant.gettype() == 'U' || participant.gettype() == 'P') {

					// Retrieve optional input XML parameters
					int processDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
					String processName = parser.getValueOf("ProcessName", "", true);
					String objectOrderBy = parser.getValueOf("SortOrder", "A", true);
					int objectSortBy = 1;
					String lastValue = parser.getValueOf("LastValue", null, true);
					int batchSize = parser.getIntOf("NoOfRecordsToFetch",
							ServerProperty.getReference().getBatchSize(), true);
					if (batchSize > ServerProperty.getReference().getBatchSize() || batchSize <= 0) {
						batchSize = ServerProperty.getReference().getBatchSize();
					}
					parser.getValueOf("CountFlag", "N", true);

					// Values of the current row written to the output XML
					String processDefIdStr = null;
					String processNameStr = null;
					String versionNoStr = null;
					String constantNameStr = null;
					String constantValueStr = null;
					Timestamp lastModifiedOn = null;
					int retrievedCount = 0;
					int countFlag = 0;
					String orderByColumn = null;

					statement = connection.createStatement();
					if (processDefId == 0 && (processName != null && processName.equals("") == false)) {
						pstmt = connection.prepareStatement("Select max(processDefId) as processDefId From ProcessDefTable Where "
										+ WFSUtil.TO_STRING("processName", false, dbType) + " = "
										+ WFSUtil.TO_STRING("?", false, dbType));
						pstmt.setString(1, processName.trim());
						resultSet = pstmt.executeQuery();
						if (resultSet.next())
							processDefId = resultSet.getInt("processDefId");
						else {
							mainCode = 400;
							subCode = 2;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							subStr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
						resultSet.close();
						resultSet = null;
						pstmt.close();
						pstmt = null;
					} else if (processDefId > 0) {
						resultSet = statement.executeQuery(
								"Select processDefId From ProcessDefTable Where processDefId = " + processDefId);
						if (resultSet.next() == false) {
							mainCode = 400;
							subCode = 2;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							subStr = WFSErrorMsg.getMessage(subCode);
							errType = "TEMPORARY";
						}
						resultSet.close();
						resultSet = null;
					} else {
						mainCode = 400;
						subCode = 2;
						mainStr = WFSErrorMsg.getMessage(mainCode);
						subStr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

					if (mainCode == 0) {

						// Generate query
						StringBuffer query = new StringBuffer(100);
						String orderBy = " DESC ";
						String sign = " < ";

						if (objectOrderBy.equalsIgnoreCase("D")) {
							orderBy = " DESC ";
							sign = " < ";
						} else {
							orderBy = " ASC ";
							sign = " > ";
						}

						if (objectSortBy == 2) {
							orderByColumn = " ConstantDefTable.lastModifiedOn ";
						} else {
							orderByColumn = " ConstantDefTable.constantName ";
						}

						query.append(" Select * From (Select " + WFSUtil.getFetchPrefixStr(dbType, batchSize + 1));
						query.append(" ConstantDefTable.processDefId as processDefId, ProcessDefTable.processName as processName,");
						query.append(" ProcessDefTable.versionNo as versionNo, ConstantDefTable.constantName as constantName,");
						query.append(
								" ConstantDefTable.constantValue as constantValue, ConstantDefTable.lastModifiedOn as lastModifiedOn");
						query.append(" From ConstantDefTable, ProcessDefTable ");
						query.append(" Where ConstantDefTable.processDefId = ProcessDefTable.processDefId ");
						query.append(" And ProcessDefTable.processDefId = ");
						query.append(processDefId);

						if (lastValue != null && lastValue.trim().length() > 0) {
							query.append(" And ");
							query.append(orderByColumn);
							query.append(sign);
							query.append(" ? ");
						}

						query.append(" Order By ");
						query.append(" ConstantDefTable.processDefId ");
						query.append(orderBy);
						query.append(", ");
						query.append(orderByColumn);
						query.append(orderBy);

						query.append(" ) TempTab ");
						query.append(WFSUtil.getFetchSuffixStr(dbType, batchSize + 1, " Where "));

						pstmt = connection.prepareStatement(query.toString());
						if (lastValue != null && lastValue.trim().length() > 0) {
							if (objectSortBy == 2) {
								pstmt.setTimestamp(1, Timestamp.valueOf(lastValue.trim()));
							} else {
								pstmt.setString(1, lastValue);
							}
						}
						resultSet = pstmt.executeQuery();
						while (resultSet.next()) {
							if (retrievedCount < batchSize) {
								retrievedCount++;
								processDefIdStr = resultSet.getInt("processDefId") + "";
								processNameStr = resultSet.getString("processName");
								versionNoStr = resultSet.getInt("versionNo") + "";
								constantNameStr = resultSet.getString("constantName");
								constantValueStr = resultSet.getString("constantValue");
								lastModifiedOn = resultSet.getTimestamp("lastModifiedOn");

								if (countFlag == 0) {
									constantsXML.append(generator.writeValueOf("ProcessDefinitionId", processDefIdStr));
									constantsXML.append(generator.writeValueOf("ProcessName", processNameStr));
									constantsXML.append(generator.writeValueOf("ProcessVersion", versionNoStr));
									constantsXML.append("\n<DynamicConstants>");
								}
								constantsXML.append("\n<DynamicConstant>\n");
								constantsXML.append(generator.writeValueOf("ConstantName", constantNameStr));
								constantsXML.append(generator.writeValueOf("ConstantValue", constantValueStr));
								constantsXML.append(generator.writeValueOf("LastModifiedOn",
										new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
												.format(lastModifiedOn)).toString());
								constantsXML.append("\n</DynamicConstant>");
							}
							countFlag++;
						}

						if (retrievedCount == 0) {
							mainCode = 18;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
						} else {
							constantsXML.append("\n</DynamicConstants>");
						}
						constantsXML.append(generator.writeValueOf("RetrievedCount", "" + retrievedCount));
						constantsXML.append(generator.writeValueOf("TotalCount", "" + countFlag));

						// Close result set and statement
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if (statement != null) {
							statement.close();
							statement = null;
						}
					}
				} else {
					mainCode = 18;
					subCode = 830;
					mainStr = WFSErrorMsg.getMessage(mainCode);
					subStr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainStr = WFSErrorMsg.getMessage(mainCode);
				subStr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WFGetDynamicConstants"));
				outputXML.append("<Exception>\n<MainCode>" + mainCode + "</MainCode>\n</Exception>\n");
				outputXML.append(constantsXML);
				outputXML.append(generator.closeOutputFile("WFGetDynamicConstants"));
			}

		} catch (SQLException sqlExc) {
			WFSUtil.printErr(engineName, "", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
					subStr = new JTSSQLError(sqlExc.getSQLState()).getMessage() + "(SQL State : "
							+ sqlExc.getSQLState() + ")";
				}
			} else {
				subStr = sqlExc.getMessage();
			}
		} catch (NumberFormatException numExc) {
			WFSUtil.printErr(engineName, "", numExc);
			mainCode = 400;
			subCode = 802;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = numExc.toString();
		} catch (NullPointerException npExc) {
			WFSUtil.printErr(engineName, "", npExc);
			mainCode = 400;
			subCode = 803;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = npExc.toString();
		} catch (WFSException wfsExc) {
			mainCode = 0;
			throw wfsExc;
		} catch (JTSException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = exc.getErrorCode();
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.toString();
		} catch (Error err) {
			WFSUtil.printErr(engineName, "", err);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = err.toString();
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainStr, subStr);
			}
		}
		return outputXML.toString();
	}

	public String WFSetDynamicConstants(Connection connection, XMLParser parser, XMLGenerator generator) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		Statement statement = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		int dbType = 0;
		int mainCode = 0, subCode = 0;

		String mainStr = null, subStr = null, errType = "TEMPORARY";
		XMLParser request = new XMLParser();
		request.setInputXML(parser.toString());
		String engineName = "";

		try {

			int sessionId = parser.getIntOf("SessionId", 0, false);
			engineName = parser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engineName);
			String processName = null;
			StringBuffer comment = new StringBuffer(50);
			String actionComments = parser.getValueOf("ActionComments", "", true);

			WFParticipant participant = WFSUtil.WFCheckSession(connection, sessionId);
			if (participant != null) {
				if (participant.gettype() == 'U') {

					// Retrieve input XML parameters
					int processDefId = parser.getIntOf("ProcessDefinitionId", 0, false);

					// Get processName
					statement = connection.createStatement();
					resultSet = statement.executeQuery(
							"Select processName From ProcessDefTable Where processDefId = " + processDefId);
					if (resultSet != null && resultSet.next()) {
						processName = resultSet.getString("processName").trim();
					} else {
						mainCode = 602;
						subCode = 2;
						mainStr = WFSErrorMsg.getMessage(mainCode);
						subStr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}

					if (mainCode == 0) {

						// Check rights
						StringBuffer tempStr = new StringBuffer(parser.toString());
						boolean rightsFlag = WFSUtil.checkRights(connection, 'P', processName, parser,
								generator, null, "010100");
						parser.setInputXML(tempStr.toString());

						if (rightsFlag) {
							// Form sql queries
							String constantName = null;
							String constantValue = null;
							StringBuffer query = null;

							int fromIndex = 0, toIndex = 0;
							int constantsCount = 0, counter;
							List<String> constantNames = new ArrayList<String>();
							List<String> constantValues = new ArrayList<String>();

							constantsCount = parser.getNoOfFields("DynamicConstant");

							for (counter = 0; counter < constantsCount; counter++) {
								// Each element is searched for after the end of the previous one
								fromIndex = parser.getStartIndex("DynamicConstant", toIndex, Integer.MAX_VALUE);
								toIndex = parser.getEndIndex("DynamicConstant", fromIndex, Integer.MAX_VALUE);

								constantName = parser.getValueOf("ConstantName", fromIndex, toIndex).trim();
								constantValue = parser.getValueOf("ConstantValue", fromIndex, toIndex).trim();

								constantNames.add(constantName);
								constantValues.add(constantValue);

								if (counter == 0) {
									comment.append("<DynamicConstants>");
								}

								comment.append("<DynamicConstant>");
								comment.append("<Name>");
								comment.append(constantName);
								comment.append("</Name>");
								comment.append("<Value>");
								comment.append(constantValue);
								comment.append("</Value>");
								comment.append("</DynamicConstant>");
							}

							if (constantsCount > 0) {

								// finish comment string and set autocommit to
								// false if autocommit is on.
								comment.append("</DynamicConstants>");

								if (connection.getAutoCommit()) {
									connection.setAutoCommit(false);
								}

								int updateResults[] = new int[constantsCount + 1];
								int resultIndex = 0;
								for (counter = 0; counter < constantsCount; counter++) {
									constantValue = constantValues.get(counter);
									query = new StringBuffer(50);
									query.append("Update ConstantDefTable Set ConstantValue = ");
									if (constantValue.equals(""))
										query.append(" null ");
									else
										query.append(" ? ");
									query.append(", lastModifiedOn = ");
									query.append(WFSUtil.getDate(dbType));
									query.append(" Where " + WFSUtil.TO_STRING("constantName", false, dbType) + " = ");
									query.append(WFSUtil.TO_STRING("?", false, dbType));
									query.append(" AND processDefId = ");
									query.append(processDefId);
									pstmt = connection.prepareStatement(query.toString());
									int paramIndex = 1;
									if (!constantValue.equals("")) {
										pstmt.setString(paramIndex++, constantValue);
									}
									pstmt.setString(paramIndex, constantNames.get(counter));
									updateResults[resultIndex++] = pstmt.executeUpdate();
									pstmt.close();
									pstmt = null;

									if (counter == 0) {
										updateResults[resultIndex++] = statement.executeUpdate(
												"Update ProcessDefTable Set lastModifiedOn = "
												+ WFSUtil.getDate(dbType) + " Where processDefId = " + processDefId);
									}
								}

								// Check number of records updated
								for (counter = 0; counter < updateResults.length; counter++) {
									if (updateResults[counter] <= 0) {
										if (!connection.getAutoCommit()) {
											connection.rollback();
											connection.setAutoCommit(true);
										}
										if (updateResults[counter] == 0) {
											mainCode = 602;
											subCode = 833;
											mainStr = WFSErrorMsg.getMessage(mainCode);
											subStr = WFSErrorMsg.getMessage(subCode);
											errType = "TEMPORARY";
										} else {
											mainCode = 602;
											subCode = 811;
											mainStr = WFSErrorMsg.getMessage(mainCode);
											subStr = WFSErrorMsg.getMessage(subCode);
											errType = "TEMPORARY";
										}
										break;
									}
								}

								// close database statement objects
								try {
									if (statement != null) {
										statement.clearBatch();
										statement.close();
										statement = null;
									}
								} catch (Exception e) {
								}

								// write admin log and commit work
								if (mainCode == 0) {
									WFSUtil.genAdminLog(engineName, connection, 78,
											processDefId, 0, null, participant.getid(),
											participant.getname().trim(), 0, comment.toString(), null, null);

									WFTMSUtil.genRequestId(engineName, connection, 78,
											processName, "P", processDefId, actionComments, request, participant);

									if (!connection.getAutoCommit()) {
										connection.commit();
										connection.setAutoCommit(true);
									}
								}
							} else {
								mainCode = 602;
								subCode = 101;
								mainStr = WFSErrorMsg.getMessage(mainCode);
								subStr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}
						} else {
							mainCode = 602;
							subCode = 830;
							mainStr = WFSErrorMsg.getMessage(mainCode);
							errType = "TEMPORARY";
							subStr = WFSErrorMsg.getMessage(subCode);
						}
					}
				} else {
					mainCode = 602;
					subCode = 830;
					mainStr = WFSErrorMsg.getMessage(mainCode);
					subStr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				mainCode = 11;
				subCode = 0;
				mainStr = WFSErrorMsg.getMessage(mainCode);
				subStr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WFSetDynamicConstants"));
				outputXML.append("<Exception>\n<MainCode>" + mainCode + "</MainCode>\n</Exception>\n");
				outputXML.append(generator.closeOutputFile("WFSetDynamicConstants"));
			}

		} catch (SQLException sqlExc) {
			WFSUtil.printErr(engineName, "", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if (sqlExc.getSQLState().equalsIgnoreCase("08S01")) {
					subStr = new JTSSQLError(sqlExc.getSQLState()).getMessage() + "(SQL State : "
							+ sqlExc.getSQLState() + ")";
				}
			} else {
				subStr = sqlExc.getMessage();
			}
		} catch (NumberFormatException numExc) {
			WFSUtil.printErr(engineName, "", numExc);
			mainCode = 400;
			subCode = 802;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = numExc.toString();
		} catch (NullPointerException npExc) {
			WFSUtil.printErr(engineName, "", npExc);
			mainCode = 400;
			subCode = 803;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = npExc.toString();
		} catch (WFSException wfsExc) {
			mainCode = 0;
			throw wfsExc;
		} catch (JTSException exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = exc.getErrorCode();
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.getMessage();
		} catch (Exception exc) {
			WFSUtil.printErr(engineName, "", exc);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = exc.toString();
		} catch (Error err) {
			WFSUtil.printErr(engineName, "", err);
			mainCode = 400;
			subCode = 804;
			mainStr = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subStr = err.toString();
		} finally {
			try {
				if (connection.getAutoCommit() == false) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (statement != null) {
					statement.clearBatch();
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, mainStr, subStr);
			}
		}
		return outputXML.toString();
	}
}
