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

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.CLOB;

/**
 * Stores and reads purge and export criteria per process definition in wfpurgecriteriatable, and
 * finds the latest duration id of a process in WFDurationTable.
 */
public class WMProcessDefinition extends NGOServerInterface  {

	/**
	 * Sets the Purge and Archival related information whenever executed.
	 *
	 */
	public String WFSetExportPurgeCriteria(Connection sCon, XMLParser sXMLParser, XMLGenerator sXmlGen) throws JTSException,WFSException
	{
		int mainCode=0;
		int subCode=0;
		String description=null;
		String options=null;
		StringBuffer outputXML=null;
		String ief = "TEMPORARY";
		PreparedStatement pstmtQry=null;
		Statement pstmtDetails=null;
		ResultSet rsDetails=null;
		Writer out = null;
		int procDefId=0;

		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId",0,false);

			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant sWFParticipant = WFSUtil.WFCheckSession(sCon,sessionId);
			if(sWFParticipant!=null)
			{

				char operation=sXMLParser.getCharOf("Operation",'\0',false);
				String strProcDefId = sXMLParser.getValueOf("ProcessDefId","",false);

				// A comma-separated ProcessDefId is only meaningful for delete. procDefId then
				// stays 0, so insert and update with such a list work on id 0.
				if(strProcDefId.indexOf(",") ==-1)
				{
					procDefId = sXMLParser.getIntOf("ProcessDefId",-1,false);
				}


				String objName = sXMLParser.getValueOf("ObjectName","",true);
				String exportFlag = sXMLParser.getValueOf("ExportFlag","N",true);
				String criteria = sXMLParser.getValueOf("Data","",true);


				// Auto-commit is turned off so the row write and the CLOB write below commit
				// together at the end of the switch. The FOR UPDATE row lock is held until that
				// commit.
				if (sCon.getAutoCommit())
					sCon.setAutoCommit(false);

				switch(operation)
				{
					case 'I': //insert

						pstmtDetails = sCon.createStatement();

						// An insert is refused with 400/930 if either the process id or the object
						// name already exists. The break leaves the switch with nothing written.
						String sQry1=" Select ProcessDefID, ObjectName from wfpurgecriteriatable where ProcessDefID = "+procDefId
									 +" OR ObjectName = "+"'"+objName.replace("'", "''")+"'";
						rsDetails = pstmtDetails.executeQuery(sQry1);

						if(rsDetails.next())
						{
							mainCode = 400;
							subCode = 930;
							description = WFSErrorMsg.getMessage(mainCode);
							ief = "TEMPORARY";
							options = WFSErrorMsg.getMessage(subCode);
							rsDetails.close();
							rsDetails = null;
							break;
						}

						rsDetails.close();
						rsDetails = null;

						// Oracle writes the CLOB in two steps: insert an EMPTY_CLOB() placeholder,
						// then select it FOR UPDATE to get a writable locator and stream the
						// criteria into it.
						if (dbType == 2) // Oracle
						{
							pstmtDetails.execute( "Insert into wfpurgecriteriatable (ProcessDefID, "
																								+"ObjectName, ExportFlag, Data) "
																								+"values("+procDefId+","+WFSUtil.TO_STRING(objName.trim(), true, dbType)+","
																								+WFSUtil.TO_STRING(exportFlag, true, dbType)
																								+",EMPTY_CLOB()"+")");


							sQry1= "Select data From wfpurgecriteriatable Where ProcessDefID = "+procDefId+" FOR UPDATE";
							rsDetails = pstmtDetails.executeQuery(sQry1);
							if(rsDetails != null && rsDetails.next())
							{
								CLOB clob =(CLOB) rsDetails.getObject("data");
								// If Data reads as null, nothing is written and the result set is
								// left for the finally block to close.
								if(!rsDetails.wasNull())
								{
									out = clob.getCharacterOutputStream();
									char c[] = criteria.toString().toCharArray();
									out.write(c);
									out.close();
									rsDetails.close();
									rsDetails = null;
								}
							}
							pstmtDetails.close();
							pstmtDetails = null;
						}
						else
						{
							String sQry = "Insert into wfpurgecriteriatable (ProcessDefID, "
							  +"ObjectName, ExportFlag, Data) values(?,?,?,?)";

							pstmtQry = sCon.prepareStatement(sQry);

							pstmtQry.setInt(1,procDefId);
							int n=2;
							WFSUtil.DB_SetString(n++,objName.trim(),pstmtQry,dbType);
							WFSUtil.DB_SetString(n++,exportFlag,pstmtQry,dbType);
							// The stream length must equal the character count of criteria, e.g.
							// 120 for a 120-character string.
							pstmtQry.setCharacterStream(n++,new StringReader(criteria.toString()), criteria.toString().length());
							pstmtQry.executeUpdate();
							pstmtQry.close();
							pstmtQry=null;
						}
						break;

					case 'U': // update
						if(dbType == 2 ) // Oracle
						{
							pstmtDetails = sCon.createStatement();
							// Data is reset to EMPTY_CLOB() and then rewritten through the
							// locator. If no row has this id, the update and the select match
							// nothing and the call still succeeds.
							String sTemp =  "Update wfpurgecriteriatable Set ObjectName="+"'"+objName.replace("'", "''")+"'"
												 ;

							sTemp +=  " , ExportFlag="+"'"+exportFlag.replace("'", "''")+"', Data= EMPTY_CLOB() where ProcessDefID = "+procDefId;
							pstmtDetails.execute(sTemp);


							sQry1= "Select data From wfpurgecriteriatable Where ProcessDefID = "+procDefId+" FOR UPDATE";

							rsDetails = pstmtDetails.executeQuery(sQry1);
							if(rsDetails != null && rsDetails.next())
							{
								CLOB clob = (oracle.sql.CLOB)rsDetails.getObject("data");
								if(!rsDetails.wasNull())
								{
									out = clob.getCharacterOutputStream();
									char c[] = criteria.toString().toCharArray();
									out.write(c);
									out.close();
									rsDetails.close();
									rsDetails = null;
								}
							}
							pstmtDetails.close();
							pstmtDetails = null;
						}
						else
						{
							String sQry = "Update wfpurgecriteriatable Set ObjectName= "+"?"+","
												+" ExportFlag= "+"?"+","
												+" Data= "+"?"
												+" where ProcessDefID = "+"?";

							pstmtQry = sCon.prepareStatement(sQry);

							int p=1;
							WFSUtil.DB_SetString(p++,objName.trim(),pstmtQry,dbType);
							WFSUtil.DB_SetString(p++,exportFlag,pstmtQry,dbType);
							pstmtQry.setCharacterStream(p++,new StringReader(criteria.toString()),criteria.toString().length());
							pstmtQry.setInt(p++,procDefId);
							pstmtQry.executeUpdate();
							pstmtQry.close();
							pstmtQry=null;
						}
                        break;

					case 'D': //delete
						// rebuild the comma separated id list from numbers only
						StringBuffer idList = new StringBuffer();
						String[] ids = strProcDefId.split(",");
						for(int k = 0; k < ids.length; k++)
						{
							if(k > 0)
								idList.append(",");
							// Each id is rebuilt with parseInt, so text other than an integer,
							// including an empty list, raises NumberFormatException and reports
							// 400/802. Example: " 3, 7" becomes "3,7".
							idList.append(Integer.parseInt(ids[k].trim()));
						}
						pstmtQry = sCon.prepareStatement("Delete from wfpurgecriteriatable where ProcessDefID in("+idList+")");
						pstmtQry.execute();
						pstmtQry.close();
						pstmtQry=null;
						break;
				}// switch end

				// Commits only when the switch ran with auto-commit off, then restores auto-commit
				// for the connection's next user.
				if(!sCon.getAutoCommit())
				{
					sCon.commit();
					sCon.setAutoCommit(true);
				}

			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				options = WFSErrorMsg.getMessage(subCode);
				ief = "TEMPORARY";
			}
			// The output is built only on success. On failure the throw in finally replaces the
			// return below, so a null outputXML is never dereferenced.
			if(mainCode == 0)
      {
        outputXML = new StringBuffer(500);
        outputXML.append(sXmlGen.createOutputFile("WFSetExportPurgeCriteria"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(sXmlGen.closeOutputFile("WFSetExportPurgeCriteria"));
      }
		}
		catch ( SQLException sqlEx)
		{
			WFSUtil.printErr("",sqlEx );
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "FATAL";
			if(sqlEx.getErrorCode()==0)
			{
				// With error code 0, options is set only for SQL state 08S01, a communication link
				// failure. Any other state leaves options null.
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSqlError = new JTSSQLError(sqlEx.getSQLState());
					options = jtsSqlError.getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
				}
			}
			else
			options = sqlEx.getMessage();
		}
		catch(NumberFormatException ne)
		{
			WFSUtil.printErr("", ne);
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(NullPointerException ne)
		{
			WFSUtil.printErr("",ne);
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(Exception ex)
		{
			WFSUtil.printErr("",ex);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ex.toString();
		}
		catch(Error err)
		{
			WFSUtil.printErr("",err);
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = err.toString();
		}
		finally
		{
			try
			{
				if(rsDetails != null)
				{
					rsDetails.close();
					rsDetails = null;
			  }

				if(pstmtQry != null)
				{
					pstmtQry.close();
					pstmtQry = null;
				}

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
					pstmtDetails = null;
				}
			}
			catch(Exception ec){
			}
			// This is the single exit for all failures, including session check failure (11) and
			// duplicate insert (400/930).
			if(mainCode != 0)
			{
				throw new WFSException(mainCode,subCode,ief,description,options);
			}
		}
		return outputXML.toString();
	}

	/**
	 *	Retrieves the archival and purging details for Process Definitions.
	 */
	public String WFGetExportPurgeCriteria(Connection sCon, XMLParser sXMLParser, XMLGenerator sXmlGen) throws JTSException,WFSException
	{
		int mainCode=0;
		int subCode=0;
		ResultSet rsDetails=null;
		String description=null;
		String options=null;
		StringBuffer outputXML=null;
		String ief = "TEMPORARY";
		Statement pstmtDetails=null;

		String sQry = "";

		StringBuffer strBuff = new StringBuffer(100);

		try
		{
			int sessionId = sXMLParser.getIntOf("SessionId",0,false);

			String engineName = sXMLParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant sWFParticipant = WFSUtil.WFCheckSession(sCon,sessionId);
			String objName = sXMLParser.getValueOf("ObjectName","",true);
			// -1 means no ProcessDefId filter was supplied.
			int procDefId = sXMLParser.getIntOf("ProcessDefId",-1,true);

			if(sWFParticipant!=null)
			{
				String sTemp = "";

				if(objName == "" && procDefId == -1)
				{
					sQry = 		 "select ObjectName, ExportFlag, processdeftable.ProcessName,  processdeftable.VersionNo, wfpurgecriteriatable.ProcessDefId "
							   + "from wfpurgecriteriatable, processdeftable ";

					sQry +=   "where wfpurgecriteriatable.processdefid = processdeftable.processdefid ";
				}
				else
				{
					if(objName !="")
						sTemp = " And objectName = "+"'"+objName.replace("'", "''")+"' ";

					if(procDefId != -1)
						sTemp  += " And wfpurgecriteriatable.processDefID = "+procDefId;

					// The filtered query also returns the Data column. The full list omits Data
					// but adds VersionNo.
					sQry = 		"select  ObjectName, ExportFlag, processdeftable.ProcessName, wfpurgecriteriatable.ProcessDefId,"
							+" Data from wfpurgecriteriatable, processdeftable ";


					sQry +=   " where wfpurgecriteriatable.processdefid = processdeftable.processdefid "
							+ sTemp ;
				}

				pstmtDetails = sCon.createStatement();

        rsDetails = pstmtDetails.executeQuery(sQry);

				if(objName == "" && procDefId == -1)
				{
					int iCounter = 0;
					strBuff.append("<List>");
					while(rsDetails.next())
					{
						strBuff.append("<ObjectList>\n");

						strBuff.append(sXmlGen.writeValueOf("ObjectName", rsDetails.getString(1)));

						strBuff.append(sXmlGen.writeValueOf("ExportFlag", rsDetails.getString(2)));

						strBuff.append(sXmlGen.writeValueOf("ProcessName", rsDetails.getString(3)));

						strBuff.append(sXmlGen.writeValueOf("Version", String.valueOf(rsDetails.getFloat(4))));

						strBuff.append(sXmlGen.writeValueOf("ProcessDefId", String.valueOf(rsDetails.getInt(5))));

						strBuff.append("</ObjectList>\n");

						iCounter++;
					}
					strBuff.append("</List>");

					// An empty list is reported as error 18 rather than as an empty List element.
					if(iCounter == 0)
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
				}
				else
				{
					Reader reader = null;
					StringBuffer stringBuffer = new StringBuffer(100);
					// Only the first matching row is returned, even if the filters match several.
					if(rsDetails.next())
					{
						strBuff.append(sXmlGen.writeValueOf("ObjectName", rsDetails.getString(1)));

						strBuff.append(sXmlGen.writeValueOf("ExportFlag", rsDetails.getString(2)));

						strBuff.append(sXmlGen.writeValueOf("ProcessName", rsDetails.getString(3)));

						strBuff.append(sXmlGen.writeValueOf("ProcessDefId", String.valueOf(rsDetails.getInt(4))));

						if (dbType == 2 ) // Oracle
						{
							reader= ((CLOB) rsDetails.getObject(5)).getCharacterStream();
						}
						else
						{
							reader = rsDetails.getCharacterStream(5);
						}

						char cbuf[] = new char[2048];
						int charRead = 0;

						// Reads the CLOB in 2048-character chunks until read returns -1. Example:
						// 5000 characters arrive as 2048, 2048 and 904.
						for(charRead = reader.read(cbuf, 0, 2048); charRead > 0; charRead = reader.read(cbuf, 0, 2048))
						{
							stringBuffer.append(new String(cbuf, 0, charRead));
						}

                        reader.close();

						strBuff.append(sXmlGen.writeValueOf("Data", stringBuffer.toString()));
					}
					else
					{
						mainCode = 18;
						subCode = 0;
						description = WFSErrorMsg.getMessage(mainCode);
					}
				}

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
				}

				if(rsDetails != null)
				{
					rsDetails.close();
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				description = WFSErrorMsg.getMessage(mainCode);
				options = WFSErrorMsg.getMessage(subCode);
				ief = "TEMPORARY";
			}
			if(mainCode == 0)
			{
        outputXML = new StringBuffer(500);
        outputXML.append(sXmlGen.createOutputFile("WFGetExportPurgeCriteria"));
        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        outputXML.append(strBuff);
        outputXML.append(sXmlGen.closeOutputFile("WFGetExportPurgeCriteria"));
			}
		}
		catch ( SQLException sqlEx)
		{

			sqlEx.printStackTrace();
			mainCode = 2;
			subCode = 801;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "FATAL";
			if(sqlEx.getErrorCode()==0)
			{
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSqlError = new JTSSQLError(sqlEx.getSQLState());
					options = jtsSqlError.getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
				}
			}
			else
			options = sqlEx.getMessage();
		}
		catch(NumberFormatException ne)
		{

			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(NullPointerException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ne.toString();
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = ex.toString();
		}
		catch(Error err)
		{
			err.printStackTrace();
			mainCode = 400;
			subCode = 804;
			description = WFSErrorMsg.getMessage(mainCode);
			ief = "TEMPORARY";
			options = err.toString();
		}

		finally
		{
			try
			{
				if(rsDetails != null)
				{
					rsDetails.close();
					rsDetails = null;
			  }

				if(pstmtDetails != null)
				{
					pstmtDetails.close();
					pstmtDetails = null;
				}
			}
			catch(Exception ec){
			}

			if(mainCode != 0)
			{
				throw new WFSException(mainCode,subCode,ief,description,options);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Returns the largest durationId recorded for procdefId, or 0 when the process has none. The
	 * subquery then yields 0 and the outer select usually finds no row.
	 */
	private int getMaxDurationId(Connection con, int procdefId, int shrdLock) throws Exception
	{

		Statement stmt = null;
		ResultSet rs = null;
		int durationId = 0;

		try{

			stmt = con.createStatement();
			// The outer select reads the row again so the lock prefix and suffix chosen by
			// shrdLock apply to the row that is returned.
			rs = stmt.executeQuery( " SELECT durationId FROM WFDurationTable "
									+ WFSUtil.getLockPrefixStr(shrdLock) + " WHERE durationId = (SELECT "
									+ WFSUtil.isnull("max(durationId)","0",shrdLock) + " FROM WFDurationTable "
									+  " WHERE processdefid = " + procdefId + ") "
									+  " AND processdefid = " + procdefId + " "
									+ WFSUtil.getLockSuffixStr(shrdLock));

			if(rs.next())
			{
				durationId = rs.getInt("durationId");
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(java.sql.SQLException e){}
		}

		return durationId;
	}
}
