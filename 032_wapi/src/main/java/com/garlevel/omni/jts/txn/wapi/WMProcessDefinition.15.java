package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleResultSet;

/**
 * Server calls on process definitions. Each call returns an XML reply with MainCode 0 on success,
 * or throws a WFSException built from mainCode, subCode, errType, description and subject.
 */
public class WMProcessDefinition extends NGOServerInterface { 

	/**
	 * Returns purge and export criteria. With no ObjectName and no ProcessDefId it lists every
	 * criteria row whose process name matches a document the user can reach. Otherwise it returns
	 * the first matching row, including its Data text.
	 */
	public String WFGetExportPurgeCriteria(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		int mainCode = 0;
		int subCode = 0;
		ResultSet rset = null;
		String subject = null;
		String description = null;
		StringBuffer outputXML = null;
		String errType = "TEMPORARY";
		Statement stat = null;
		String strSQL = "";
		StringBuffer strXML = new StringBuffer(100);
		String engineName = "";
		
		try
		{
			// Get EngineName & Session Id
			int userId = parser.getIntOf("SessionId", 0, false);
			engineName = parser.getValueOf("EngineName");
			int impactOnDb = ServerProperty.getReference().getDBType(engineName);

			// Check Existence of Session Handle
			WFParticipant wFPart = null;
			wFPart = WFSUtil.WFCheckSession(con, userId);

			// Get ObjectName and ProcessDefId
			String objectName = parser.getValueOf("ObjectName", "", true);
			int processDefId = parser.getIntOf("ProcessDefId", -1, true);
			
			String temp = "010100";
			String condition = "";
			String docName = null;
			
			String docs = "";
			StringBuffer docXML = new StringBuffer(100);
			int removedRecs = 0;
			
			List collDocList = new ArrayList();

			if (wFPart != null)
			{
				// get the list of documents accessible by the user
				if (objectName == "" && processDefId == -1)
				{
					// The process folder index comes from the cabinet property cache. A null index
					// ends with mainCode 18.
					String folderIdx = (String) CachedObjectCollection
							.getReference().getCacheObject(con, engineName, 0,
									"com.garlevel.omni.jts.cache.WFCabinetPropertyCache",
									"ProcessFolder").getData();
					if(folderIdx == null)
					{
						mainCode = 18;
						subCode = 0;
					}
					else
					{
						// Only the first page of up to 500 documents is requested (PreviousIndex
						// 0), so documents beyond that page are never matched.
						String inputXML = 
						"<?xml version=\"1.0\"?><NGOGetDocumentListExt_Input>" +
						"<Option>NGOGetDocumentListExt</Option>" + 
						"<CabinetName>"+engineName+"</CabinetName>"+
						"<UserDBId>"+userId+"</UserDBId>" + 
						"<FolderIndex>"+folderIdx+"</FolderIndex>" +
						"<NoOfRecordsToFetch>500" + 
						"</NoOfRecordsToFetch>" + 
						"<OrderBy>2</OrderBy>" +
						"<SortOrder>"+("A")+"</SortOrder>" + 
						"<LastSortField></LastSortField>" +
						"<PreviousIndex>0"+ 
						"</PreviousIndex>" + 
						"<DataAlsoFlag>N</DataAlsoFlag>" +
						"</NGOGetDocumentListExt_Input>";

						// From here on the parser holds the list request, and after the call it
						// holds the response. Every value from the caller's request must be read
						// before this line.
						parser.setInputXML(inputXML);
						inputXML = WFFindClass.getReference().execute("NGOGetDocumentListExt",engineName, con, parser, gen);

						parser.setInputXML(inputXML);
						String status = parser.getValueOf("Status");
						if(!status.equals("0"))
						{
							mainCode = 18;
							subCode = 0;
						}
						else
						{
							// A missing or non-numeric count throws NumberFormatException, which
							// is reported as 400/802.
							int rowCount = Integer.parseInt(parser.getValueOf("NoOfRecordsFetched"));
							if(rowCount == 0)
							{
								mainCode = 18;
								subCode = 0;
							}
							else
							{
								int startDocument = 0;
								int endDocument = 0;
								String docRights = "";
								// Each pass looks for the next Document element, starting after
								// the end of the previous one, so the elements are read in order,
								// once each.
								for(int i=rowCount;i>0;i--) {
									startDocument = parser.getStartIndex("Document", endDocument, 0);
									endDocument = parser.getEndIndex("Document", startDocument, 0);
									docRights = parser.getValueOf("LoginUserRights", startDocument, endDocument);
									// A document name is kept only if its LoginUserRights pass
									// WFSUtil.compareRights against the mask in temp.
									if(WFSUtil.compareRights(temp, docRights)) {
										collDocList.add(parser.getValueOf("DocumentName",startDocument, endDocument));
									}
								}//.for
							}//if(rowCount == 0)
						}//if status != "0"
					}//if(folderIdx == null)
					// This query runs even when the folder lookup or the list call has already set
					// mainCode 18. In that case collDocList is empty, no rows are emitted and
					// mainCode 18 is thrown from finally.
					strSQL = "select ObjectName, ExportFlag, processdeftable.ProcessName, "
							+ " processdeftable.VersionNo, wfpurgecriteriatable.ProcessDefId "
							+ "from wfpurgecriteriatable, processdeftable ";
					strSQL = strSQL
							+ "where wfpurgecriteriatable.processdefid = processdeftable.processdefid ";

					stat = con.createStatement();
					rset = stat.executeQuery(strSQL);
					int intCnt = 0;
					strXML.append("<List>");
					while (rset.next())
					{
						// process name is available in the document list
						if ( collDocList.contains(rset.getString(3)))
						{
							strXML.append("<ObjectList>\n");
							strXML.append(gen.writeValueOf("ObjectName", rset.getString(1)));
							strXML.append(gen.writeValueOf("ExportFlag", rset.getString(2)));
							strXML.append(gen.writeValueOf("ProcessName", rset.getString(3)));
							// The version is read as a float, so a stored 1 is written as "1.0".
							strXML.append(gen.writeValueOf("Version", String.valueOf(rset.getFloat(4))));
							strXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rset.getInt(5))));
							strXML.append("</ObjectList>\n");
							intCnt++;
						}
					}
					strXML.append("</List>");
					// An empty list is reported as error 18, not as an empty reply.
					if(intCnt == 0)
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
					
				}
				else
				{
					// Each filter starts with " And" so it can follow the join condition directly.
					if (objectName != "")
						condition = " And objectName = "+ WFSUtil.TO_STRING(objectName,true,impactOnDb);
					if (processDefId != -1)
						condition = condition				
								+ " And wfpurgecriteriatable.processDefID = "
								+ processDefId;

					strSQL = "select  ObjectName, ExportFlag, processdeftable.ProcessName, wfpurgecriteriatable.ProcessDefId,"
							+ " Data from wfpurgecriteriatable, processdeftable ";
					strSQL = strSQL
							+ " where wfpurgecriteriatable.processdefid = processdeftable.processdefid "
							+ condition;
	
					stat = con.createStatement();
					rset = stat.executeQuery(strSQL);
					StringBuffer sb = new StringBuffer(100);
					Reader in = null;
	
					// Only the first matching row is returned. Any further rows are ignored.
					if (rset.next())
					{
						strXML.append(gen.writeValueOf("ObjectName", rset.getString(1)));
						strXML.append(gen.writeValueOf("ExportFlag", rset.getString(2)));
						strXML.append(gen.writeValueOf("ProcessName", rset.getString(3)));
						strXML.append(gen.writeValueOf("ProcessDefId", String.valueOf(rset.getInt(4))));
						// Oracle: read the CLOB directly or through the WebLogic wrapper
						if (impactOnDb == 2)
						{
							if (rset.getObject(5).getClass().getName().equals(
									"oracle.sql.CLOB"))
							{
								Clob clob = (Clob) rset.getObject(5);
								in = clob.getCharacterStream();
							}
							else
							{
								// A non-CLOB object is taken to mean the result set is a WebLogic
								// wrapper. Any other type fails the cast and is reported as
								// 400/804.
								weblogic.jdbc.wrapper.ResultSet reslts = (weblogic.jdbc.wrapper.ResultSet) rset;
								OracleResultSet ors = (OracleResultSet) reslts.getVendorObj();
								Clob cl = ors.getCLOB("data");
								in = cl.getCharacterStream();
							}
						}
						else
						{
							in = rset.getCharacterStream(5);
						}
						char[] inArray = new char[2048];
						// Reads 2048 characters at a time until read returns -1 at end of stream.
						for (int bytesRead = in.read(inArray, 0, 2048); bytesRead > 0; bytesRead = in
								.read(inArray, 0, 2048))
						{
							sb.append(new String(inArray, 0, bytesRead));
						}
	
						in.close();
						strXML.append(gen.writeValueOf("Data", sb.toString()));
					}
					else 
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
					// The handles are set to null after closing so that finally does not close
					// them again.
					if (stat != null)
					{
						stat.close();
						stat = null;
					}
					if (rset != null)
					{
						rset.close();
						rset = null;
					}
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				subject = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// A reply is built only on success. On any other code, finally throws before the
			// return.
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetExportPurgeCriteria"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(strXML);
				outputXML.append(gen.closeOutputFile("WFGetExportPurgeCriteria"));
			}

		}
		catch (SQLException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			// A zero vendor code with SQLState 08S01 (communication link failure) gets a
			// JTSSQLError message. Other zero-code states leave subject unset.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jTSSQLError = new JTSSQLError(e.getSQLState());
					subject = jTSSQLError.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			}
			else
			{
				subject = e.getMessage();
			}
		}
		catch (NumberFormatException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		catch (Error e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subject = e.toString();
		}
		finally
		{
			try
			{
				if (rset != null)
				{
					rset.close();
					rset = null;
				}
				if (stat != null)
				{
					stat.close();
					stat = null;
				}
			}
			catch (Exception e)
			{}
			// Throwing from finally turns every failure path above into a WFSException.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, description,
						subject);
		}
		return outputXML.toString();
	}	
	
	/**
	 * Sets the context of a process definition.
	 * 
	 * @param con
	 * @param parser
	 * @param gen
	 * @return String
	 * @throws WFSException
	 */
	private String WMSetProcessContext(Connection con, XMLParser parser,
			XMLGenerator gen) throws WFSException
	{
		int mainCode = 0;
		int subCode = 0;
		String description = null;
		String subject = null;
		String errType = "TEMPORARY";
		StringBuffer outputXML = null;
		PreparedStatement pStat = null;
		String engineName ="";

		try
		{   // Get EngineName & Session Id
			engineName = parser.getValueOf("EngineName", "", false);
			int userId = parser.getIntOf("SessionId", 0, false);
			int processDefId = parser.getIntOf("ProcessDefId", -1, false);
			String procName = parser.getValueOf("ProcessName", "", false);
			String context = parser.getValueOf("ContextName", "", true);
			int impactOnDb = ServerProperty.getReference().getDBType(engineName);
			

			// Check Existence of Session Handle
			WFParticipant wFPart = null;
			wFPart = WFSUtil.WFCheckSession(con, userId);

			if (wFPart != null)
			{
				// check whether the user has admin rights
				if (wFPart.getscope().equalsIgnoreCase("ADMIN"))
				{
					// Both ProcessDefId and ProcessName must match. The update count is not
					// checked, so a call that matches no row still returns MainCode 0.
					pStat = con
							.prepareStatement("UPDATE ProcessDefTable SET Context = ? WHERE ProcessDefId = ? AND ProcessName = ?");

					// The context goes through DB_SetString with the database type, while the name
					// is bound as a plain string.
					WFSUtil.DB_SetString(1, context, pStat, impactOnDb);
					pStat.setInt(2, processDefId);
					pStat.setString(3, procName);
					pStat.execute();
				}
				else
				{
					mainCode = 300;
					subCode = 0;
					description = WFSErrorMsg.getMessage(mainCode);
					subject = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				subject = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WMSetProcessContext"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WMSetProcessContext"));
			}

		}
		catch (SQLException e)
		{
			WFSUtil.printErr(engineName, "", e);
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jTSSQLError = new JTSSQLError(e.getSQLState());
					subject = jTSSQLError.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			}
			else
			{
				subject = e.getMessage();
			}
		}
		catch (Exception e)
		{
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			subject = e.toString();
			errType = "TEMPORARY";
		}
		catch (Error e)
		{
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			subject = e.toString();
			errType = "TEMPORARY";
		}
		finally
		{
			try
			{
				if (pStat != null)
				{
					pStat.close();
					pStat = null;
				}
			}
			catch (Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, description,
						subject);
		}
		return outputXML.toString();
	}

}
