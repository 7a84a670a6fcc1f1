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

public class WFSearch extends NGOServerInterface {

	/*
	 * Builds the search condition from the "Filter/SearchAttributes" conditions of the input XML.
	 * Returns {queue condition, external condition, combined condition, complex filter variables,
	 * joined external tables, join tables, alias list, filter variables, external join flag, outer alias list}.
	 */
	private Object[] searchQueryComplexData(Connection con, XMLParser parser, String engine, int processdefid, int activityId, int queueId, String inputXML, int dbType, int scenario, String queryFilter, char dataFlag, String advanceSearch) throws JTSException, WFSException
	{
		ArrayList tableList = new ArrayList();
		String extTableName = null;
		StringBuffer extTableJoined = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer aliasStr = new StringBuffer();
		StringBuffer aliasOuterStr = new StringBuffer();
		StringBuffer queryadd = new StringBuffer();
		StringBuffer queryaddQ = new StringBuffer();
		StringBuffer queryaddExt = new StringBuffer();
		StringBuffer joinTables = new StringBuffer();
		StringBuffer joinCondition = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		ArrayList cmplxFilterVarList = new ArrayList();
		String sRetVal = "", uservarname = "", varvalue = "", JoinCond = "", sRetValQ = "", sRetValExt = "";
		int extVar = 0, vartype = 0, noOffields = 0, origOper = 0;
		boolean externalTableJoinReq = false;
		HashMap aliasVarMap = new HashMap();

		WFSUtil.printOut(engine, "[searchQueryComplexData]>> started");

		try
		{
			boolean exttable = false, appendLogicOper = false;
			Element tempElement = null;
			Node tempNode = null;
			String tempValue = null;

			Document doc = WFXMLUtil.createDocument(inputXML);
			Node mainNode = doc.getDocumentElement();
			Node filterNode = WFXMLUtil.getChildNodeByName(mainNode, "Filter");
			Node searchAttributesNode = WFXMLUtil.getChildNodeByName(filterNode, "SearchAttributes");
			if(searchAttributesNode==null)
			{
				return new Object[] {sRetValQ, sRetValExt, sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr, filterVarList, externalTableJoinReq, aliasOuterStr};
			}
			NodeList searchVariableList = WFXMLUtil.getChildListByName(searchAttributesNode, "Condition");

			noOffields = searchVariableList.getLength();

			try {
				extTableName = WFSExtDB.getTableName(engine, processdefid, 1);
			} catch (Exception e) {
			}

			for(int counter=0; counter<searchVariableList.getLength(); counter++) {
				noOffields--;
				boolean bNotEqual = false;
				String oper;

				tempElement = (Element) searchVariableList.item(counter);

				// Get Operator from Code
				oper = tempElement.getAttribute("Operator");

				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException e) {
					// default operator is '=' (code 3) if no
					// operator code is specified.
					oper = " = ";
					origOper = 3;
				}

				tempNode = searchVariableList.item(counter);
				String searchAttribs = WFXMLUtil.getHierarchialValueOf(tempNode);
				String searchValue = null;
				int iPos = searchAttribs.indexOf("=");
				if(iPos > 0) {
					searchValue = searchAttribs.substring(iPos + 1);
					searchAttribs = searchAttribs.substring(0, iPos);
				}
				WFSUtil.printOut(engine, "[searchQueryComplexData] searchAttribs : " + searchAttribs);

				StringTokenizer strTok = new StringTokenizer(searchAttribs, ".");
				ArrayList list = new ArrayList();

				while(strTok.hasMoreTokens())
					list.add(strTok.nextToken().toUpperCase().trim());

				// a condition without a value is used only with operators 9 and 10
				if(searchValue != null || origOper == 9 || origOper == 10)
				{
					list.add(searchValue == null ? "" : searchValue);

					WFSUtil.printOut(engine, "[searchQueryComplexData]>> list of attributes : " + list);


					if(scenario == 2)
					{
						LinkedHashMap attribMap = ((WFVariabledef)(CachedObjectCollection.getReference().getCacheObject(con, engine, processdefid, "com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(0)).getData())).getAttribMap();

						WFFieldInfo wffieldInfo = (WFFieldInfo)attribMap.get((String) list.get(0));

						if(wffieldInfo.getExtObjId() == 1)
						{
							extVar = 1;
						}

						if(!filterVarList.contains(wffieldInfo.getName()))
							filterVarList.add(wffieldInfo.getName());

					// condition for external variable and queue tables
						if(wffieldInfo.getExtObjId() < 2 && !wffieldInfo.isArray() && wffieldInfo.getParentInfo()==null
                            ) 
						{
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> external variables or queue variables searched");

							uservarname = (String) list.get(0);
							varvalue = (String) list.get(1);
							vartype = wffieldInfo.getWfType();
						} else {
							list.remove(0); // removing variable name from list.
							WFSUtil.printOut(engine, "[searchQueryComplexData] extTableName " + extTableName);
						String[] searchParts = getSearchCondition(extTableName, wffieldInfo.getMappedTable(), tableList, new StringBuffer(), new StringBuffer(), new StringBuffer(), joinTables, wffieldInfo, list, extTableJoined, WFSUtil.getTableLockHintStr(dbType), parser);
                            
							uservarname = searchParts[1];
							varvalue = searchParts[2];
							vartype = Integer.parseInt(searchParts[3]);
	
							if(uservarname.indexOf(" as ") >=0){
								cmplxFilterVarList.add(uservarname);
								uservarname = uservarname.substring(uservarname.indexOf(" as ")+3);
							}else{
								String aliasExpr = uservarname.replaceAll("#", ".")+" as "+"Id"+searchParts[4]; 

								WFSUtil.printOut(engine, "[searchQueryComplexData]>> dana else : " +aliasExpr);							
								if(!cmplxFilterVarList.contains(aliasExpr))
									cmplxFilterVarList.add(uservarname.replaceAll("#", ".")+" as "+"Id"+searchParts[4]);	
									uservarname = "Id"+searchParts[4];
													
							}
							
						}
	
	
					} else {
						uservarname = (String) list.get(0);
						if(!uservarname.matches("\\w+"))
						{
							WFSUtil.printOut(engine, "[searchQueryComplexData]>> invalid variable name in condition, condition ignored");
							continue;
						}
						varvalue = (String) list.get(1);
						filterVarList.add(uservarname);
						boolean bFirst = true;
						vartype = 0;

						pstmt = con.prepareStatement("SELECT Param1, Alias, Type1 ,VariableId1  FROM VarAliasTable WHERE QueueId = ? AND  ToReturn = N'Y' ORDER BY ID");
						pstmt.setInt(1, queueId);
						pstmt.execute();
						rs = pstmt.getResultSet();
						if(rs != null)
						{
							String paramName="", aliasName = "";
							int variableId=0;
							while(rs.next())
							{
								paramName = rs.getString("Param1");
								aliasName = rs.getString("Alias");
								if(paramName.equalsIgnoreCase("processinstancename"))
									paramName = "WFINSTRUMENTTABLE.processinstanceid";
								if(uservarname.equalsIgnoreCase(aliasName))
								{
									String vartypeValue = rs.getString("Type1");
									if(vartypeValue != null && !vartypeValue.equals(""))
										vartype = Integer.parseInt(vartypeValue);
								}

								variableId = rs.getInt("VariableId1");

								if(!aliasVarMap.containsKey(aliasName))
									aliasVarMap.put(aliasName, new Object[]{paramName, new Integer(variableId)});
							}
							rs.close();
						}
						rs = null;
						pstmt.close();
						pstmt = null;
					}

					// 'Not Equal' also matches rows where the column is null
					if(origOper == 4)
						bNotEqual = true;

					if(appendLogicOper)
						queryadd.append(" ").append(JoinCond).append(" ");

					if(!appendLogicOper)
						appendLogicOper = true;

					JoinCond = tempElement.getAttribute("JoinCondition").trim().equalsIgnoreCase("OR") ? "OR" : "AND";

					if(vartype == 8) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname, false, dbType);
						String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(), true, dbType);

						queryadd.append(" ").append(bNotEqual ? ("(" + tmpVarName + " is null or ") : "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						queryadd.append(tmpVarValue);
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if(vartype == 15) {
						String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname, false, dbType);
						queryadd.append(" ").append(bNotEqual ? ("(" + tmpVarName + " is null or ") : "").append(tmpVarName);
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim().toUpperCase(), vartype, dbType, true, "WFSearch");
						if(dbType == 3) {
							queryadd.append((origOper == 7 || origOper == 8) ? WFSUtil.convertToPostgresLikeSQLString(varvalue.trim().toUpperCase()).replace('*', '%') : varvalue.trim().toUpperCase());
						} else
							queryadd.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue.trim().toUpperCase()).replace('*', '%') : varvalue.trim().toUpperCase());

						queryadd.append(" ").append(bNotEqual ? ")" : "");
					} else if((origOper != 7 && origOper != 8) || ((origOper == 7 || origOper == 8) && !WFSUtil.replace(varvalue, "*", "").trim().equals(""))) {
						queryadd.append(" ").append(bNotEqual ? ("(" + WFSUtil.TO_SQL(uservarname, vartype, dbType, false, "WFSearch") + " is null or ") : "").append(WFSUtil.TO_SQL(uservarname, vartype, dbType, false, "WFSearch"));
						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim().toUpperCase(), vartype, dbType, true, "WFSearch");
						queryadd.append((origOper == 7 || origOper == 8) ? parser.convertToSQLString(varvalue.trim().toUpperCase(), dbType).replace('*', '%') : varvalue.trim().toUpperCase());
						if(dbType == 2 && (varvalue.indexOf("?") > 0 || varvalue.indexOf("_") > 0) && (origOper == 7 || origOper == 8)) queryadd.append(" ESCAPE '\\' ");
						queryadd.append(" ").append(bNotEqual ? ")" : "");
					}

					// simple search: keep queue and external conditions apart
					if(advanceSearch.equalsIgnoreCase("N"))
					{
						if(extVar == 0)
							queryaddQ.append(queryadd);
						else
							queryaddExt.append(queryadd);
						// clear the query
						queryadd.setLength(0);
						extVar = 0;
					}
				}
			}

			if(scenario != 2)
			{
				String param=null, alias = null;
				int variableId=0;
				Iterator it = aliasVarMap.keySet().iterator();
				while(it.hasNext())
				{
					alias = (String)it.next();
					Object obj = aliasVarMap.get(alias);
					Object[] objArr = (Object[])obj;
					param = (String)objArr[0];
					variableId = ((Integer)objArr[1]).intValue();
					WFSUtil.printOut(engine, "[searchQueryComplexData] aliasName "+alias+" : variableId : "+variableId+" queryFilter : "+queryFilter);
					if((dataFlag == 'Y') || ((queryFilter != null && !queryFilter.equals("")) || filterVarList.contains(alias.toUpperCase())))
					{
						WFSUtil.printOut(engine, "[searchQueryComplexData] appending alias : "+alias);
						aliasStr.append(", ");
						aliasStr.append(param);
						aliasStr.append(" As ");
						aliasStr.append(alias);

						aliasOuterStr.append(", ");
						aliasOuterStr.append(alias);

						if(!externalTableJoinReq && variableId >= 158)
						{
							externalTableJoinReq = true;
							WFSUtil.printOut(engine, "[searchQueryComplexData] externalTableJoinReq set >> "+externalTableJoinReq);
						}
					}
				}
			}

			if(joinTables != null && joinTables.indexOf(",") >= 0)
				joinTables.deleteCharAt(joinTables.lastIndexOf(","));
		} catch(Exception e) {
			WFSUtil.printOut(engine, "[searchQueryComplexData]>> exception occured in method ");
			WFSUtil.printErr(engine, "", e);
		} finally {
			if(advanceSearch.equalsIgnoreCase("N"))
			{
				if(queryaddQ.length() > 0)
				{
					if((queryaddQ.indexOf("AND") != -1) && (queryaddQ.indexOf("AND") < 2))
						queryaddQ = new StringBuffer(queryaddQ.substring(queryaddQ.indexOf("AND") + 3));
					sRetValQ = " and (" + queryaddQ.toString() + ") ";

					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetValQ);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
					
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());
				} else {
					sRetValQ = " ";
				}
                
				if(queryaddExt.length() > 0)
				{
					if((queryaddExt.indexOf("AND") != -1) && (queryaddExt.indexOf("AND") < 2))
						queryaddExt = new StringBuffer(queryaddExt.substring(queryaddExt.indexOf("AND") + 3));
					sRetValExt = " and (" + queryaddExt.toString() + ") ";

					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetValExt);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
					
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... filterVarList" + filterVarList);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join condition" + joinCondition.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... join Tables" + joinTables.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasStr" + aliasStr.toString());
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... externalTableJoinReq" + externalTableJoinReq);
					WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... aliasOuterStr" + aliasOuterStr.toString());
				} else {
					sRetValExt = " ";
				}
			} else if(queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... search Condition" + sRetVal);
				WFSUtil.printOut(engine, "[WFSearch] searchQueryComplexData().... cmplxFilterVarList" +cmplxFilterVarList);
				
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

		return new Object[] {sRetValQ, sRetValExt, sRetVal, cmplxFilterVarList, extTableJoined, joinTables, aliasStr, filterVarList, externalTableJoinReq, aliasOuterStr};
	}
}
