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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Request handlers for export-table upkeep and audit-trail document rows. Each one turns any
 * failure into a WFSException carrying a main code, sub code, error type, subject and description.
 */
public class WFServicesData extends NGOServerInterface
{

//WMRegenerateCSV
	public String WMRegenerateCSV(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException 
	{
		// Resets matching export rows to status N and clears their file name, file time and
		// sequence number. Rows are picked by file name (Choice F) or by process instance id
		// (Choice P, the default). Any other Choice runs no update and still answers with MainCode
		// 0.
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		StringBuffer outputXML = new StringBuffer();

		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessDefinitionId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			char choice = parser.getCharOf("Choice", 'P', true);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			boolean commitFlag = false;

			if (ps != null)
			{
				String exportTable = null;
				StringBuffer query = new StringBuffer();
				// Only the first row matching this process and activity supplies the export table
				// name. When no row matches, exportTable stays null.
				String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId
						+ " and ActivityId = " + activityId;
				stmt = con.createStatement();
				rs = stmt.executeQuery(exec);

				if (rs != null && rs.next())
				{
					exportTable = rs.getString(1);

					rs.close();
					rs = null;
				}

				stmt.close();
				stmt = null;
				XMLParser parserIt = new XMLParser();

				// commitFlag is set only when this method turned auto-commit off. So the commit
				// and rollback below act only on a transaction begun here, and a caller's open
				// transaction is left for the caller.
				if (con.getAutoCommit())
				{
					con.setAutoCommit(false);
					commitFlag = true;
				}

				switch (choice)
				{
					case 'F':
					{
						String fName = null;
						parserIt.setInputXML(parser.getValueOf("Files"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("File");
							query = new StringBuffer();
							// The lock prefix and suffix are dbType-specific text from WFSUtil,
							// placed after the table name and at the end of the statement.
							query.append("Update ").append(exportTable).append(WFSUtil.getLockPrefixStr(dbType))
									.append(" Set Status = 'N', ExportFileName = null,");
							query.append(" ExportFileDateTime = null, SequenceNumber = null where ExportFileName = ?");
							query.append(WFSUtil.getLockSuffixStr(dbType));
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							// Kept in stmt so the finally block closes the prepared statement on
							// every exit path.
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								// Repeated File tags are read through a cursor: the first call
								// starts it and each later call moves it on. The calls must keep
								// this order, one per batch entry.
								if (i == 0)
									fName = parserIt.getFirstValueOf("File");
								else
									fName = parserIt.getNextValueOf("File");

								WFSUtil.DB_SetString(1, fName, pstmt, dbType);

								WFSUtil.printOut("[WMRegerateCSV] Query " + i + "--> " + query + " [" + fName + "]");
								pstmt.addBatch();
							}

							// Holds one update count per file name; a count of 0 means that name
							// matched no row.
							int[] resArray = pstmt.executeBatch();

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									// Turning auto-commit back on here makes the commit check
									// below false, so nothing is committed after a rollback.
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									break;
								}
							}

							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;

					case 'P':
					{
						String pinst = null;
						parserIt.setInputXML(parser.getValueOf("Records"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("Record");
							query = new StringBuffer();
							query.append("Update ").append(exportTable).append(WFSUtil.getLockPrefixStr(dbType))
									.append(" Set Status = 'N', ExportFileName = null,");
							query.append("ExportFileDateTime = null, SequenceNumber = null where ProcessInstanceId = ?");
							query.append(WFSUtil.getLockSuffixStr(dbType));
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									pinst = parserIt.getFirstValueOf("Record");
								else
									pinst = parserIt.getNextValueOf("Record");

								WFSUtil.DB_SetString(1, pinst, pstmt, dbType);

								WFSUtil.printOut("[WMRegerateCSV] Query " + i + "--> " + query + " [" + pinst + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									// A nonzero main code makes the finally block throw. So one
									// unmatched process instance rolls back the whole batch and
									// fails the request.
									mainCode = -1;
									break;
								}
							}

							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;
				}// end switch(choice);
			}// check session
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		}
		catch (SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// When the vendor code is 0, only SQL state 08S01 gets a description; any other state
			// leaves descr null.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		}
		catch (WFSException e)
		{
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e)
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
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{}

			// Throwing here replaces the normal return, so the success XML below is built only
			// when no step set an error.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);

		}
		if (mainCode == 0)
		{
			outputXML.append(gen.createOutputFile("WMRegerateCSV"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WMRegerateCSV"));
		}

		return outputXML.toString();
	}// end WMRegerateCSV;

//WMPurgeCSV
	public String WMPurgeCSV(Connection con, XMLParser parser, XMLGenerator gen) throws WFSException 
	{
		// Deletes export rows in one batch, by file name (Choice F, the default) or by process
		// instance id (Choice P). The transaction and error rules are the same as in
		// WMRegenerateCSV.
		int mainCode = 0, subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String subject = null, errType = null, descr = null;
		StringBuffer outputXML = new StringBuffer();

		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			String engine = parser.getValueOf("EngineName");
			int processId = parser.getIntOf("ProcessDefinitionId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant ps = WFSUtil.WFCheckSession(con, sessionID);
			char choice = parser.getCharOf("Choice", 'F', true);
			boolean commitFlag = false;

			if (ps != null)
			{
				String exportTable = null;
				StringBuffer query = new StringBuffer();
				String exec = "Select TableName from wfexporttable where ProcessDefId = " + processId
						+ " and ActivityId = " + activityId;
				stmt = con.createStatement();
				rs = stmt.executeQuery(exec);

				if (rs != null && rs.next())
				{
					exportTable = rs.getString(1);
					rs.close();
					rs = null;
				}
				stmt.close();
				stmt = null;
				XMLParser parserIt = new XMLParser();

				if (con.getAutoCommit())
				{
					con.setAutoCommit(false);
					commitFlag = true;
				}

				switch (choice)
				{
					case 'F':
					{
						String fName = null;
						parserIt.setInputXML(parser.getValueOf("Files"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("File");
							query = new StringBuffer();
							query.append("Delete From ").append(exportTable).append(" where ExportFileName = ?");
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									fName = parserIt.getFirstValueOf("File");
								else
									fName = parserIt.getNextValueOf("File");

								WFSUtil.DB_SetString(1, fName, pstmt, dbType);

								WFSUtil.printOut("[WMPurgeCSV] Query " + i + "--> " + query + " [" + fName + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();
							// The update counts are already in resArray, so the statement can
							// close now. Nulling stmt keeps finally from closing it a second time.
							stmt.close();
							stmt = null;

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									break;
								}
							}

							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;

					case 'P':
					{
						String pinst = null;
						parserIt.setInputXML(parser.getValueOf("Records"));

						if (parserIt != null)
						{
							int noOfRecords = parserIt.getNoOfFields("Record");
							query = new StringBuffer();
							query.append("Delete from ").append(exportTable).append(" where ProcessInstanceId = ?");
							PreparedStatement pstmt = con.prepareStatement(query.toString());
							stmt = pstmt;

							for (int i = 0; i < noOfRecords; i++)
							{
								if (i == 0)
									pinst = parserIt.getFirstValueOf("Record");
								else
									pinst = parserIt.getNextValueOf("Record");

								WFSUtil.DB_SetString(1, pinst, pstmt, dbType);

								WFSUtil.printOut("[WMPurgeCSV] Query " + i + "--> " + query + " [" + pinst + "]");
								pstmt.addBatch();
							}

							int[] resArray = pstmt.executeBatch();
							stmt.close();
							stmt = null;

							for (int i = 0; i < resArray.length; i++)
							{
								if (resArray[i] <= 0)
								{
									if (commitFlag && !con.getAutoCommit())
									{
										con.rollback();
										con.setAutoCommit(true);
									}

									// As in WMRegenerateCSV, an unmatched process instance rolls
									// back every delete and fails the request.
									mainCode = -1;
									break;
								}
							}

							if (commitFlag && !con.getAutoCommit())
							{
								con.commit();
								con.setAutoCommit(true);
							}
						}
					}
					break;
				}// end switch(choice);
			}// check session
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		}
		catch (SQLException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
		}
		catch (WFSException e)
		{
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = e.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);
		}
		catch (NullPointerException e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch (Exception e)
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e)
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
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		if (mainCode == 0)
		{
			outputXML.append(gen.createOutputFile("WMPurgeCSV"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("WMPurgeCSV"));
		}

		return outputXML.toString();
	}// end WMPurgeCSV;

//WFPopulateAuditTrailList
	public String WFPopulateAuditTrailList( Connection con, XMLParser parser, XMLGenerator gen ) throws JTSException, WFSException
	{
		// Inserts one document row into WFAuditTrailDocTable. Only a session whose participant
		// type is P may do this; no session or any other type fails with main code 11.
		StringBuffer outputXML=new StringBuffer(500);
		PreparedStatement pstmt = null;
		int mainCode = 0, subCode = 0;
		String subject = null, descr = null, errType = "TEMPORARY";
		int dbType = 0;
		try
		{
			int sessionID = parser.getIntOf( "SessionId", 0, false );
			String engine = parser.getValueOf( "EngineName" );
			int processdefId = parser.getIntOf( "ProcessDefId", 0, false);
			String processInstanceId = parser.getValueOf( "ProcessInstanceId", "", false );
			int workitemId = parser.getIntOf( "WorkitemId", 0, false );
			int activityId = parser.getIntOf( "ActivityId", 0, false );
			int docId = parser.getIntOf( "DocId", 0, false );
			int parentFolder = parser.getIntOf( "ParentFolderIndex", 0, false );
			// The VoulmeIndex and AppSeverPort tags are read exactly as spelled here, so callers
			// must send those names. Each numeric tag is given 0 as its default.
			int volId = parser.getIntOf( "VoulmeIndex", 0, false );
			String appServerIP = parser.getValueOf( "AppServerIP" );
			int appServerPort = parser.getIntOf( "AppSeverPort", 0, false );
			String appServerType = parser.getValueOf( "AppServerType");
			String cabinetName = parser.getValueOf( "dmsEngineName" );
			String deleteAudit = parser.getValueOf( "deleteAudit", "", false );

			dbType = ServerProperty.getReference().getDBType( engine);
			WFParticipant participant = WFSUtil.WFCheckSession( con, sessionID);

			if ( participant!=null &&  participant.gettype()=='P')
			{
				// Positional insert: the twelve markers plus the literals N'N' and NULL must line
				// up with the table's column order, fourteen values in all.
				pstmt = con.prepareStatement( "Insert into WFAuditTrailDocTable values ( ?,?,?,?,?,?,?,?,?,?,?,?,N'N',NULL)" );
				pstmt.setInt( 1, processdefId);
				WFSUtil.DB_SetString( 2, processInstanceId, pstmt, dbType);
				pstmt.setInt( 3, workitemId);
				pstmt.setInt( 4, activityId);
				pstmt.setInt( 5, docId);
				pstmt.setInt( 6, parentFolder);
				pstmt.setInt( 7, volId);
				WFSUtil.DB_SetString(8, appServerIP,pstmt,dbType);
				pstmt.setInt( 9, appServerPort);
				WFSUtil.DB_SetString(10, appServerType,pstmt,dbType);
				WFSUtil.DB_SetString(11, cabinetName,pstmt,dbType);
				WFSUtil.DB_SetString(12, deleteAudit,pstmt,dbType);
				
				pstmt.executeUpdate();
				pstmt.close();
			}// end of if
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage( mainCode);
				descr = WFSErrorMsg.getMessage( subCode);
				errType = "TEMPORARY";
			}
			// Unlike the CSV handlers, the success XML is built inside the try block. Any error
			// set earlier is thrown from finally instead.
			if(mainCode==0)
			{
				outputXML.append(gen.createOutputFile("WFPopulateAuditTrailList"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFPopulateAuditTrailList"));
			}
		}// end of try
		catch( SQLException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 15;
			subCode = 801;
			errType = "FATAL";
			WFSUtil.printErr("error code in populate audittraillist >> "+e.getErrorCode());
			if(e.getErrorCode()==0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			// duplicate key violation
			else if((dbType==1 && e.getErrorCode()==2627) || (dbType==2 && e.getErrorCode()==1))
			{
				mainCode=980;
				descr=e.getMessage();
			}
			else
			descr = e.getMessage();
			 // The subject is looked up after the branch so that it reflects the 980 remapping.
			 subject=WFSErrorMsg.getMessage(mainCode);
		}
		catch( NumberFormatException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( NullPointerException e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( WFSException e)
		{
			// Every WFSException here, including one from the session check, is reported as main
			// code 18 with sub code 0; its own codes are dropped.
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage( subCode);
		}
		catch( JTSException e)
		{
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch( Exception e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch( Error e)
		{
			WFSUtil.printErr( "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage( mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch( Exception e)
			{}
			if (mainCode != 0)
				throw new WFSException( mainCode, subCode, errType, subject, descr);
		}// end of finally
		return outputXML.toString();
	}//end of populate audittrail list

}//End of Class.
