package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WFSearch extends NGOServerInterface {

	// Builds the process search query over QueueHistoryTable and WFInstrumentTable, moves the rows into the
	// temporary search table, optionally counts the matches and returns the final select with the count.
	private StringBuffer [] getSearchOnProcessStr (Connection tarConn, Connection con, WFParticipant user, String condStr, String extTableJoined,
				String joinCond, String joinTable, 
				ArrayList cmplxFilterList, String filterString, String queryFilter, String orderByConStr, 
				String orderByStr, String fetchPrefix, String fetchSuffix, int maxProcessDefId, ArrayList processDefIds, int activityId, String SourceCabinetName, 
				String engineName, int dbType, String tempSearchTableName, ArrayList filterVarList, boolean setOracleOptimization, int queryTimeout,
				XMLParser parser, boolean totalRowCount) throws SQLException, JTSException {
		
		boolean debug		= true;
		String oracleOptimizeSuffix = null;
		
		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() condStr (search condition)>> " + condStr);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joincond(external table) >> " + joinCond);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableJoined (join condition complex tables)>> " + extTableJoined);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() jointable (complex tables)>> " + joinTable);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() cmplxFilterList >> " + cmplxFilterList);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterString >> " + filterString);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() orderByConStr >> " + orderByConStr);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() orderByStr >> " + orderByStr);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() fetchPrefix >> " + fetchPrefix);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() maxProcessDefId >> " + maxProcessDefId);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() activityId >> " + activityId);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() engineName >> " + engineName);
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterVarList >> " + filterVarList);
		}
		
		joinTable = WFSUtil.replaceIgnoreCase(joinTable, "WFInstrumentTable.",
		"SearchTable.");
		
		String uscope = user.getscope();
		boolean isAdmin = false; 
		if(uscope.equalsIgnoreCase("ADMIN"))
			isAdmin=true;
		
		StringBuffer queryStrBuff	= null;
		StringBuffer[] ret = new StringBuffer[2];
		Statement				stmt	= tarConn.createStatement();
		PreparedStatement		pstmt = null;
		CallableStatement		cstmt = null;
		ResultSet				rs	= null;
		String					defaultIntroductionActivityId = null;
		StringBuffer	filterColumnStr				= null;
		StringBuffer	filterColumnStr1			= null;
		StringBuffer	resultColumnStr				= new StringBuffer(100);
		StringBuffer	resultColumnStr1			= new StringBuffer(100);
		StringBuffer	joinCondition				= new StringBuffer(100);
		StringBuffer	finalColumnStr				= new StringBuffer(100);
		Map.Entry		entry						= null;
		String			userDefName					= null;
		String			sysDefName					= null;
		String			filterVar					= null;
		StringBuffer	procCondition				= new StringBuffer(20);

		boolean filterExtTableJoinFlag	= false;
		boolean resultExtTableJoinFlag	= false;
		boolean fExtTableJoinFlag		= false;
		String  lockHint = WFSUtil.getTableLockHintStr(dbType);
		String  queryLockHint = WFSUtil.getQueryLockHintStr(dbType);
		String extTableName	= null;
		WFFieldInfo	fieldInfo		= null;
		WMAttribute attrib			= null;
		String	tempTableName		= null;
		String	searchFilter		= null;
		StringBuffer	cmplxColumnStr				= new StringBuffer(100);
		boolean cmplxTabJoinFlag = false;
		boolean extTabExist_History = false;
		StringBuffer queryStr = new StringBuffer("");
		StringBuffer queryCountStrBuff = new StringBuffer(1000);
		long WICount=0;
		
		try {
			  if(processDefIds != null && processDefIds.size() > 0){
					 int cnt = 0;
					 
				     if (processDefIds.size() == 1) { 
					     procCondition.append(" = ");
				     } else { 
					     procCondition.append(" in (");
				     }
				    Iterator itr = processDefIds.iterator();
				    while(itr.hasNext()){
					     if(cnt > 0){
					   		 procCondition.append(", ");
							}
						procCondition.append(itr.next().toString());
						cnt ++;
					 }
				    if (processDefIds.size() > 1) {
					     procCondition.append(" ) ");
				    }
			  }else { 
				     procCondition.append(" = ");
				     procCondition.append(maxProcessDefId);
			 }

		 if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() procCondition >> " + procCondition);
		 }
		 int searchActivityID = WFSUtil.getSearchActivityForUser(con,maxProcessDefId,user.getid(),dbType,isAdmin);
		 //Get the system defined name for the user defined name from Database table VarMappingTable
		 HashMap criteriaAttribMap = null;
		 HashMap resultAttribMap = null;
		 pstmt = con.prepareStatement(" Select FieldName, Scope, SystemDefinedName, VariableType, ExtObjID from " +
				 							"WFSearchVariableTable left outer join VarMappingTable on " + 
											WFSUtil.TO_STRING("WFSearchVariableTable.FieldName",false,dbType,"WFSearch") + " = "+
				 							WFSUtil.TO_STRING("VarMappingTable.UserDefinedName",false,dbType,"WFSearch") +
				 							" where WFSearchVariableTable.ProcessDefID = ? and " +
											"WFSearchVariableTable.activityID = ? " +
											"and (VarMappingTable.ProcessDefID is null " +
											"or VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID) " +
											"order by Scope asc, OrderId asc ");
		 pstmt.setInt(1, maxProcessDefId);
		 pstmt.setInt(2, searchActivityID);
		 pstmt.execute();
		 rs = pstmt.getResultSet();

		 //Fetch Ext table Names 
		 try {
			 extTableName = WFSExtDB.getTableName(SourceCabinetName, maxProcessDefId, 1);				
		 } catch (Exception e) {}
		
		 if(rs != null) {
			 criteriaAttribMap = new HashMap();
			 resultAttribMap = new HashMap();
			 while(rs.next()) {
				 
				String fieldName = rs.getString("FieldName"); 
				int	scope		  = rs.getString("Scope").charAt(0); 
				if (scope == 'F') {
					searchFilter		= WFSUtil.replaceFilterTemplate(con, fieldName, user); 
					searchFilter		= WFSUtil.getFunctionFilter(con, searchFilter, dbType);
					fExtTableJoinFlag	= true;
					if (debug) {
						WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() searchFilter >> " + searchFilter);
					}
				} else {
					sysDefName	= rs.getString("SystemDefinedName"); 
					int	varType	= rs.getInt("VariableType"); 
					int	extObj	= rs.getInt("ExtObjID");			

					if(scope == 'C') {
						criteriaAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
						if (extObj == 1) {
							finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ").append(fieldName.replace('.','#'));
						}
					} else {
						resultAttribMap.put(fieldName.toUpperCase(), new WMAttribute(sysDefName, extObj, varType, 'Q'));
						if (extObj == 1) {
							if (!criteriaAttribMap.containsKey(fieldName.toUpperCase())) {
								finalColumnStr.append(", ").append(extTableName + "." + sysDefName).append(" as ").append(fieldName.replace('.','#'));	
							}
						}
					}
				}
			}
			rs.close();
			rs = null;
		}
		if(pstmt != null) {
			pstmt.close();
			pstmt = null;
		}
		WFSUtil.printOut(engineName,"criteria map"+criteriaAttribMap);
		WFSUtil.printOut(engineName,"result map"+resultAttribMap);
		filterColumnStr		= new StringBuffer(100);
		filterColumnStr1		= new StringBuffer(100);
		if(fExtTableJoinFlag || (queryFilter != null && queryFilter.trim().length() > 0)) {
			filterExtTableJoinFlag	= true;
			fExtTableJoinFlag		= true;
			for(Iterator itr = criteriaAttribMap.entrySet().iterator(); itr.hasNext();) {
				entry		= (Map.Entry)itr.next();
				userDefName	= (String)entry.getKey();
				attrib		= (WMAttribute)entry.getValue();
				sysDefName	= attrib.name;
					sysDefName	= ((attrib.extObj == 1) ? extTableName + "." :
						"") + attrib.name;

				if(attrib != null) {
					WFSUtil.printOut(engineName,"attrib.extObj=>"+attrib.extObj);
					if (attrib.extObj <= 1) {
						filterColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
						filterColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
					}
				}
			}
		}

		for(Iterator itr = filterVarList.iterator(); itr.hasNext();) {
			filterVar	= (String)itr.next();
			//Look up the filter variable among the search criteria
			WFSUtil.printOut(engineName,"filter var was"+filterVar);
			attrib		= (WMAttribute)criteriaAttribMap.get(filterVar.toUpperCase());
			WFSUtil.printOut(engineName,"attrib"+attrib);
			if(attrib == null) {
				throw new JTSException(830, WFSErrorMsg.getMessage(830));
			}else{
			if (attrib.extObj > 1) {
			cmplxTabJoinFlag = true;
			}
			else if (!fExtTableJoinFlag) {
					filterColumnStr.append(", ");
					filterColumnStr.append(((attrib.extObj == 1) ?
					extTableName + "." : "") + attrib.name);
				filterColumnStr.append(" as ").append(filterVar.replace('.','#'));

				filterColumnStr1.append(", ");
				if (attrib.extObj == 1)
					filterColumnStr1.append(((attrib.extObj == 1) ?
						extTableName + "." : "") + filterVar.replace('.','#'));
				else
					filterColumnStr1.append(((attrib.extObj == 1) ?
						extTableName + "." : "") + attrib.name);
				filterColumnStr1.append(" as ").append(filterVar.replace('.','#'));
			}
			if(attrib.extObj == 1) {
				filterExtTableJoinFlag = true;
			}}
		}

		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() filterColumnStr >> " + filterColumnStr.toString());
		}

		for(Iterator itr = resultAttribMap.entrySet().iterator(); itr.hasNext();) {
			entry		= (Map.Entry)itr.next();
			userDefName	= (String)entry.getKey();
			attrib		= (WMAttribute)entry.getValue();
			sysDefName	= attrib.name;
			if(attrib.scope =='M' || attrib.scope == 'S' || sysDefName.toUpperCase().startsWith("VAR_REC_") || sysDefName.equalsIgnoreCase("STATUS") || sysDefName.equalsIgnoreCase("SAVESTAGE")){
				continue;
			}
			resultColumnStr.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
			if(attrib.extObj == 1) {
				resultColumnStr1.append(", ").append(userDefName.replace('.','#'));
			}else{
				resultColumnStr1.append(", ").append(sysDefName).append(" as ").append(userDefName.replace('.','#'));
			}

			if(!criteriaAttribMap.containsKey(attrib)) {
				if (attrib.extObj == 1) {
					if(attrib.extObj != 0) {
						resultExtTableJoinFlag = true;
					}
				}			
			}

			if (debug) {
				WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr()  KEY >> " + entry.getKey() + " attrib.name >> " +
					attrib.name + " attrib.extObj >> " + attrib.extObj + " attrib.scope >> " +
					attrib.scope + " attrib.type >> " + attrib.type + " attrib.value >> " +
					attrib.value + " attrib.userDefName >> " + userDefName);
			}
		}

		if (debug) {
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr1 >> " + resultColumnStr1.toString());
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() finalColumnStr >> " + finalColumnStr.toString());				
			WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() resultColumnStr >> " + resultColumnStr.toString());			
		}

		if (cmplxTabJoinFlag )
		{
			for(Iterator itr2 = cmplxFilterList.iterator(); itr2.hasNext();) 
			{
				filterVar	= (String)itr2.next();
				if (filterVar != null && !filterVar.equals("")) {
					cmplxColumnStr.append(",");
					cmplxColumnStr.append(filterVar);
				}
			}
		}

		if( filterExtTableJoinFlag || resultExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0)) {
			try {
				extTableName = WFSExtDB.getTableName(engineName, maxProcessDefId, 1);				
			} catch (Exception e) {}
			if(	debug ) {
				WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() extTableName >> " + extTableName);
			}
			if (dbType == 1 || (dbType == 2 && extTableName!= null && extTableName.length()<23)) {
				try {
					stmt = tarConn.createStatement();
			   		queryStr.append("SELECT ").append(WFSUtil.getFetchPrefixStr(
			   								dbType, 1)).append(" ITEMINDEX FROM ").append(extTableName);
					queryStr.append("_HISTORY ").append(WFSUtil.getFetchSuffixStr( 
			   							dbType, 1, " Where "));

					if (debug) {
				   		WFSUtil.printOut(engineName, "[WMSearch] my query >> " + queryStr.toString());
					}
					rs = stmt.executeQuery(queryStr.toString());
					//If the History table exists then set flag to true
					if (rs != null && rs.next())
					{
						extTabExist_History = true;
						rs.close();
					}
					stmt.close();
					}
				catch (SQLException sqle) {
					int eCode = sqle.getErrorCode();
					if (eCode != 208 && eCode != 942) {
					WFSUtil.printErr(engineName, "", sqle);
					}
				}
			}
			if (extTableName != null && !extTableName.equals("")) {
				pstmt = con.prepareStatement("Select REC1, REC2, REC3, REC4, REC5 "+
						"From RecordMappingTable "+lockHint+" Where processDefId = ?");
				pstmt.setInt(1, maxProcessDefId);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs.next()) {
					String tempFieldVal;
					for (int i = 1; i <= 5; i++) {
				   		tempFieldVal = rs.getString("REC" + i);
						if (rs.wasNull() ||  tempFieldVal.trim().length() <= 0) {
				   			continue;
						}
				   		joinCondition.append(" AND Var_Rec_" + i + " = ");
				   		joinCondition.append(extTableName);
				   		joinCondition.append(".");
				   		joinCondition.append(tempFieldVal);
					}
				}
			}
			if (joinCond != null && joinCond.trim().length() > 0) {
				joinCondition.append(joinCond);
			}
			if (debug) {
				WFSUtil.printOut(engineName, "[WMSearch] getSearchOnProcessStr() joinCondition >> " + joinCondition);
			}
		}

		cstmt = tarConn.prepareCall("{call WFSearchMove(?)}");
		if(queryTimeout<=0){
			cstmt.setQueryTimeout(60);
		}else{
			cstmt.setQueryTimeout(queryTimeout);
		}
		
		if(setOracleOptimization){
			oracleOptimizeSuffix = WFSUtil.replace(fetchSuffix,"ROWNUM","ROWNUM1");					
		}else{
			oracleOptimizeSuffix = fetchSuffix;	
		}
		
		for(int i=0; i<2; i++) {
			queryStrBuff	= new StringBuffer(1000);

			tempTableName = "";
			switch(i) {
			case 0:
				tempTableName = "QueueHistoryTable";
				break;
			case 1:
				tempTableName = "WFInstrumentTable";
			}
			
			if (dbType == 3) {
				queryStrBuff.append("Insert Into ");
				queryStrBuff.append(tempSearchTableName);
			}
			queryStrBuff.append(" Select");
			if (joinTable != null &&!joinTable.equals("")) {
queryStrBuff.append(" DISTINCT");
			}
			queryStrBuff.append(" processInstanceId, queueName, processName,");
			queryStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag,");
			queryStrBuff.append(" assignedUser, entryDateTime, validTill, workitemId,");
			queryStrBuff.append(" priorityLevel, parentWorkitemId,");
			queryStrBuff.append(" processDefId, activityId, instrumentStatus,");
			queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
			queryStrBuff.append(" createdDateTime, lockedTime,");
			queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
			queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
			queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
			queryStrBuff.append(" expectedProcessDelayTime,");
			queryStrBuff.append(" expectedWorkitemDelayTime,");
			queryStrBuff.append(" processedBy, q_userId, workitemState,");
			queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
			queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
			queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
			queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
			queryStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14,");
			queryStrBuff.append( "VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
			queryStrBuff.append(" VAR_REC_5");
			queryStrBuff.append(" From ( Select ");
			queryStrBuff.append(fetchPrefix);
			queryStrBuff.append(" SearchTable.* ");

            if (setOracleOptimization) {
            	queryStrBuff.append(" , row_number() over (" + orderByStr + ") as ROWNUM1 ");
            }

			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" From ( Select SearchTable.* ");
				queryStrBuff.append(filterColumnStr1);
				queryStrBuff.append(cmplxColumnStr);
				
			}

			queryStrBuff.append(" From (Select processInstanceId, queueName, processName,");
			queryStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, ");
			queryStrBuff.append("workitemId, priorityLevel, ");
			queryStrBuff.append ( "parentWorkitemId," );
			queryStrBuff.append("processDefId, activityId, instrumentStatus,");
			queryStrBuff.append(" lockStatus, lockedByName, createdByName,");
			queryStrBuff.append(" createdDateTime, lockedTime,");
			queryStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
			queryStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
			queryStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" expectedProcessDelay AS ");
			}
			queryStrBuff.append(" expectedProcessDelayTime,");
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" expectedWorkitemDelay AS ");
			}

			queryStrBuff.append(" expectedWorkitemDelayTime,");
			queryStrBuff.append(" processedBy, q_userId, workitemState,");
			queryStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
			queryStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
			queryStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
			queryStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
			queryStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15,");
			queryStrBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
			queryStrBuff.append(" VAR_REC_5");
			
			if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(filterColumnStr1);
				queryStrBuff.append(cmplxColumnStr);
			}
			
			queryStrBuff.append(" FROM ");
			queryStrBuff.append(tempTableName);
			queryStrBuff.append(lockHint);

			
			if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" WHERE ");
				queryStrBuff.append(" WFInstrumentTable.processDefId").append(procCondition);
				queryStrBuff.append(" AND WFInstrumentTable.processInstanceState IN (4,5,6)");
				queryStrBuff.append(") SearchTable");
			}

			if( (extTableName != null && !extTableName.equals(""))
			&& (filterExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0) || extTableJoined.equals("Y"))) 
			{
				queryStrBuff.append(" INNER JOIN (Select ItemIndex, ItemType");
				queryStrBuff.append(finalColumnStr);
				queryStrBuff.append(" From ");
				queryStrBuff.append(extTabExist_History?extTableName.trim()+"_History":extTableName);
		  		queryStrBuff.append(lockHint);
				queryStrBuff.append(")");
				queryStrBuff.append(extTableName);
				queryStrBuff.append(" ON 1 = 1 ");
				queryStrBuff.append(joinCondition);
			}
			
			if (joinTable != null && !joinTable.equals("")) {
				WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables"+">>"+joinTable+">>");
		   		queryStrBuff.append(joinTable);
			}

			if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
				queryStrBuff.append(" Where processDefId ").append(procCondition);
			}
		
			queryStrBuff.append(") SearchTable");
			queryStrBuff.append(" Where ( 1 = 1 ");
			queryStrBuff.append(condStr);
			queryStrBuff.append(" )");
	
			if(filterString != null && !filterString.trim().equals("")) {
				queryStrBuff.append(" AND (").append(filterString).append(" ) ");
			}
			if(searchFilter != null && !searchFilter.trim().equals("")) {
				queryStrBuff.append(" AND (").append(searchFilter).append(" ) ");
			}

			if(queryFilter != null && !queryFilter.trim().equals("")) {
				queryStrBuff.append(" AND (").append(queryFilter).append(" ) ");
			}

			queryStrBuff.append(orderByConStr);
			if(!setOracleOptimization){
				queryStrBuff.append(orderByStr);
			}
			queryStrBuff.append(") ProcessSearchTable ");
			queryStrBuff.append(oracleOptimizeSuffix);
		  queryStrBuff.append(queryLockHint);
		  
		  if(totalRowCount){
		  	queryCountStrBuff.append("SELECT COUNT(1) as COUNT_1 FROM (");
		  	queryCountStrBuff.append(" Select");
				queryCountStrBuff.append(" SearchTable.* ");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
						queryCountStrBuff.append(" From ( Select SearchTable.* ");
					}

				queryCountStrBuff.append(" From (Select processInstanceId, queueName, processName,");
				queryCountStrBuff.append(" processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, ");
				queryCountStrBuff.append("workitemId, priorityLevel, ");
				queryCountStrBuff.append ( "parentWorkitemId," );
				queryCountStrBuff.append("processDefId, activityId, instrumentStatus,");
				queryCountStrBuff.append(" lockStatus, lockedByName, createdByName,");
				queryCountStrBuff.append(" createdDateTime, lockedTime,");
				queryCountStrBuff.append(" introductionDateTime, introducedBy, assignmentType,");
				queryCountStrBuff.append(" processInstanceState, queueType, status, q_queueId,");
				queryCountStrBuff.append(" NULL as turnAroundTime, referredBy, referredTo,");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" expectedProcessDelay AS ");
				}
				queryCountStrBuff.append(" expectedProcessDelayTime,");
				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" expectedWorkitemDelay AS ");
				}

				queryCountStrBuff.append(" expectedWorkitemDelayTime,");
				queryCountStrBuff.append(" processedBy, q_userId, workitemState,");
				queryCountStrBuff.append(" VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6,");
				queryCountStrBuff.append(" VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2,");
				queryCountStrBuff.append(" VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6,");
				queryCountStrBuff.append(" VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6,");
				queryCountStrBuff.append(" VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15,");
				queryCountStrBuff.append("VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4,");
				queryCountStrBuff.append(" VAR_REC_5");
				
				if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(filterColumnStr1);
					queryCountStrBuff.append(cmplxColumnStr);
				}			
				
				queryCountStrBuff.append(" FROM ");
				queryCountStrBuff.append(tempTableName);
				queryCountStrBuff.append(lockHint);

				if (tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" WHERE ");
					queryCountStrBuff.append(" WFInstrumentTable.processDefId").append(procCondition);
					queryCountStrBuff.append(" AND WFInstrumentTable.processInstanceState IN (4,5,6)");
					queryCountStrBuff.append(") SearchTable");
				}				
				if( (extTableName != null && !extTableName.equals(""))
					&& (filterExtTableJoinFlag || (filterString != null && filterString.trim().length() > 0) || extTableJoined.equals("Y"))) 
					{
					queryCountStrBuff.append(" INNER JOIN (Select ItemIndex, ItemType");
					queryCountStrBuff.append(finalColumnStr);
					queryCountStrBuff.append(" From ");
					queryCountStrBuff.append(extTabExist_History?extTableName.trim()+"_History":extTableName);
					queryCountStrBuff.append(lockHint);
					queryCountStrBuff.append(")");
					queryCountStrBuff.append(extTableName);
					queryCountStrBuff.append(" ON 1 = 1 ");
					queryCountStrBuff.append(joinCondition);
				}		

				if (joinTable != null && !joinTable.equals("")) {
					WFSUtil.printOut(engineName,"[getSearchOnProcessStr]appending complex tables"+">>"+joinTable+">>");
			   		queryCountStrBuff.append(joinTable);
				}

				if (!tempTableName.equalsIgnoreCase("WFInstrumentTable")) {
					queryCountStrBuff.append(" Where processDefId ").append(procCondition);
				}
		
				queryCountStrBuff.append(") SearchTable");
				queryCountStrBuff.append(" Where ( 1 = 1 ");
				queryCountStrBuff.append(condStr);
				queryCountStrBuff.append(" )");	

				if(filterString != null && !filterString.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(filterString).append(" ) ");
				}				
				if(searchFilter != null && !searchFilter.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(searchFilter).append(" ) ");
				}

				if(queryFilter != null && !queryFilter.trim().equals("")) {
					queryCountStrBuff.append(" AND (").append(queryFilter).append(" ) ");
				}
				
				queryCountStrBuff.append(") ProcessSearchTable ");
				queryCountStrBuff.append(oracleOptimizeSuffix);
				queryCountStrBuff.append(queryLockHint);				
				queryCountStrBuff.append(queryLockHint);	
				 
			       WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Intermmediate Query For " + tempTableName + " COUNT>>\n " + queryCountStrBuff + "\n");
			        stmt = con.createStatement();
			        ResultSet rs_count =stmt.executeQuery(queryCountStrBuff.toString());
			        rs_count.next();
			        WICount += rs_count.getLong(1);
			       WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() :: " + tempTableName + " TOTALCOUNT>>\n " + WICount + "\n");				
			       queryCountStrBuff.delete(0, queryCountStrBuff.length() );  
		  }

			// Execute the Insert statement
			if (debug) {
				WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Intermmediate Query For " + tempTableName + ">>\n " + queryStrBuff + "\n");
			}
			if (dbType == 3) {
				stmt.execute(queryStrBuff.toString());
			}
			else {
				cstmt.setString(1, queryStrBuff.toString());
				
				try{
					cstmt.execute();
				} catch(SQLException sqle){
					//Duplicate key errors (2627) on dbType 1 are ignored
					if(dbType == 1 && sqle.getErrorCode() == 2627)
						continue;
					WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Query : " + queryStrBuff.toString());
					throw sqle;
				}
			}
		}
		// Select from TempSearchTable
		queryStrBuff = new StringBuffer(1000);
		queryStrBuff.append("Select * From ( Select ");
		queryStrBuff.append(fetchPrefix);
		queryStrBuff.append(tempSearchTableName);
		queryStrBuff.append(".processInstanceId, queueName, processName, processVersion, activityName, stateName, checkListCompleteFlag, assignedUser, entryDateTime, validTill, workitemId, priorityLevel, parentWorkitemId, processDefId, activityId, instrumentStatus, lockStatus, lockedByName, createdByName, createdDateTime, lockedTime, introductionDateTime, introducedBy, assignmentType, processInstanceState, queueType, status, q_queueId, NULL as turnAroundTime, referredBy, referredTo, expectedProcessDelayTime, expectedWorkitemDelayTime, processedBy, q_userId, workitemState, VAR_REC_1, VAR_REC_2 ");
		queryStrBuff.append(resultColumnStr1);
		queryStrBuff.append(" From ");
		queryStrBuff.append(tempSearchTableName);
		queryStrBuff.append(lockHint);
		if(	(extTableName != null && !extTableName.equals(""))
				&& ( resultExtTableJoinFlag || ( filterString != null && filterString.trim().length() > 0 ))) {
	   		queryStrBuff.append(" INNER JOIN ( Select ItemIndex, ItemType ");
	  		queryStrBuff.append(finalColumnStr);
	 		queryStrBuff.append(" From ");
			queryStrBuff.append(extTableName);
			queryStrBuff.append(lockHint);
			queryStrBuff.append(" ) ");
			queryStrBuff.append(extTableName);
	  		queryStrBuff.append(" ON 1 = 1 ");
			queryStrBuff.append(joinCondition);
		} 		
		queryStrBuff.append(orderByStr);
		queryStrBuff.append(") ProcessSearchTable ");
		queryStrBuff.append(fetchSuffix);
	   queryStrBuff.append(queryLockHint);
		if (debug) {
			WFSUtil.printOut(engineName, "[WFSearch] getSearchOnProcessStr() Final Query to be returned >>\n " + queryStrBuff + "\n");
		}
	}
	finally {
		if(rs != null) {
			try {
				rs.close();
			}catch(Exception ignored){}
			rs = null;
		}
		if(stmt != null) {
			try {
				stmt.close();
			}catch(Exception ignored){}
			stmt = null;
		}

		if(pstmt != null) {
			try {
				pstmt.close();
			}catch(Exception ignored){}
			pstmt = null;
		}
		if (cstmt != null ) {
			try {
				cstmt.close();
			} catch (Exception ignored) {}
			cstmt = null;
		}
	}
	ret[0] =  queryStrBuff;
	ret[1] =  new StringBuffer(WICount+"");
	return ret;
}

}
