package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import oracle.sql.CLOB;

import weblogic.jdbc.vendor.oracle.OracleThinClob;

public class WMProcessDefinition extends NGOServerInterface
{
	/**
	 * Returns the external interface rules of a process as XML, one Rule per rule id and interface
	 * type. An id of 0 is resolved from ProcessName. Throws WFSException with main code 11 for a
	 * bad session, 2 for an unknown process and 18 when there are no rules.
	 */
	public String WFGetExtInterfaceRules(Connection cabEcon, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		StringBuffer strBOutputXml = null;
		PreparedStatement objPStmt = null;
		int nMainCode = 0;
		int nSubCode = 0;
		String strMessage = null;
		String strEMessage = null;
		String strDetails = "TEMPORARY";
		ResultSet rs = null;
		ArrayList strExtIface = null;
		String ssEngineName="";
		try
		{
			int nSessionId = p_objXMLParser.getIntOf("SessionId", 0, false);
			int nProcessDefId = p_objXMLParser.getIntOf("ProcessDefinitionId", 0, true);
			String strProcessName = "";
			ssEngineName=p_objXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(ssEngineName);
			strProcessName = p_objXMLParser.getValueOf("ProcessName", "", true);
			StringBuffer sbRules = new StringBuffer(5 * 1024);
			String strQuery = null;
			WFParticipant wapiParticipant = null;

			wapiParticipant = WFSUtil.WFCheckSession(cabEcon, nSessionId);
			String ssProcessName = null;
			if(wapiParticipant != null)
			{
				String ssOldInterFaceType = null;
				int nOldRuleId = 0;
				int nOldOrderId2 = 0;
				int nOldRuleOrderId = 0;
				int nRecordCount = 0;

				if(nProcessDefId == 0)
				{
					// No process definition id given: take the latest version of the named process
					objPStmt = cabEcon.prepareStatement("SELECT ProcessDefId from processdeftable where processname = ?  order by VersionNo");
					WFSUtil.DB_SetString(1, strProcessName, objPStmt,nDBType);
					objPStmt.execute();
					rs = objPStmt.getResultSet();
					if(rs != null)
					{
						// Rows are ordered by VersionNo ascending, so the last one read is the
						// highest version. With no match the id stays 0 and main code 2 is raised
						// below.
						while(rs.next())
							nProcessDefId=rs.getInt(1);

						if(rs != null)
						{
							rs.close();
							rs = null;
						}
					}
					if(objPStmt != null)
					{
						objPStmt.close();
						objPStmt = null;
					}
				}
				ssProcessName = CachedObjectCollection.getReference().getProcessName(cabEcon, ssEngineName, nProcessDefId);
				if((nProcessDefId == 0) || (ssProcessName == null) || (ssProcessName.equalsIgnoreCase("")))
				{
					nMainCode = 2;
					nSubCode = 0;
					strMessage = WFSErrorMsg.getMessage(nMainCode);
					strEMessage = WFSErrorMsg.getMessage(nSubCode);
					strDetails = "TEMPORARY";
				}else{
				// The ORDER BY keeps all rows of one rule and interface type together, which the
				// grouping loop below depends on. InterfaceElementId is selected, so each
				// condition comes back once per interface element and is written only once.
				strQuery = "Select Distinct B.InterfaceType, "
								+ "B.InterfaceElementId, "
								+ "A.RuleId, "
								+ "A.RuleOrderID, "
								+ "ConditionOrderID, Param1, Type1, ExtObjId1, "
						+ "VariableId_1, "
						+ "VarFieldId_1,  "
						+ "Operator, Param2, Type2,"
						+ " ExtObjId2, VariableId_2, VarFieldId_2,"
						+ " LogicalOp  From WFExtInterfaceConditionTable A, WFExtInterfaceOperationTable B"
								+WFSUtil.getTableLockHintStr(nDBType)
						+" where A.RuleId = B.RuleId and"
						+ " A.Interfacetype = B.InterfaceType and A.ProcessDefId = B.ProcessDefId and A.processdefid = ? order by A.RuleId, B.InterfaceType, ConditionOrderID ";
				objPStmt = cabEcon.prepareStatement(strQuery);
				objPStmt.setInt(1, nProcessDefId);
				objPStmt.execute();
				rs = objPStmt.getResultSet();
				
				sbRules.append("<Rules>\n");

				int nCurRuleId = 0;
				int nCurOrderId2 = 0;
				int nCurRuleOrderId = 0;
				String ssCurInterFaceType = null;
				String key=null;
				while(rs.next())
				{
					// A null or non-numeric id makes parseInt throw NumberFormatException,
					// reported as main code 400, sub code 802.
					nCurRuleId = Integer.parseInt(rs.getString("RuleId"));
					nCurOrderId2 = Integer.parseInt(rs.getString("ConditionOrderID"));
					nCurRuleOrderId = Integer.parseInt(rs.getString("RuleOrderID"));
					ssCurInterFaceType = rs.getString("InterfaceType");
					// The key joins type and element id; type T and element 7 give "T#7". Rows
					// with the same pair add one entry per rule.
					key = rs.getString("InterfaceType") + "#" + rs.getString("InterfaceElementId");
					// A new rule starts when the rule id or the interface type changes: close the previous one
					if(ssOldInterFaceType != null && ((nCurRuleId != nOldRuleId || !ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType))))
					{
						sbRules.append("</RuleConditions>\n");
						sbRules.append("<ExtInterfaces>\n");
						sbRules.append(WFSUtil.CreateXMLExtInterface(strExtIface, p_objXMLGen));
						sbRules.append("</ExtInterfaces>\n");
						sbRules.append("</Rule>\n");
					}
					// On the first row ssOldInterFaceType is null, so equalsIgnoreCase returns
					// false and the first Rule opens even when its RuleId is 0.
					if((nCurRuleId != nOldRuleId || (!ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType))))
					{
						// A fresh list per rule, so each Rule's ExtInterfaces lists only its own
						// elements.
						strExtIface = new ArrayList(); 
						sbRules.append("<Rule>\n");
						sbRules.append("<RuleConditions>\n");
					}
					// A condition is written only when its rule, interface type, condition order
					// and rule order differ from the previous row. The extra rows for further
					// interface elements add only their keys to the list.
					boolean bFlag = !(nCurRuleId == nOldRuleId && ssCurInterFaceType.equalsIgnoreCase(ssOldInterFaceType)  && nCurOrderId2 == nOldOrderId2 && nCurRuleOrderId == nOldRuleOrderId);
					if(bFlag)
					{
						sbRules.append("\n<RuleCondition>\n");
						sbRules.append(p_objXMLGen.writeValueOf("RuleId", rs.getString("RuleId")));
						sbRules.append(p_objXMLGen.writeValueOf("RuleOrderID", rs.getString("RuleOrderID")));
						sbRules.append(p_objXMLGen.writeValueOf("ConditionOrderID", rs.getString("ConditionOrderID")));
						sbRules.append(p_objXMLGen.writeValueOf("Param1", rs.getString("Param1")));
						sbRules.append(p_objXMLGen.writeValueOf("Type1", rs.getString("Type1")));
						sbRules.append(p_objXMLGen.writeValueOf("ExtObjId1", rs.getString("ExtObjId1")));
						sbRules.append(p_objXMLGen.writeValueOf("VariableId_1", rs.getString("VariableId_1")));
						sbRules.append(p_objXMLGen.writeValueOf("VarFieldId_1", rs.getString("VarFieldId_1")));
						sbRules.append(p_objXMLGen.writeValueOf("Operator", rs.getString("Operator")));
						sbRules.append(p_objXMLGen.writeValueOf("Param2", rs.getString("Param2")));
						sbRules.append(p_objXMLGen.writeValueOf("Type2", rs.getString("Type2")));
						sbRules.append(p_objXMLGen.writeValueOf("ExtObjId2", rs.getString("ExtObjId2")));
						sbRules.append(p_objXMLGen.writeValueOf("VariableId_2", rs.getString("VariableId_2")));
						sbRules.append(p_objXMLGen.writeValueOf("VarFieldId_2", rs.getString("VarFieldId_2")));
						sbRules.append(p_objXMLGen.writeValueOf("LogicalOp", rs.getString("LogicalOp")));
						sbRules.append("\n</RuleCondition>\n");
					}
					if(!strExtIface.contains(key))
						strExtIface.add(key);
					nOldRuleId = nCurRuleId;
					nOldOrderId2 = nCurOrderId2;
					nOldRuleOrderId = nCurRuleOrderId;
					ssOldInterFaceType = ssCurInterFaceType;
					nRecordCount++;
				}

				if( nRecordCount == 0)
				{
					nMainCode = 18;
					nSubCode = 0;
					strMessage = WFSErrorMsg.getMessage(nMainCode);
					strEMessage = WFSErrorMsg.getMessage(nSubCode);
					strDetails = "TEMPORARY";
				}

				// Closes the last Rule left open by the loop. With no rows these tags do not
				// match, but main code 18 makes the method throw, so the text is never returned.
				sbRules.append("</RuleConditions>\n");
				sbRules.append("<ExtInterfaces>\n");
				if(strExtIface != null)
					sbRules.append(WFSUtil.CreateXMLExtInterface(strExtIface, p_objXMLGen));
				sbRules.append("</ExtInterfaces>\n");
				sbRules.append("</Rule>\n");
				sbRules.append("</Rules>\n");
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(objPStmt != null)
				{
					objPStmt.close();
					objPStmt = null;
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				strMessage = WFSErrorMsg.getMessage(nMainCode);
				strEMessage = WFSErrorMsg.getMessage(nSubCode);
				strDetails = "TEMPORARY";
			}

			if(nMainCode == 0)
			{
				strBOutputXml = new StringBuffer(500);
				strBOutputXml.append(p_objXMLGen.createOutputFile("WFGetExtInterfaceRules"));
				strBOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strBOutputXml.append("<CacheTime>");
				// CacheTime is the process's last modified time, formatted with the US locale,
				// e.g. 2000-01-31 13:05:00.
				strBOutputXml.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(cabEcon, ssEngineName,nProcessDefId)));
				strBOutputXml.append("</CacheTime>");
				strBOutputXml.append(sbRules);
				strBOutputXml.append(p_objXMLGen.closeOutputFile("WFGetExtInterfaceRules"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr(ssEngineName,"",sqle);
			nMainCode = 15;
			nSubCode = 801;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "FATAL";

			// Only SQL state 08S01 with error code 0 gets a message from JTSSQLError. Any other
			// state with error code 0 leaves the extra message null.
			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jce = new JTSSQLError(sqle.getSQLState());
					strEMessage = jce.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				strEMessage = sqle.getMessage();
			}
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 802;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 803;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch(WFSException wfe)
		{
			nMainCode = 0;
			throw wfe;
		}
		catch (JTSException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = ex.getErrorCode();
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 804;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(ssEngineName,"",err);
			nMainCode = 400;
			nSubCode = 804;
			strMessage = WFSErrorMsg.getMessage(nMainCode);
			strDetails = "TEMPORARY";
			strEMessage = err.toString();
		}
		finally
		{
			try {
				if(objPStmt!=null){
					objPStmt.close();
					objPStmt = null;}

			}catch (Exception e) {
			}
			// Every nonzero main code, including those from the session and lookup checks, becomes
			// a thrown WFSException. The return below is reached only on success, when the output
			// has been built.
			if(nMainCode != 0)
				throw new WFSException(nMainCode, nSubCode, strDetails, strMessage, strEMessage);
		}
		return strBOutputXml.toString();
	}

	/**
	 * Deletes (D), inserts (I) or updates (U) export purge criteria in wfpurgecriteriatable and
	 * logs action 121, 119 or 120. An invalid session throws main code 11.
	 */
	public String WFSetExportPurgeCriteria(Connection cabEcon, XMLParser p_objXMLParser, XMLGenerator p_objXMLGen) throws JTSException, WFSException
	{
		int nMainCode = 0;
		int nSubCode = 0;
		String strMessage = null;
		String strDetails = null;
		StringBuffer strBOutputXml = null;
		String strDetails2 = "TEMPORARY";		
		PreparedStatement objPStmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		int iProcessDefID_i = 0;
		int iAction = 0;
		String iProcessDefID_s = null;
		String ssEngineName="";
		try
		{
			int nSessionId = p_objXMLParser.getIntOf("SessionId", 0, false);
			ssEngineName=p_objXMLParser.getValueOf("EngineName");
			int nDBType = ServerProperty.getReference().getDBType(ssEngineName);
			WFParticipant wapiParticipant = WFSUtil.WFCheckSession(cabEcon, nSessionId);
			// Only the Oracle paths compare this with "WebSphere", so only they need the property.
			String strCallBroker=(String)WFServerProperty.getSharedInstance().getCallBrokerData().get("appServerType");
			if(wapiParticipant != null)
			{
				char cAction = p_objXMLParser.getCharOf("Operation", (char) 0, false);    //Operation = D ==> Delete , I ==> Insert , U ==> Update
				iProcessDefID_s = p_objXMLParser.getValueOf("ProcessDefId", "", false);   //Parses ProcessDefId as a String
				// A comma list is meant for delete only; for it the integer id stays 0.
				if(iProcessDefID_s.indexOf(",") == -1)
				{
					iProcessDefID_i = p_objXMLParser.getIntOf("ProcessDefId", -1, false);     //Parses ProcessDefId as an Integer
				}
				String strObjectName = p_objXMLParser.getValueOf("ObjectName", "", true);
				String strExportFlag = p_objXMLParser.getValueOf("ExportFlag", "N", true);
				String sData = p_objXMLParser.getValueOf("Data", "", true);

				// Auto-commit is turned off so each operation runs as one transaction. The commit
				// and restore below are reached only when no exception is thrown.
				if(cabEcon.getAutoCommit())
				{
					cabEcon.setAutoCommit(false); 
				}
				switch(cAction)
				{
					case 'D':                                           //case Delete
					{
						// ProcessDefId may hold a comma separated list of ids
						String[] arrProcessDefIds = iProcessDefID_s.split(",");
						// For "4, 9,12" this builds "?,?,?" and binds 4, 9 and 12; trim allows
						// spaces. An empty or non-numeric entry throws NumberFormatException,
						// reported as 400/802.
						StringBuilder sbPlaceholders = new StringBuilder();
						for(int nIndex = 0; nIndex < arrProcessDefIds.length; nIndex++)
							sbPlaceholders.append(nIndex == 0 ? "?" : ",?");
						objPStmt = cabEcon.prepareStatement("Delete from wfpurgecriteriatable where ProcessDefID in(" + sbPlaceholders + ")");
						for(int nIndex = 0; nIndex < arrProcessDefIds.length; nIndex++)
							objPStmt.setInt(nIndex + 1, Integer.parseInt(arrProcessDefIds[nIndex].trim()));
						objPStmt.execute();
						objPStmt.close();
						iAction = 121;
						break;
					}

					case 'I':                                           //case Insert
						stmt = cabEcon.createStatement();                    

						// A row with the same id or the same object name blocks the insert with
						// 400/930. Nothing is logged, but the commit below still runs.
						rs = stmt.executeQuery(" Select ProcessDefID, ObjectName from wfpurgecriteriatable where ProcessDefID = " + iProcessDefID_i + " OR ObjectName = " +
								WFSUtil.TO_STRING(strObjectName, true,nDBType));	

						if (rs.next())
						{
							nMainCode = 400;
							nSubCode = 930;
							strDetails = WFSErrorMsg.getMessage(nMainCode);
							strDetails2 = "TEMPORARY";
							strMessage = WFSErrorMsg.getMessage(nSubCode);
							rs.close();
							rs = null;
						}
						else
						{
							rs.close();
							rs = null;
							// Oracle: insert an empty CLOB, then write the data into it
							if(nDBType==2)
							{
								//for WebSphere 
								if(strCallBroker.equalsIgnoreCase("WebSphere"))
								{

									// WebSphere path: after inserting an empty CLOB, the data is
									// written by a separate parameterized update instead of
									// through the CLOB object.
									stmt.execute("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(" + iProcessDefID_i + ","
										+ WFSUtil.TO_STRING(strObjectName.trim(), true,nDBType) + "," + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ",EMPTY_CLOB())");
									// FOR UPDATE locks the row so its CLOB can be written in this
									// transaction. This needs the auto-commit switch made above.
									rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");

									if (rs != null)
									{
										if (rs.next())
										{
											rs = null;
											PreparedStatement ps=cabEcon.prepareStatement("Update wfpurgecriteriatable set data=? where processdefid="+iProcessDefID_i);
											ps.setCharacterStream(1, new StringReader(sData),sData.length());
											ps.execute();
											if(ps!=null)
											{
												ps.close();
												ps=null;
												
											}
												
										}
									}
								}
								else
								{
									stmt.execute("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(" + iProcessDefID_i + ","
										+ WFSUtil.TO_STRING(strObjectName.trim(), true,nDBType) + "," + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ",EMPTY_CLOB())");
									rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");

									if (rs != null)
									{
										if (rs.next())
										{
											Object objData = rs.getObject("data"); 
											// The driver may return oracle.sql.CLOB or the
											// WebLogic OracleThinClob; the class name decides
											// which type is used to write.
											if(objData.getClass().getName().equals("oracle.sql.CLOB")){ 

												CLOB objClob = (CLOB)objData; 

												if(!rs.wasNull()){ 
													Writer writer = objClob.getCharacterOutputStream(); 
													writer.write(sData.toString().toCharArray()); 
													writer.close(); 
													rs.close(); 
													rs = null; 
												} 
												} 
												else 
												{ 
												OracleThinClob oraClob = (OracleThinClob)rs.getClob("data"); 
												if(!rs.wasNull()) 
												{ 
													// get a character output stream to the Clob 
													Writer writer = oraClob.getCharacterOutputStream(); 
													// write the data to the Clob 
													writer.write(sData.toCharArray()); 
													// close the Writer 

													writer.close(); 
													rs.close(); 
													rs = null; 
												} 
										    } 	
										}

									}
									 
								}
								stmt.close();
								stmt = null;
								if(rs != null)
								{
									rs.close();
									rs = null;
								}
								if(objPStmt != null)
								{
									objPStmt.close();
									objPStmt = null;
								}		
							}
							
							else
							{
								// On other databases the data is bound directly as a character
								// stream of sData.length() characters.
								objPStmt = cabEcon.prepareStatement("Insert into wfpurgecriteriatable (ProcessDefID, ObjectName, ExportFlag, Data) values(?,?,?,?)");
								objPStmt.setInt(1, iProcessDefID_i);
								WFSUtil.DB_SetString(2, strObjectName.trim(), objPStmt,nDBType);
								WFSUtil.DB_SetString(3, strExportFlag, objPStmt,nDBType);
								objPStmt.setCharacterStream(4, new StringReader(sData.toString()), sData.toString().length());
								
								objPStmt.executeUpdate();								
								objPStmt.close();
								objPStmt = null;						
							}
						}
						iAction = 119;
						break;

					case 'U':                                   //case Update
						// Oracle: reset the CLOB, then write the data into it
						if(nDBType==2)
						{
							stmt = cabEcon.createStatement();
							// Data is reset to an empty CLOB first, then the row is locked and
							// written as in the insert case. If no row has this id, nothing is
							// written but action 120 is still logged.
							stmt.execute("Update wfpurgecriteriatable Set ObjectName=" + WFSUtil.TO_STRING(strObjectName, true,nDBType) +
							" , ExportFlag=" + WFSUtil.TO_STRING(strExportFlag, true,nDBType) + ", Data= EMPTY_CLOB() " + "where ProcessDefID = " + iProcessDefID_i);
							rs = stmt.executeQuery("Select data From wfpurgecriteriatable Where ProcessDefID = " + iProcessDefID_i+" FOR UPDATE");
						
							if(strCallBroker.equalsIgnoreCase("WebSphere"))  //for websphere
							{
								if (rs != null)
								{
									if (rs.next())
									{
										rs = null;
										PreparedStatement ps=cabEcon.prepareStatement("Update wfpurgecriteriatable set data=? where processdefid="+iProcessDefID_i);
										ps.setCharacterStream(1, new StringReader(sData),sData.length());
										ps.execute();
										if(ps!=null)
										{
											ps.close();
											ps=null;
											
										}
											
									}
								}									
							}	
							else	
							{
								if (rs != null)
								{
									if (rs.next())
									{
										Object objData = rs.getObject("data"); 
										if(objData.getClass().getName().equals("oracle.sql.CLOB")){ 

											CLOB objClob = (CLOB)objData; 

											if(!rs.wasNull()){ 
												Writer writer = objClob.getCharacterOutputStream(); 
												writer.write(sData.toString().toCharArray()); 
												writer.close(); 
												rs.close(); 
												rs = null; 
											} 
											} 
											else 
											{ 
											OracleThinClob oraClob = (OracleThinClob)rs.getClob("data"); 
											if(!rs.wasNull()) 
											{ 
												// get a character output stream to the Clob 
												Writer writer = oraClob.getCharacterOutputStream(); 
												// write the data to the Clob 
												writer.write(sData.toCharArray()); 
												// close the Writer 

												writer.close(); 
												rs.close(); 
												rs = null; 
											} 
										} 	
									}
								}
							}
							stmt.close();
							stmt = null;
							if(rs != null)
							{
								rs.close();
								rs = null;
							}
							if(objPStmt != null)
							{
								objPStmt.close();
								objPStmt = null;
							}		
						}	
						else
						{
						objPStmt = cabEcon.prepareStatement("Update wfpurgecriteriatable " + "Set ObjectName= ?, " + "ExportFlag= ?, " + "Data= ? "
							+ "where ProcessDefID = ?");

						WFSUtil.DB_SetString(1, strObjectName.trim(), objPStmt,nDBType);
						WFSUtil.DB_SetString(2, strExportFlag, objPStmt,nDBType);
						objPStmt.setCharacterStream(3, new StringReader(sData.toString()), sData.toString().length());

						objPStmt.setInt(4, iProcessDefID_i);
						objPStmt.executeUpdate();
						objPStmt.close();
						objPStmt = null;
						}
						iAction = 120;
						break;

					// Any other operation changes nothing, but is still committed and logged with
					// action 0.
					default:
						break;
				}

				if(!cabEcon.getAutoCommit())
				{
					cabEcon.commit();
					cabEcon.setAutoCommit(true);
				}
			}
			else
			{
				nMainCode = 11;
				nSubCode = 0;
				strDetails = WFSErrorMsg.getMessage(nMainCode);
				strMessage = WFSErrorMsg.getMessage(nSubCode);
				strDetails2 = "TEMPORARY";
			}

			if(nMainCode == 0)
			{
				// The log gets both the integer id, which is 0 for a comma list, and the raw
				// ProcessDefId text.
				WFSUtil.genAdminLog(ssEngineName,cabEcon,iAction,iProcessDefID_i,0,null,wapiParticipant.getid(),wapiParticipant.getname(),0,iProcessDefID_s,null,null);
				strBOutputXml = new StringBuffer(500);
				strBOutputXml.append(p_objXMLGen.createOutputFile("WFSetExportPurgeCriteria"));
				strBOutputXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				strBOutputXml.append(p_objXMLGen.closeOutputFile("WFSetExportPurgeCriteria"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr(ssEngineName,"",sqle);
			nMainCode = 15;
			nSubCode = 801;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "FATAL";

			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jce = new JTSSQLError(sqle.getSQLState());
					strMessage = jce.getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			}
			else
			{
				strMessage = sqle.getMessage();
			}
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 802;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 803;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(ssEngineName,"",ex);
			nMainCode = 400;
			nSubCode = 804;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(ssEngineName,"",err);
			nMainCode = 400;
			nSubCode = 804;
			strDetails = WFSErrorMsg.getMessage(nMainCode);
			strDetails2 = "TEMPORARY";
			strMessage = err.toString();
		}
		finally
		{
			try {
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(objPStmt != null)
				{
					objPStmt.close();
					objPStmt = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}				
			}catch (Exception e) {
			}
			// Here strDetails2 holds the severity, strDetails the main-code message and strMessage
			// the detail, in the same order as the other method.
			if(nMainCode != 0)
				throw new WFSException(nMainCode, nSubCode, strDetails2, strDetails, strMessage);
		}

		return strBOutputXml.toString();
	}
}
