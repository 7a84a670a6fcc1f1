package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFXMLUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  WFSearch extends NGOServerInterface{
	
	
	 private Object[] searchQueryComplexData(Connection con,XMLParser parser, 
			String engine, int processdefid,
			int activityId, int queueId, String inputXML, int dbType, int scenario ,String queryFilter, char dataFlag)
			throws JTSException, WFSException {
		ArrayList tableList = new ArrayList();
		String extTableName = null;
		StringBuffer extTableJoined = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer aliasStr = new StringBuffer();
		StringBuffer aliasOuterStr = new StringBuffer();
		StringBuffer queryadd = new StringBuffer();
		StringBuffer joinTables = new StringBuffer();
		StringBuffer joinCondition = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		ArrayList cmplxFilterVarList = new ArrayList();
		String uservarname = "";
		String varvalue = "";
		String JoinCond = "";
		String sRetVal = "";
		int vartype = 0;
		int noOffields = 0;
		boolean externalTableJoinReq = false;

		HashMap aliasVarMap = new HashMap();
		WFSUtil.printOut(engine, "[searchQueryComplexData]>> started");
		try {
			Document doc=null;
			Node tempNode = null;
			Element tempElement=null;
			String tempValue=null;
			doc = WFXMLUtil.createDocument(inputXML);
			Node mainNode = doc.getDocumentElement();
			Node filterNode = WFXMLUtil.getChildNodeByName(mainNode, "Filter");
			Node searchAttributesNode = WFXMLUtil.getChildNodeByName(
					filterNode, "SearchAttributes");
			if (searchAttributesNode == null) {
				return new Object[] { sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr,
						filterVarList, externalTableJoinReq, aliasOuterStr };
			}
			NodeList searchVariableList = WFXMLUtil.getChildListByName(
					searchAttributesNode, "Condition");
			noOffields = searchVariableList.getLength();
			String oper = null;
			int origOper = 0;
			int counter = 0;
			boolean bNotEqual = false;
			try {
				extTableName = WFSExtDB
						.getTableName(engine, processdefid, 1);
			} catch (Exception e) {
			}
			boolean appendLogicOper = false;
			for (counter = 0; counter < searchVariableList.getLength(); counter++) {
				noOffields--;
				bNotEqual = false;
				tempElement = (Element) searchVariableList.item(counter);
				oper = tempElement.getAttribute("Operator");
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException e) {
					oper = " = ";
					origOper = 3;
				}
				tempNode = (Node) searchVariableList.item(counter);
				String searchAttribs = WFXMLUtil
						.getHierarchialValueOf(tempNode);
				String searchValue = null;
				int iPos = searchAttribs.indexOf("=");
				if (iPos > 0) {
					searchValue = searchAttribs.substring(iPos + 1);
					searchAttribs = searchAttribs.substring(0, iPos);
				}

				WFSUtil.printOut(engine, "[searchQueryComplexData] searchAttribs : " + searchAttribs);

				StringTokenizer strTok = new StringTokenizer(
						searchAttribs, ".");
				ArrayList list = new ArrayList();
				while (strTok.hasMoreTokens()) {
					list.add(strTok.nextToken().toUpperCase().trim());
				}
				if (searchValue != null || origOper == 9 || origOper == 10) {
				
					list.add(searchValue == null ? "" : searchValue);
					WFSUtil.printOut(engine, "[searchQueryComplexData]>> list of attributes : " + list);
					if (scenario == 2) {

						LinkedHashMap attribMap = ((WFVariabledef)CachedObjectCollection.getReference().getCacheObject(con,  engine, processdefid,  "com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(activityId)).getData()).getAttribMap();
						WFFieldInfo wffieldInfo = (WFFieldInfo) attribMap.get(list.get(0));
						if (!filterVarList.contains(wffieldInfo.getName())) {
							filterVarList.add(wffieldInfo.getName());
						}
						if (wffieldInfo.getExtObjId() < 2 && !wffieldInfo.isArray()
								&& wffieldInfo.getParentInfo() == null) {
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> external variables or queue variables searched");
							uservarname = (String) list.get(0);
							varvalue = (String) list.get(1);
							vartype = wffieldInfo.getWfType();
						} else {
							list.remove(0);

							WFSUtil.printOut(engine, "[searchQueryComplexData] extTableName " + extTableName);
							
							String[] str = getSearchCondition(extTableName, wffieldInfo.getMappedTable(), tableList, new StringBuffer(), new StringBuffer(), new StringBuffer(), joinTables, wffieldInfo, list, extTableJoined, WFSUtil.getTableLockHintStr(dbType),parser);
							uservarname = str[1];
							varvalue = str[2];
							vartype = Integer.parseInt(str[3]);
							
							if (uservarname.indexOf(" as ") >= 0) {
								cmplxFilterVarList.add(uservarname);
								uservarname = uservarname.substring(uservarname.indexOf(" as ") + 3);
							} else {

								String str1 = uservarname.replaceAll("#", ".") + " as " + "Id" + str[4];
								WFSUtil.printOut(engine, "[searchQueryComplexData]>> alex else : " + str1);
								if (!cmplxFilterVarList.contains(str1)) {
									cmplxFilterVarList.add(uservarname.replaceAll("#",".") + " as " + "Id" + str[4]);
								}
								uservarname = "Id" + str[4];

							}
						}
					} else {
						uservarname = (String) list.get(0);
						varvalue = (String) list.get(1);
						filterVarList.add(uservarname);
						String vartypeValue = null;
						// uservarname may be an alias; its type is looked up in VarAliasTable
						boolean bFirst = true;

						vartype = 0;
						pstmt = con.prepareStatement("SELECT Param1, Alias, Type1 ,VariableId1  FROM VarAliasTable "+
								WFSUtil.getTableLockHintStr(dbType) +" WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID");
						pstmt.setInt(1, queueId);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if (rs != null) {
							String paramName = "";
							String aliasName = "";
							int variableId = 0;
							while (rs.next()) {
								paramName = rs.getString("Param1");
								aliasName = rs.getString("Alias");
								if (paramName
										.equalsIgnoreCase("processinstancename"))
									paramName = "WFINSTRUMENTTABLE.processinstanceid";
								if (uservarname.equalsIgnoreCase(aliasName)) {
									vartypeValue = rs.getString("Type1");
									if (vartypeValue != null && !vartypeValue.equals(""))
										vartype = Integer.parseInt(vartypeValue);
								}
								variableId = rs.getInt("VariableId1");
								if (!aliasVarMap.containsKey(aliasName)) {
									aliasVarMap.put(aliasName,
											new Object[] { paramName,
													Integer.valueOf(variableId)});
								}
							}
							rs.close();
						}
						rs = null;
						pstmt.close();
						pstmt = null;

					}
					if (origOper == 4)
						bNotEqual = true;
					if (appendLogicOper) {
						queryadd.append(" ").append(JoinCond).append(" ");
					}
					if (!appendLogicOper)
						appendLogicOper = true;
					JoinCond = tempElement.getAttribute("JoinCondition");

					
					if (vartype == 8) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(
								uservarname, false, dbType);
						String tmpVarValue = WFSUtil.TO_SHORT_DATE(
								varvalue.trim().replace("'", "''"), true, dbType);
						queryadd.append(" ")
								.append(bNotEqual ? "(" + tmpVarName + " is null or "
										: "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						queryadd.append(tmpVarValue);
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if (vartype == 15) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(
								uservarname, false, dbType);
						queryadd.append(" ")
								.append(bNotEqual ? "(" + tmpVarName + " is null or "
										: "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");

						varvalue = WFSUtil.TO_SQL(
								varvalue.trim().toUpperCase(), vartype,
								dbType, true, "WFSearch");
						if (dbType == 3) {
							queryadd
									.append((origOper == 7 || origOper == 8) ? WFSUtil
											.convertToPostgresLikeSQLString(
													varvalue.trim().toUpperCase())
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
						} else {
							queryadd
									.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(
											varvalue.trim().toUpperCase())
											.replace('*', '%')
											:varvalue.trim().toUpperCase());
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else {
						queryadd
								.append(" ")
								.append(bNotEqual
										? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType,
														false,
														"WFSearch")
												+ " is null or "
										: "")
								.append(WFSUtil.TO_SQL(uservarname,
										vartype, dbType, false, "WFSearch"));
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						if (dbType == 3) {
							queryadd
									.append((origOper == 7 || origOper == 8) ? WFSUtil
											.convertToPostgresLikeSQLString(
													varvalue.trim().toUpperCase())
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
						} else {
							queryadd
									.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue
											.trim().toUpperCase(), dbType)
											.replace(
													'*',
													'%')
											: varvalue.trim().toUpperCase());
							if (dbType == 2
									&& (varvalue.indexOf("?") > 0 || varvalue
													.indexOf("_") > 0)) {
								if ((origOper == 7 || origOper == 8))
									queryadd.append(" ESCAPE '\\' ");
							}
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					}
				}
			}
			if (scenario != 2) {
					String param = null;
					String alias = null;
					int variableId = 0;
					for (Iterator it = aliasVarMap.keySet().iterator(); it
							.hasNext();) {
						alias = (String) it.next();
						Object obj = aliasVarMap.get(alias);
						Object[] objArr = (Object[]) (Object[]) obj;
						param = (String) objArr[0];
						variableId = ((Integer) objArr[1]).intValue();
						

						WFSUtil.printOut(engine, "[searchQueryComplexData] aliasName " + alias + " : variableId : " + variableId
							+ " queryFilter : " + queryFilter);
						
						
						if (dataFlag == 'Y' || (queryFilter != null && !queryFilter.equals("")) ||
						filterVarList.contains(alias.toUpperCase())) {
							
							WFSUtil.printOut(engine, "[searchQueryComplexData] appending alias : " + alias );
							
							aliasStr.append(", ");
							aliasStr.append(param).append(" As ");
							aliasStr.append(alias);
							aliasOuterStr.append(", ");
							aliasOuterStr.append(alias);
							if ((!externalTableJoinReq) && (variableId >= 158)) {
								externalTableJoinReq = true;
								WFSUtil.printOut(engine,"[searchQueryComplexData] externalTableJoinReq set >> "+externalTableJoinReq);
							}
						}
					}
			}
			if (joinTables != null && joinTables.indexOf(",") >= 0) {
				joinTables.deleteCharAt(joinTables.lastIndexOf(","));
			}

		} catch (Exception e) {
			WFSUtil.printOut(engine, "[searchQueryComplexData]>> exception occured in method ");
			WFSUtil.printErr(engine, "", e);
		} finally {

			if (queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";

				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetVal);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" + cmplxFilterVarList);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());

			} else {
				sRetVal = " ";
			}

		}
		return new Object[] { sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr,
				filterVarList, externalTableJoinReq, aliasOuterStr };
	}

	/**
	 * This method constructs all the needed entities from complex variables. :
	 * Either Tables to be joined/mapped columns/variable value/ variable type
	 * 
	 * @param extTableName
	 * @param tableName
	 * @param tableList
	 * @param tmpVarName
	 * @param tmpVarValue
	 * @param tmpVarType
	 * @param joinTablesBuffer
	 * @param fieldInfo
	 * @param filterCond
	 * @param extTableJoined
	 * @return String[] containing all the above entities
	 */
	public static String[] getSearchCondition(String extTableName, String tableName, ArrayList tableList,
			StringBuffer tmpVarName, StringBuffer tmpVarValue, StringBuffer tmpVarType, StringBuffer joinTablesBuffer, 
			WFFieldInfo fieldInfo, ArrayList filterCond, StringBuffer extTableJoined, String lockHint, XMLParser parser) {

		String columnName = "";

		String str[] = new String[5];
		
		String engine = parser.getValueOf("EngineName");
		if (fieldInfo != null) {

			if (fieldInfo.isComplex() || fieldInfo.isArray()) {

				tableName = fieldInfo.getMappedTable();

				if (tableName != null && !tableName.equals("")) {

						if (!tableList.contains(tableName.toUpperCase())) {
							tableList.add(tableName.toUpperCase());
							joinTablesBuffer.append(" INNER JOIN ");
							joinTablesBuffer.append(tableName + lockHint);
							joinTablesBuffer.append(" ON 1 = 1 ");
							joinTablesBuffer.append(getJoinCondition(fieldInfo, extTableName, extTableJoined, parser));
						}

				}

				LinkedHashMap childInfoMap = (LinkedHashMap) fieldInfo.getChildInfoMap();

				if (childInfoMap != null ){

					WFFieldInfo childInfo = (WFFieldInfo) childInfoMap.get(filterCond.remove(0)); // Remove element at index 0 from the list filterCond

					str = getSearchCondition(extTableName, tableName, tableList,
							tmpVarName, tmpVarValue, tmpVarType,
							joinTablesBuffer, childInfo, filterCond, extTableJoined, lockHint,parser);

				} else {

					tmpVarName.append(tableName + "#" + fieldInfo.getMappedColumn());
					
					tmpVarValue.append((String) filterCond.get(0));
					tmpVarType.append(fieldInfo.getWfType() + "");
				}

			} else {
				
				WFSUtil.printOut(engine, "[getSearchCondition] tableName : " + tableName);
				WFSUtil.printOut(engine, "[getSearchCondition] fieldInfo.getMappedColumn() : " + fieldInfo.getMappedColumn());
				WFSUtil.printOut(engine, "[getSearchCondition] fieldInfo.getName() : " + fieldInfo.getName());
	
				
				if (tableName == null || tableName.equals("")) {
					
					tmpVarName.append(fieldInfo.getMappedColumn() + " as "		    	+ columnName);				
									
				} else { 
					tmpVarName.append(tableName + "#" + fieldInfo.getMappedColumn());
				}

				tmpVarValue.append((String) filterCond.get(0));
				tmpVarType.append(fieldInfo.getWfType() + "");
				str[4] = fieldInfo.getVariableId() + "" + "#"+ fieldInfo.getVarFieldId();
			}
		}

		str[0] = joinTablesBuffer.toString();
		str[1] = tmpVarName.toString();
		str[2] = tmpVarValue.toString();
		str[3] = tmpVarType.toString();
		
		return str;
	}

}
