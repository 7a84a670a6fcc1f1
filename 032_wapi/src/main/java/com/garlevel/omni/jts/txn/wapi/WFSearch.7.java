package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WFSearch extends NGOServerInterface {

	private Object[] searchQueryData(Connection con, XMLParser parser,
			int dbType, int scenario) throws JTSException, WFSException {
		StringBuffer queryadd = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		String JoinCond = "";
		String sRetVal = null;
		int vartype = 0;
		int noOffields = 0;
		int origOper = 0;
		String engineName = "";
		engineName = parser.getValueOf("EngineName");

		try {
			boolean exttable = false;
			String sTagToParse = "";
			sTagToParse = "QueryInfo";

			noOffields = parser.getNoOfFields(sTagToParse);
			int startindex = 0;
			int endindex = 0;
			while (noOffields > 0) {
				boolean bNotEqual = false;
				noOffields--;
				startindex = parser.getStartIndex(sTagToParse, endindex, 0);
				endindex = parser.getEndIndex(sTagToParse, startindex, 0);
				String varvalue = parser.getValueOf("VarValue", startindex,
						endindex);

				int Id = 0;
				String uservarname = parser.getValueOf("VarName", startindex,
						endindex);

				if (!filterVarList.contains(uservarname.toUpperCase()))
				{
					filterVarList.add(uservarname.toUpperCase());
				}
				uservarname = uservarname.replace('.', '#');

				String oper = parser.getValueOf("Operator", startindex,
						endindex);
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException ex) {
					oper = " = ";
					origOper = 3;
				}
				JoinCond = parser.getValueOf("JoinCondition", startindex,
						endindex);
				try {
					vartype = Integer.parseInt(parser.getValueOf("VarType",
							startindex, endindex));
				} catch (NumberFormatException ex) {
					vartype = 10;
				}
				WFSUtil.printOut(engineName, uservarname + ">>" + vartype
						+ ">>" + varvalue);
				if (origOper == 4) {
					bNotEqual = true;
				}
				if (vartype == 8) {
					String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname,
							false, dbType);
					String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(),
							true, dbType);

					queryadd.append(" ")
							.append(bNotEqual ? "(" + tmpVarName + " is null or "
									: "").append(tmpVarName);
					queryadd.append(" ").append(oper).append(" ");
					queryadd.append(tmpVarValue);
					queryadd.append(" ").append(bNotEqual ? ")" : "");

					queryadd.append(" ").append(noOffields >= 1 ? JoinCond : "")
							.append(" ");
				} else {
					if ((origOper != 7 && origOper != 8)
							|| (origOper == 7 || origOper == 8)
							&& !WFSUtil.replace(varvalue, "*", "").trim().equals("")) {
						queryadd
								.append(" ")
								.append(
										bNotEqual ? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType, false,
														"WFSearch")
												+ " is null or " : "")
								.append(
										WFSUtil.TO_SQL(uservarname, vartype,
												dbType, false, "WFSearch"));

						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						if (dbType == 3) {
							queryadd
									.append(origOper != 7
											&& origOper != 8 ? varvalue
											.trim().toUpperCase()
											: WFSUtil
													.convertToPostgresLikeSQLString(
															varvalue.trim()
																	.toUpperCase())
													.replace('*', '%'));
						} else {
							queryadd
									.append(origOper != 7
											&& origOper != 8 ? varvalue
											.trim().toUpperCase()
											: parser.convertToSQLString(
													varvalue.trim()
															.toUpperCase(),
													dbType).replace('*', '%'));
							if ( (dbType == 2) && ((varvalue.indexOf("?") > 0) || (varvalue.indexOf("_") > 0)) && (origOper == 7 || origOper == 8))
								queryadd.append(" ESCAPE " + "\'\\\' ");
						}
						queryadd.append(" ").append(bNotEqual ? ")" : "");
						queryadd.append(" ").append(
								noOffields >= 1 ? JoinCond : "").append(" ");
					}
				}
			}
			WFSUtil.printOut(engineName, "queryAdd" + queryadd);

		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
		} finally {
			if (queryadd.length() > 0) {
				sRetVal = " and (" + queryadd.toString() + ") ";
				WFSUtil.printOut(engineName, "[WFSearch] searchQueryData() >>"
						+ sRetVal);
				WFSUtil.printOut(engineName, "[WFSearch] searchQueryData() >>"
						+ filterVarList);
			} else
				sRetVal = " ";
		}
		return new Object[] { sRetVal, filterVarList };

	} 

	private Object[] searchQueryData(Connection con, XMLParser parser,
			int dbType, int scenario, String engine, int processdefid,
			int activityId) throws JTSException, WFSException {
		StringBuffer queryadd = new StringBuffer();
		StringBuffer queryaddQ = new StringBuffer();
		StringBuffer queryaddExt = new StringBuffer();
		ArrayList filterVarList = new ArrayList();
		String JoinCond = "";
		int isExtVar = 0;
		String sRetValQ = null;
		String sRetValExt = null;
		int vartype = 0;
		int noOffields = 0;
		int origOper = 0;
		String engineName = "";
		engineName = parser.getValueOf("EngineName");

		try {

			CachedObjectCollection cacheObjColl = CachedObjectCollection
					.getReference();
			LinkedHashMap attribMap = ((WFVariabledef) cacheObjColl.getCacheObject(con, engine, processdefid,
					"com.garlevel.omni.jts.cache.WFVariableCache", String.valueOf(activityId)).getData())
					.getAttribMap();
			boolean exttable = false;
			String sTagToParse = "";
			WFFieldInfo varFieldInfo;
			sTagToParse = "QueryInfo";

			noOffields = parser.getNoOfFields(sTagToParse);
			int startindex = 0;
			int endindex = 0;
			while (noOffields > 0) {
				boolean bNotEqual = false;
				noOffields--;
				startindex = parser.getStartIndex(sTagToParse, endindex, 0);
				endindex = parser.getEndIndex(sTagToParse, startindex, 0);
				String varvalue = parser.getValueOf("VarValue", startindex,
						endindex);

				int Id = 0;
				String uservarname = parser.getValueOf("VarName", startindex,
						endindex);
				varFieldInfo = (WFFieldInfo) attribMap.get(uservarname
						.toUpperCase());
				if (varFieldInfo.getExtObjId() >= 1)
					isExtVar = 1;

				if (!filterVarList.contains(uservarname.toUpperCase()))
				{
					filterVarList.add(uservarname.toUpperCase());
				}
				uservarname = uservarname.replace('.', '#');
				
				String oper = parser.getValueOf("Operator", startindex,
						endindex);
				try {
					origOper = Integer.parseInt(oper);
					oper = WFSUtil.getOperator(origOper);
				} catch (NumberFormatException ex) {
					oper = " = ";
					origOper = 3;
				}
				JoinCond = parser.getValueOf("JoinCondition", startindex,
						endindex);
				try {
					vartype = Integer.parseInt(parser.getValueOf("VarType",
							startindex, endindex));
				} catch (NumberFormatException ex) {
					vartype = 10;
				}
				WFSUtil.printOut(engineName, uservarname + ">>" + vartype
						+ ">>" + varvalue);
				if (origOper == 4) {
					bNotEqual = true;
				}
				if (vartype == 8) {
					String tmpVarName = WFSUtil.TO_SHORT_DATE(uservarname,
							false, dbType);
					String tmpVarValue = WFSUtil.TO_SHORT_DATE(varvalue.trim(),
							true, dbType);

					queryadd.append(" ")
							.append(bNotEqual ? "(" + tmpVarName + " is null or "
									: "").append(tmpVarName);
					queryadd.append(" ").append(oper).append(" ");
					queryadd.append(tmpVarValue);
					queryadd.append(" ").append(bNotEqual ? ")" : "");

					queryadd.append(" ").append(noOffields >= 1 ? JoinCond : "")
							.append(" ");
				} else {
					if ((origOper != 7 && origOper != 8)
							|| (origOper == 7 || origOper == 8)
							&& !WFSUtil.replace(varvalue, "*", "").trim().equals("")) {
						queryadd
								.append(" ")
								.append(
										bNotEqual ? "("
												+ WFSUtil.TO_SQL(uservarname,
														vartype, dbType, false,
														"WFSearch")
												+ " is null or " : "")
								.append(
										WFSUtil.TO_SQL(uservarname, vartype,
												dbType, false, "WFSearch"));

						queryadd.append(" ").append(oper).append(" ");
						varvalue = WFSUtil.TO_SQL(varvalue.trim()
								.toUpperCase(), vartype, dbType, true,
								"WFSearch");
						queryadd
								.append(origOper != 7
										&& origOper != 8 ? varvalue
										.trim().toUpperCase()
										: parser.convertToSQLString(
												varvalue.trim().toUpperCase(),
												dbType).replace('*', '%'));
						if ((dbType == 2)
								&& ((varvalue.indexOf("?") > 0) || (varvalue
										.indexOf("_") > 0))
								&& (origOper == 7 || origOper == 8))
							queryadd.append(" ESCAPE " + "\'\\\' ");
						queryadd.append(" ").append(bNotEqual ? ")" : "");
						queryadd.append(" ").append(
								noOffields >= 1 ? JoinCond : "").append(" ");
					}
				}
				if (isExtVar == 0)
					queryaddQ = queryaddQ.append(queryadd);
				else
					queryaddExt = queryaddExt.append(queryadd);
				isExtVar = 0;
			}
			WFSUtil.printOut(engineName, "queryAddQ: " + queryaddQ);
			WFSUtil.printOut(engineName, "queryAddExt: " + queryaddExt);

		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
		} finally {
			if (queryaddQ.length() > 0) {
				sRetValQ = " and (" + queryaddQ.toString() + ") ";
				WFSUtil
						.printOut(engineName,
								"[WFSearch] searchQueryData() sRetValQ  >>"
										+ sRetValQ);
				WFSUtil.printOut(engineName,
						"[WFSearch] searchQueryData() filterVarList >>"
								+ filterVarList);
			} else
				sRetValQ = " ";

			if (queryaddExt.length() > 0) {
				sRetValExt = " and (" + queryaddExt.toString() + ") ";
				WFSUtil
						.printOut(engineName,
								"[WFSearch] searchQueryData() sRetValExt  >>"
										+ sRetValExt);
				WFSUtil.printOut(engineName,
						"[WFSearch] searchQueryData() filterVarList >>"
								+ filterVarList);
			} else
				sRetValExt = " ";
		}
		return new Object[] { sRetValQ, sRetValExt, filterVarList };

	} // end searchQueryData()

}
