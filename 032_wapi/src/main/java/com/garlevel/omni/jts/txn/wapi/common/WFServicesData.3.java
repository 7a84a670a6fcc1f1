package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WFServicesData extends NGOServerInterface 
{
	// Searches the export table of an activity for files, or for records of a file, available for regeneration.
	public String WMSearchForRegeneration(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException
	{
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		XMLParser crit = new XMLParser(),parserIt = new XMLParser();
		String prefix="",suffix="";
		StringBuffer outputXML = new StringBuffer();
		StringBuffer tempXML = new StringBuffer();

		try 
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			char operation = parser.getCharOf("Choice", 'F', true);
			int serverBatchSize = ServerProperty.getReference().getBatchSize();
			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", serverBatchSize, true);
			// Fall back to the server batch size when the requested count is out of range
			if(noOfRectoFetch > serverBatchSize  || noOfRectoFetch <= 0)
				noOfRectoFetch = serverBatchSize;
			prefix = WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1);
			suffix = WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, " And ");
			
		
			boolean check = false;
			String lastValue = parser.getValueOf("LastValue", "", true);
			char sortOrder = parser.getCharOf("SortOrder", 'A', true);
			String searchCrit = parser.getValueOf("SearchCriteria");

			crit.setInputXML(searchCrit);
			String exportTable = null;
			StringBuffer query = new StringBuffer();
			
			String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId + " and ActivityId = " + activityId;

			stmt = con.createStatement();
			int iRecordsFetchedTillNow = 0,totalCount = 0;
			rs = stmt.executeQuery(exec);
			if(rs != null && rs.next())
			{
				exportTable = rs.getString(1);
				rs.close();
				rs = null;
			}
			stmt.close();stmt = null;
			String operator1=null,srtby=null;
								switch(sortOrder)
								{
									case 'A' :	operator1 = ">";
												srtby = " ASC";
												break;
									case 'D' :	operator1 = "<";
												srtby = " DESC";
												break;									
								}
			if(ps != null)
			{
				switch (operation) 
				{
				case 'F'  : 
					{
						
						String exportFileDateTime = crit.getValueOf("VarValue", "", true);
						String fileName = crit.getValueOf("Value");
						int op1 = crit.getIntOf("Operator", 1, true);
						
						query.append("Select DISTINCT").append(prefix).append("ExportFileName from ").append(exportTable).append(" where");
				
						if (exportFileDateTime != null && !exportFileDateTime.equalsIgnoreCase("")) 
						{
							check = true;
							query.append(" ExportFileDateTime ").append(WFSUtil.getOperator(op1)).append(WFSUtil.TO_DATE(exportFileDateTime,true, dbType));
						}
						if(!fileName.equals(""))
						{
							if(check)
								query.append(" and");
							String condOpr1 = null;
							if ((fileName.indexOf("*") >= 0) || (fileName.indexOf("?") >= 0))
								condOpr1 = " LIKE ";
							else
								condOpr1 = " = ";
							query.append(" ExportFileName ").append(condOpr1).append(WFSUtil.TO_STRING(parser.convertToSQLString(fileName.trim().toUpperCase()).replace('*','%').replace('?','_'),true, dbType));
						}
						query.append(" and Status != 'N'");
						
						
						if (!lastValue.equals(""))
						{
							query.append(" and ExportFileName ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY ExportFileName").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Files>\n");
							while(rs.next())
							{
								// Only the first page is returned, but every row is counted
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append(gen.writeValueOf("FileName", rs.getString(1)));
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("\n</Files>\n");	
							rs.close();
						}
						stmt.close();
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
				case 'P':
					{
						String pinst = crit.getValueOf("Value", "", true);
						String fieldsCheck = crit.getValueOf("Fields"); 
						String varName = null, joinCond = null;
						int i = 0;
						String condOpr = null;
						
						query.append("Select").append(prefix).append("* from (");
						query.append("Select ExportFileName, ExportFileDateTime, ProcessInstanceId, ExportedDateTime from ").append(exportTable).append(" where ");
						query.append(" Status != 'N'");
						if (!pinst.equals(""))
						{
							if (pinst.indexOf("*") >= 0 || pinst.indexOf("?") >= 0)
								condOpr = " LIKE ";
							else
								condOpr = " = ";
							query.append(" AND ProcessInstanceId ").append(condOpr);
							query.append(WFSUtil.TO_STRING(parser.convertToSQLString(pinst.trim().toUpperCase()).replace('*','%').replace('?','_'),true,dbType));
						}
						if (!fieldsCheck.equals("")) 
						{
							parserIt.setInputXML(fieldsCheck);
							int startIndex = 0, endIndex = 0;
							int noOfFields = parserIt.getNoOfFields("Field");
							query.append(" and ");
							for (i = 0; i < noOfFields; i++) 
							{
								startIndex = parserIt.getStartIndex("Field", endIndex, 0);
								endIndex = parserIt.getEndIndex("Field", startIndex, 0);
								varName = checkColumnName(parserIt.getValueOf("VarName", startIndex, endIndex));
								String varType = parserIt.getValueOf("VarType", startIndex, endIndex);
								String oper =  WFSUtil.getOperator(Integer.parseInt(parserIt.getValueOf("Operator", startIndex, endIndex)));
								joinCond = checkJoinCondition(parserIt.getValueOf("JoinCondition", startIndex, endIndex));
								query.append(" ").append(joinCond).append(" ");
								switch (Integer.parseInt(varType)) 
								{
									case 8:
										query.append(varName).append(oper).append(WFSUtil.TO_SHORT_DATE(parserIt.getValueOf("VarValue", startIndex, endIndex),true, dbType));
										break;
									case 3:
										query.append(varName).append(oper).append(WFSUtil.TO_NUMBER(parserIt.getValueOf("VarValue", startIndex, endIndex),true, dbType));
										break;
									default:
										query.append(varName).append(oper).append(WFSUtil.TO_STRING(parser.convertToSQLString(parserIt.getValueOf("VarValue", startIndex, endIndex).trim().toUpperCase()).replace('*','%').replace('?','_'),true, dbType));
								}
							}
						}
						query.append(") A");
						if (!lastValue.equals(""))
						{
							query.append(" where ProcessInstanceId ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY processInstanceId").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Files>");
							while(rs.next())
							{
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append("<File>");
									tempXML.append(gen.writeValueOf("FileName", rs.getString(1)));
									tempXML.append(gen.writeValueOf("ExportedFileDateTime", rs.getString(2)));
									tempXML.append(gen.writeValueOf("ProcessInstanceId", rs.getString(3)));
									tempXML.append(gen.writeValueOf("ExportedDateTime", rs.getString(4)));
									tempXML.append("</File>");
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("</Files>");
							
						}
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
				case 'R':
					{
						String fName = crit.getValueOf("Value");
						query.append("Select").append(prefix).append("ProcessInstanceId, ExportedDateTime, ExportFileDateTime from ").append(exportTable).append(" where ExportFileName = ");
						query.append(WFSUtil.TO_STRING(parser.convertToSQLString(fName),true,dbType));
						if (!lastValue.equals(""))
						{
							query.append(" and ProcessInstanceId ").append(operator1).append(WFSUtil.TO_STRING(parser.convertToSQLString(lastValue), true, dbType)).append(suffix);
						}
						query.append(" ORDER BY processInstanceId").append(srtby);
						WFSUtil.printOut("[SearchForRegeneration] Query--> " + query);
						stmt = con.createStatement();
						rs = stmt.executeQuery(query.toString());
						if(rs != null)
						{
							tempXML.append("<Records>");
							while(rs.next())
							{
								if(iRecordsFetchedTillNow < noOfRectoFetch)
								{
									tempXML.append("<Record>");
									tempXML.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
									tempXML.append(gen.writeValueOf("ExportedDateTime", rs.getString(2)));
									tempXML.append(gen.writeValueOf("ExportedFileDateTime", rs.getString(3)));
									tempXML.append("</Record>");
									iRecordsFetchedTillNow++;
								}
								totalCount++;
							}
							tempXML.append("</Records>");
						}
						
						if(iRecordsFetchedTillNow > 0)
						{
							tempXML.append(gen.writeValueOf("TotalCount", String.valueOf(totalCount)));
							tempXML.append(gen.writeValueOf("RetrievedCount", String.valueOf(iRecordsFetchedTillNow)));
						}
						WFSUtil.printOut("[SearchForRegeneration] TEMPXML--> " + tempXML);
						break;
					}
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
			if(iRecordsFetchedTillNow <= 0)
			{
				mainCode = 18;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} 
		catch(SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
						
			if (e.getErrorCode() == 0) 
			{
				if (e.getSQLState().equalsIgnoreCase("08S01")) 
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
			{
				descr = e.getMessage();				
			}
		}
		catch(WFSException e)
		{
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch(NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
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
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr("", e);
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
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e){/* failures while closing the ResultSet or Statement are ignored */}
			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}

		if (mainCode == 0) 
		{
			outputXML.append(gen.createOutputFile("WMSearchForRegeneration"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n" + "</Exception>\n");
			outputXML.append(tempXML);
			outputXML.append(gen.closeOutputFile("WMSearchForRegeneration"));
			
			
		}
		return outputXML.toString();
	}

	// A field name must be a plain column identifier.
	private static String checkColumnName(String name)
	{
		String value = (name == null) ? "" : name.trim();
		if (!value.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new IllegalArgumentException("Invalid field name");
		return value;
	}

	// A join condition is empty, AND or OR.
	private static String checkJoinCondition(String cond)
	{
		String value = (cond == null) ? "" : cond.trim();
		if (!value.equals("") && !value.equalsIgnoreCase("AND") && !value.equalsIgnoreCase("OR"))
			throw new IllegalArgumentException("Invalid join condition");
		return value;
	}
}
