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
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

public class WMInstrument extends NGOServerInterface {

	public String WFPickList(
			final Connection con,
			final XMLParser parser,
			final XMLGenerator gen)
					throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";
		try {
			/*
			 * To get Input from XMLParser Object
			 */
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int procDefId = parser.getIntOf("ProcessDefID", -1, true);
			int queueId = parser.getIntOf("QueueID", -1, true);
			String attrbName = parser.getValueOf("Attribute", "", false);
			engine = parser.getValueOf("EngineName", "", false);
			int dbType=ServerProperty.getReference().getDBType(engine);
			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", com.garlevel.omni.jts.srvr.ServerProperty.getReference().getBatchSize(), true);
			char sortOrder = parser.getCharOf("SortOrder", 'A', true);
			String lastValue = parser.getValueOf("LastValue", "", true);
			String compprefix = parser.getValueOf("Prefix", "", true);
			String sortStr = "";
			StringBuffer tempXml = new StringBuffer(1024);
			boolean complexName = false;
			String extAttrib = null;
			int extProcId = -1;
			boolean isProcSpecific = false;
			int varType = 10;
			if(attrbName.indexOf(".")>0) 
				complexName = true;

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (noOfRectoFetch > com.garlevel.omni.jts.srvr.ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0) {
				noOfRectoFetch = com.garlevel.omni.jts.srvr.ServerProperty.getReference().getBatchSize();
			}
			/*
			 * For validating user record present in session table or not
			 */
			if (user != null && user.gettype() == 'U') {
				stmt = con.createStatement();
				String strQuery = "";
				boolean tabFlag = true;
				boolean nameFromInput = true;
				varType = 10;
				pstmt = con.prepareStatement("SELECT PARAM1 FROM VARALIASTABLE WHERE QUEUEID = ? AND alias = ? ");
				pstmt.setInt(1,queueId);
				WFSUtil.DB_SetString(2,attrbName.trim(),pstmt,dbType);
				pstmt.execute();
				rs = pstmt.getResultSet();
				if(rs != null && rs.next()){
					extAttrib = rs.getString(1);
					rs.close();
				}
				pstmt.close();pstmt = null;
				if(extAttrib != null && !extAttrib.equals("")){
					pstmt = con.prepareStatement("Select ProcessDefId from ProcessDefTable where ProcessName = (SELECT ProcessName FROM QueueDefTable WHERE QUEUEID = ? )");
					pstmt.setInt(1,queueId);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if(rs != null && rs.next()){
						procDefId = rs.getInt(1);
						if(!rs.wasNull() && procDefId > 0)
							isProcSpecific = true;
						else
							isProcSpecific = false;
						rs.close();
					}
					pstmt.close();pstmt = null;
					attrbName = extAttrib;
					nameFromInput = false;
				}
				if(queueId>=0 && !isProcSpecific)
				{
					strQuery = "Select distinct " + WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1)
							+ attrbName + " from "
							+ (queueId == 0?" (select "+attrbName+" from WFINSTRUMENTTABLE where WFINSTRUMENTTABLE.referredTo is null "+(queueId==0?"":" AND Q_QueueId = "+queueId)
							+" union all select "+attrbName+" from QUEUEHISTORYTABLE where QUEUEHISTORYTABLE.referredTo is null "
							+(queueId==0?"":" AND Q_QueueId = "+queueId)+" )Tab ":" (select "+attrbName+" from WFINSTRUMENTTABLE"+
							" "+" where WFINSTRUMENTTABLE.referredTo is null "+(queueId==0?"":" AND Q_QueueId = "+queueId)+")Tab ")+
							" where "+ attrbName +" is not null ";
				}
				else if(procDefId > 0) 
				{
					int mExtobjid = 0;
					String tableName = "";
					if(complexName)
					{
						WFVariabledef varDef = (WFVariabledef)CachedObjectCollection.getReference().getCacheObject(
								con,engine,procDefId,"com.garlevel.omni.jts.cache.WFVariableCache","0" ).getData();
						LinkedHashMap<String,WFFieldInfo> cacheMap = varDef.getAttribMap();
						// resolves the complex attribute to its column, object id, type and table
						String[] retInfo = getAttributeInfo(cacheMap,attrbName);
						attrbName = retInfo[0];
						mExtobjid = Integer.parseInt(retInfo[1]);
						varType = Integer.parseInt(retInfo[2]);
						tableName = retInfo[3];
						String columnName = retInfo[4];
						attrbName = columnName;
						nameFromInput = false;
					}
					else{
						rs = stmt.executeQuery("Select SystemDefinedName, ExtObjID,VariableType from VarMappingTable where UserdefinedName = " + WFSUtil.TO_STRING(attrbName,true,dbType)+ " and ProcessDefID = " + procDefId);
						if (rs.next()) {
							attrbName = rs.getString(1);
							nameFromInput = false;
							mExtobjid = rs.getInt(2);
							varType = rs.getInt(3);
							rs.close();
							if(mExtobjid>0) {
								tableName=WFSExtDB.getTableName(engine,procDefId,mExtobjid);
								tabFlag = WFSUtil.isObjectTable(con, tableName,dbType);
							}
						}
					}

					strQuery = "Select distinct "
							+ WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1)
							+ attrbName + " from ";
					if(mExtobjid == 0)
						tabFlag = true;

					String queueView = " (select "+attrbName+",ProcessDefId from WFINSTRUMENTTABLE union all select "+
					attrbName+",ProcessDefId from QUEUEHISTORYTABLE)QView ";
					strQuery += (mExtobjid == 0?queueView : tableName);
					if(mExtobjid==0) {
						strQuery += " where ProcessDefId = " + procDefId +" and ";
						if(varType == 10 || varType == 255)
							strQuery += WFSUtil.DB_LEN(attrbName,dbType)+" > 0 ";
						else
							strQuery += "" + attrbName + " is not null ";
					}
					else {
						strQuery+=" where ";
						if(varType == 10 || varType == 255)
							strQuery += WFSUtil.DB_LEN(attrbName,dbType)+" > 0 ";
						else
							strQuery += "" + attrbName + " is not null ";
					}
				}

				if (nameFromInput && !isColumnName(attrbName))
					strQuery = "";
				if (!strQuery.equals("")){
					int totalCount =0;
					if(!compprefix.equals(""))
						compprefix=" and "+WFSUtil.getLikeFilterStr(parser,attrbName,compprefix,dbType,tabFlag, varType);

					if (!lastValue.equals("")) {
						sortStr = " AND "+attrbName+" "+(sortOrder == 'A'?" > ":" < ")+WFSUtil.TO_STRING(lastValue,true,dbType);
					}

					rs = null;
					rs = stmt.executeQuery("Select * from ("+strQuery+compprefix+sortStr
							+" Order by 1 "+(sortOrder == 'A'?"ASC":"DESC")+") a "+
							WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, " Where "));
					tempXml.append("<Values>");
					String tempValueStr = null;
					while (totalCount < noOfRectoFetch && rs.next())
					{
						tempValueStr = rs.getString(1);
						if(procDefId > 0)
						{
							tempValueStr = WFSUtil.to_OmniFlow_Value(tempValueStr,varType,engine);
							tempXml.append(gen.writeValueOf("Value",tempValueStr));
						}
						else
							tempXml.append(gen.writeValueOf("Value",tempValueStr));
						totalCount++;
					}
					totalCount = totalCount == noOfRectoFetch && rs.next()?totalCount + 1:totalCount;
					tempXml.append("</Values>");
					tempXml.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
					if (rs != null){
						rs.close();
					}
					stmt.close();
					stmt = null;
					if (totalCount==0) {
						mainCode = 18;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				}
				else{
					mainCode = 7;
					subCode = 0;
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
				outputXML.append(gen.createOutputFile("WFPickList"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFPickList"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0 ) {
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage(); 
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		}catch (java.lang.Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();				
					stmt = null;
				}				
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);

			}

		}
		return outputXML.toString();
	}

	/**
	 * This method returns next workitem from the specified queue available to
	 * user.
	 * 
	 * @param con
	 *            (database connection)
	 * @param parser
	 *            (input holding SessionId, EngineName, QueueId, DataFlag,
	 *            LastWorkItem, LastProcessInstance and DebugFlag)
	 * @param gen
	 *            (generator for the output XML)
	 */
	public String WFGetNextUnlockedWorkitem(
			final Connection con,
			final XMLParser parser,
			final XMLGenerator gen)
					throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(1000);
		PreparedStatement pstmt = null;
		String engine = null;
		String option=parser.getValueOf("Option","",false);
		try {
			/*
			 * To get input from parser object.
			 */
			int sessionID = parser.getIntOf("SessionId", 0,false);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID,dbType);
			
			if (participant != null
					&& participant.gettype() == 'U') {
				participant.getid();
				participant.getname();
				/*To get Filter or Sort Criteria String.*/
				String filterStr = WFSUtil.getFilter(parser,con,dbType);
				int queueid = parser.getIntOf("QueueId", 0,true);
				parser.getCharOf("SortOrder", 'A',true);
				parser.getIntOf("OrderBy",18,true);
				char dataflag = parser.getCharOf("DataFlag", 'N',true);
				int lastWIValue = parser.getIntOf("LastWorkItem", 0,true);
				parser.getValueOf("LastValue", "",true);
				String lastPIValue = parser.getValueOf("LastProcessInstance", "",true);
				String debugFlag = parser.getValueOf("DebugFlag", "N",true);
				boolean bDebugFlag = debugFlag.equalsIgnoreCase("Y");
				if (!lastPIValue.equals("") && lastWIValue != 0) {
					filterStr = filterStr + " AND NOT( ProcessInstanceId = "
							+ WFSUtil.TO_STRING(lastPIValue, true,dbType)
							+ " AND WorkItemID = "
							+ lastWIValue + ")";
				}			
				tempXml.append(getNextUnlockedWorkitem(con,engine,participant,queueid,filterStr,gen,dataflag=='Y',sessionID,bDebugFlag));
				pstmt = con.prepareStatement("Select LastModifiedOn from QueueDefTable where queueid = ? ");
				pstmt.setInt(1,queueid);
				rs = pstmt.executeQuery();
				if(rs.next())
					tempXml.append(gen.writeValueOf("LastModifiedOn",rs.getString("LastModifiedOn")));
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetNextUnlockedWorkitem"));
				outputXML.append("<Exception>\n" + "<MainCode>" + mainCode + "</MainCode>\n" + "</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedWorkitem"));
			}			
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage(); 
		}catch (Exception e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}catch (java.lang.Error e) {
			WFSUtil.printErr(engine,"",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (stmt != null) {
					stmt.close();					
					stmt = null;
				}				
			} catch (Exception e) {				
			}
			if (mainCode != 0 && mainCode !=18) {
				String errorString = WFSUtil.generalError(option,engine,gen,mainCode,subCode,errType,subject,descr);
				return errorString;
			}
			if(mainCode == 18){
				outputXML = new StringBuffer();
				outputXML.append(gen.createOutputFile("WFGetNextUnlockedWorkitem"));
				outputXML.append("<Error><Exception>\n" + "<MainCode>" + mainCode + "</MainCode>\n");
				outputXML.append("\t<SubErrorCode>" + String.valueOf(subCode) + "</SubErrorCode>\n");
				outputXML.append("\t<TypeOfError>" + String.valueOf(errType) + "</TypeOfError>\n");
				outputXML.append("\t<Subject>" + String.valueOf(subject) + "</Subject></Exception></Error>\n");
				outputXML.append("</WFGetNextUnlockedWorkitem_Output>");

			}
		}
		return outputXML.toString();
	}

	private static boolean isColumnName(String name) {
		String value = name == null ? "" : name.trim();
		if (value.length() == 0)
			return false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$' && c != '#')
				return false;
		}
		return true;
	}
}
