package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.txn.wapi.WMUser;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;

public class WFServicesData extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		String outputXml = "";
		String option;

		option = xmlParser.getValueOf("Option", "", false);
		if(option.equals("WFGetNextRecordForExport"))
			outputXml = WFGetNextRecordForExport(con, xmlParser, xmlGenerator);
		else if(option.equals("WFSetRecordStatusForExport"))
			outputXml = WFSetRecordStatusForExport(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetLastExportFileTime"))
			outputXml = WFGetLastExportFileTime(con, xmlParser, xmlGenerator);
		else if(option.equals("WFCheckLastExportFileExistence"))
			outputXml = WFCheckLastExportFileExistence(con, xmlParser, xmlGenerator);
		else if(option.equals("WMSearchForRegeneration"))
			outputXml = WMSearchForRegeneration(con, xmlParser, xmlGenerator);
		else if(option.equals("WMRegenerateCSV"))
			outputXml = WMRegenerateCSV(con, xmlParser, xmlGenerator);
		else if(option.equals("WMPurgeCSV"))
			outputXml = WMPurgeCSV(con, xmlParser, xmlGenerator);
		else if(option.equals("WFPopulateAuditTrailList"))
			outputXml = WFPopulateAuditTrailList(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetNextWorkitemforArchiveAudit"))
			outputXml = WFGetNextWorkitemforArchiveAudit(con, xmlParser, xmlGenerator);
		else if (option.equals("WFCompleteWorkitemforArchiveAudit"))
			outputXml = WFCompleteWorkitemforArchiveAudit(con, xmlParser, xmlGenerator);
		else if (option.equals("WFDeleteWorkitemHistory"))
		{
		 if(CachedObjectCollection.getReference().isHistoryNew(con,xmlParser))
			outputXml = WFDeleteWorkitemHistoryNew(con, xmlParser, xmlGenerator);
		 else
			outputXml = WFDeleteWorkitemHistory(con, xmlParser, xmlGenerator);
		}
		else if(option.equals("WFMoveFailedDataToTable"))
			outputXml = WFMoveFailedDataToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFSetStatusForFile"))
			outputXml = WFSetStatusForFile(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveDataToTable"))
			outputXml = WFMoveDataToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFGetNextUnlockedRowFromTable"))
			outputXml = WFGetNextUnlockedRowFromTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveRowToHistoryTable"))
			outputXml = WFMoveRowToHistoryTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFCheckLastUploadFileStatus"))
			outputXml = WFCheckLastUploadFileStatus(con, xmlParser, xmlGenerator);
		else if(option.equals("WFMoveFailRecordToTable"))
			outputXml = WFMoveFailRecordToTable(con, xmlParser, xmlGenerator);
		else if(option.equals("WFUpgradeCustomUploadTable"))
			outputXml = WFUpgradeCustomUploadTable(con, xmlParser, xmlGenerator);
		else
			outputXml = xmlGenerator.writeError("WFServicesData", 105, 0, WFSErrorMsg.getMessage(105), null, "TEMPORARY");
		return outputXml;
	}

	private String WFGetNextRecordForExport(Connection con, XMLParser xmlParser, XMLGenerator xmlGenerator) throws JTSException, WFSException
	{
		StringBuffer outputXML = new StringBuffer(500);
		Statement stmt = null;
		Statement update_stmt = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);
		int cssession = 0;
		boolean found = false;
		boolean commit = false;
		String sqNumber="";
		String lastRecordFlag ="N";
		int queryTimeOut = WFSUtil.getQueryTimeOut();
		try
		{
			if(con.getAutoCommit())
			{
				con.setAutoCommit(false);
				commit = true;
			}

			int sessionID = xmlParser.getIntOf("SessionId", 0, false);
			String engine = xmlParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			String csName = xmlParser.getValueOf("CSName");
			int ProcessDefId = xmlParser.getIntOf("ProcessDefId", 0, false);
			int ActivityId = xmlParser.getIntOf("ActivityId", 0, false);
			String filter = xmlParser.getValueOf("Filter");
			String orderBy = xmlParser.getValueOf("OrderBy");
			String exportTable = xmlParser.getValueOf("TableName");
			String queryString  = "";
			// The DMS session, when given, is validated as well
			String dmsSessionId = xmlParser.getValueOf("DMSSessionId");
			if(dmsSessionId != null && !dmsSessionId.equalsIgnoreCase("") && !dmsSessionId.equalsIgnoreCase("null"))
			{
				WMUser.WFCheckUpdateSession(con, Integer.parseInt(dmsSessionId), dbType);
			}
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			if(participant != null && participant.gettype()  == 'P')
			{
				participant.getid();
				String username = participant.getname();
				stmt = con.createStatement();
				stmt.setQueryTimeout(queryTimeOut);
				if(csName != null && !csName.trim().equals(""))
				{
					rs = stmt.executeQuery(" Select SessionID from PSRegisterationTable where "+WFSUtil.TO_STRING("Type",false,dbType)+" = "+WFSUtil.TO_STRING("C",true,dbType)+" AND "+WFSUtil.TO_STRING("PSName",false,dbType)+" = "+WFSUtil.TO_STRING(csName,true,dbType));
					if(rs != null)
					{
						if(rs.next())
						{
							cssession = rs.getInt(1);
						}
						rs.close();
						rs = null;
					}
				}
				String queryPrefix="";
				String querySuffix="";
                int pid=0;
                int actId=0;
				if(filter != null && !filter.equalsIgnoreCase("") && filter.trim().length() > 0)
				{
					filter =  " AND " + filter +" ";
				}
				if(orderBy == null || orderBy.equalsIgnoreCase("") || orderBy.equalsIgnoreCase("NULL") || !(orderBy.trim().length() > 0))
				{
					orderBy = "";
				}
				else
				{
					orderBy =  " Order By " + orderBy + " ASC ";
				}
				queryPrefix =" SELECT * FROM "+ exportTable + WFSUtil.getLockPrefixStr(dbType) + " Where ExportDataId in ( Select row_id From ( Select  " +  WFSUtil.getFetchPrefixStr(dbType,1)+" exportdataid row_id , " + exportTable + ".* FROM " + exportTable + " WHERE ProcessDefId = " + ProcessDefId + " AND ActivityId = " + ActivityId;
				querySuffix = filter + orderBy + " ) a "+ WFSUtil.getFetchSuffixStr(dbType,1," Where ") + " ) " + WFSUtil.getLockSuffixStr(dbType);

				// First resume a record already locked and in progress
				queryString = queryPrefix + " AND" +" "+"LockStatus"+" = "+WFSUtil.TO_STRING("Y",true,dbType)+" AND "+"Status"+"  = "+WFSUtil.TO_STRING("I",true,dbType) + querySuffix;
				rs = stmt.executeQuery(queryString);
				if(rs != null && rs.next())
				{
					found = true;
					lastRecordFlag="Y";
				}
				else
				{
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					// Otherwise take the next new record and lock it
					queryString = queryPrefix + " AND" +" "+"LockStatus"+" = "+WFSUtil.TO_STRING("N",true,dbType)+" AND "+"Status"+"  = "+WFSUtil.TO_STRING("N",true,dbType) + querySuffix;

					rs = stmt.executeQuery(queryString);
					if(rs != null && rs.next())
					{
						pid = rs.getInt("ProcessDefId");
						actId = rs.getInt("ActivityId");
						String pInstId = rs.getString("ProcessInstanceId");
						int wid = rs.getInt("WorkitemId");
						int expId = rs.getInt("ExportDataId");
						queryString = " UPDATE "+exportTable+" SET "+"Status"+"  = "+WFSUtil.TO_STRING("I",true,dbType)+" , "+"LockStatus"+" = "+WFSUtil.TO_STRING("Y",true,dbType)+" , "+"LockedByName "+" = "+WFSUtil.TO_STRING(username,true,dbType)+" , "+"LockedTime "+" = "+WFSUtil.getDate(dbType)+" WHERE  ProcessDefId = "+pid+" AND ActivityId = "+actId+" AND ProcessInstanceId  = "+WFSUtil.TO_STRING(pInstId,true,dbType)+" AND WorkitemId = "+wid+" AND ExportDataId = "+expId;
						update_stmt = con.createStatement();
						update_stmt.setQueryTimeout(queryTimeOut);
						update_stmt.executeUpdate(queryString);
						found = true;
					}
					else
					{
						mainCode = 18;
						subCode = 0;
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}
				}
				if(found && rs != null)
				{
					ResultSetMetaData rsMetaData = rs.getMetaData();
					int noOfColumns = rsMetaData.getColumnCount();

					String value = "";
					tempXml.append("<ExportData>");
					for(int i=1;i <= noOfColumns;i++)
					{
						value = "";
						Object[] result=null;
						if(rsMetaData.getColumnType(i) == Types.CLOB)
						{
							result = WFSUtil.getBIGData(con, rs,rsMetaData.getColumnName(i), dbType, "8859_1");
							value=result[0] .toString();
						}
						else
							value = rs.getString(i);
						tempXml.append("<Data>");
						if(!rs.wasNull())
						{
							tempXml.append("<Name>").append(rsMetaData.getColumnName(i)).append("</Name>");
							tempXml.append("<Value>").append(value).append("</Value>");
						}
						else
						{
							tempXml.append("<Name>").append(rsMetaData.getColumnName(i)).append("</Name>");
							tempXml.append("<Value>").append("").append("</Value>");
						}
						tempXml.append("</Data>");
					}

					tempXml.append("</ExportData>");

					pid = Integer.parseInt(xmlParser.getValueOf("ProcessDefId"));
					actId = Integer.parseInt(xmlParser.getValueOf("ActivityId"));
					String currentCount = "";

					String dateValue =xmlParser.getValueOf("Date");
                                        StringBuilder likeValBuilder = new StringBuilder();
					String queryStrTemp = "";
					boolean yrFlag=false;
					String[] matchValue = xmlParser.getValueOf("ValuesToMatch").split(",");
					for(int count = 0 ; count <matchValue.length ; count++)
					{
						likeValBuilder.append(rs.getString(matchValue[count])).append("%");
					}
                                        String likeVal = likeValBuilder.toString();
					// A comma in the date value marks a yearly export; the year follows the comma
						if (dateValue.indexOf(",") <=0)
						{
							 likeVal+=dateValue;
						}
						else
						{
                            yrFlag = true;
							dateValue =dateValue.split(",")[1];
						}
                        WFSUtil.printOut("[EMInstrument]Export:yrFlag>>"+yrFlag);
                        WFSUtil.printErr("[EMInstrument]Export:yrFlag>>" + yrFlag);
                        if (yrFlag){
                            if(dbType == 1)
                            queryStrTemp = "select year(a.exporteddatetime) as year,a.SequenceNumber as SequenceNumber from ( ";
						    else
							queryStrTemp ="select to_char(a.exporteddatetime, 'YYYY') as year,a.SequenceNumber as SequenceNumber from ( ";
                        }
					String queryStr = "Select * from (Select max(ExportedDateTime) as ExportedDateTime, max(sequenceNumber) as sequenceNumber from "+ exportTable + " where sequenceNumber = (Select max(sequencenumber) from "+ exportTable + " where ProcessDefId" +" = "+pid+ " and ActivityId"+ " = "+ actId+" and "+ "ExportFileName" + " like '%"+likeVal.replace("'", "''")+"%')) B WHERE ExportedDateTime IS NOT NULL "+WFSUtil.getFetchSuffixStr(dbType,1," And ");

					if(yrFlag)
                        {
                            queryStrTemp+=queryStr+" )a";
						 queryStr=queryStrTemp;
						 WFSUtil.printOut("[EMInstrument]Export:queryStr>>"+queryStr);
                        }

						WFSUtil.printOut("[EMInstrument]Export:queryStr1>>"+queryStr);
						rs1 = stmt.executeQuery(queryStr);
						String exportedDateTime = "";
						String fileNameVal = "";
						int counterRecord = 0;
						int maxRecordSize = 0;
						String flagRecordVal = "";

							if (rs1 != null)
							{
								 if(rs1.next())
								{
									 if(yrFlag)
										 exportedDateTime=rs1.getString("year");
									 else
										exportedDateTime = rs1.getString("ExportedDateTime");
									 sqNumber = rs1.getString("SequenceNumber");
									WFSUtil.printOut("[EMInstrument]Export:exportedDateTime>>"+exportedDateTime);
									WFSUtil.printErr("[EMInstrument]Export:exportedDateTime>>"+exportedDateTime);
									if(rs1 != null)
									{
										 rs1.close();
										 rs1 = null;
									}
									WFSUtil.printOut("sqNumber >> "+sqNumber+" << parser.getValueOf(CurrentCount) >>" +xmlParser.getValueOf("CurrentCount"));

								if(sqNumber != null && !sqNumber.equalsIgnoreCase("null") &&sqNumber.length() != 0  )
								{
							    currentCount = sqNumber;
								}
								else
								{
									 currentCount = xmlParser.getValueOf("CurrentCount");
								}
									counterRecord = Integer.parseInt(xmlParser.getValueOf("Counter"));
									maxRecordSize = Integer.parseInt(xmlParser.getValueOf("MaxRecordSize"));
									flagRecordVal = xmlParser.getValueOf("RecordFlag");
									// A new year starts the count again
									if(yrFlag && !exportedDateTime.equalsIgnoreCase(dateValue))
								   {		WFSUtil.printOut("[EMInstrument]Export:NewCase>>");
											tempXml.append("<Counter>").append(0).append("</Counter>");
											currentCount = xmlParser.getValueOf("CurrentCount");
											tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");

									}

									else if(flagRecordVal.equalsIgnoreCase("false"))
									{
										if(counterRecord < (maxRecordSize - 1))
										{
											tempXml.append("<Counter>").append(counterRecord + 1).append("</Counter>");
											tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");

										}
										else
										{
											tempXml.append("<Counter>").append(0).append("</Counter>");
											tempXml.append("<RecordFlag>").append("true").append("</RecordFlag>");
										}
									}
									else if(flagRecordVal.equalsIgnoreCase("true"))
									{
										tempXml.append("<Counter>").append(0).append("</Counter>");
										currentCount=String.valueOf(Integer.parseInt(currentCount) + 1);
										tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
									}
								}
								else
								{
									tempXml.append("<Counter>").append(0).append("</Counter>");
									currentCount = xmlParser.getValueOf("CurrentCount");
									tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
								}
								if(rs1 != null)
								{
									 rs1.close();
									 rs1 = null;
								}
							}
							else
							{
								tempXml.append("<Counter>").append(0).append("</Counter>");
								currentCount = xmlParser.getValueOf("CurrentCount");
								tempXml.append("<RecordFlag>").append("false").append("</RecordFlag>");
							}

						WFSUtil.printOut("[EMInstrument]currentCount\t>>"+currentCount);
						if(currentCount.length()!=0)
						{
						tempXml.append("<CurrentCount>").append(currentCount).append("</CurrentCount>");
						}
					mainCode = 0;

					if(commit)
					{
						con.commit();
						con.setAutoCommit(true);

						commit = false;
					}
				}

				tempXml.append("<LastRecordFlag>").append(lastRecordFlag).append("</LastRecordFlag>");
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				stmt.close();
				stmt = null;
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0)
			{
				outputXML.append(xmlGenerator.createOutputFile("WFGetNextRecordForExport"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXML.append(xmlGenerator.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				outputXML.append(xmlGenerator.writeValueOf("ProcessLastModifiedOn", (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con,engine,ProcessDefId))));
				outputXML.append(xmlGenerator.closeOutputFile("WFGetNextRecordForExport"));
			}
			// No record left to export: reported as a normal output carrying the error block
			if(mainCode == 18)
			{
				outputXML.append(xmlGenerator.writeError("WFGetNextRecordForExport", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextRecordForExport_Output>"),outputXML.length());
				outputXML.append(xmlGenerator.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(xmlGenerator.closeOutputFile("WFGetNextRecordForExport"));
				mainCode = 0;
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0 )
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError (e.getSQLState()).getMessage() + "(SQL State : " +e.getSQLState()+ ")";
			}
			else
				descr = e.getMessage();
			try
			{
				if (!(con.getAutoCommit()))
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}
			catch (Exception exp){}
		}
		catch(NumberFormatException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(NullPointerException e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(WFSException e)
		{
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if(commit && !con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}
			catch(Exception e){}
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e){}
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e){}

			if(mainCode != 0)
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}
}
