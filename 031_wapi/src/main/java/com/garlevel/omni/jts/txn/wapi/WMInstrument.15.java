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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMInstrument extends NGOServerInterface
{
	/**
	 * Sets Status on the export row identified by ExportDataId in TableName and clears its lock
	 * fields in one transaction.
	 */
	public String WFSetRecordStatusForExport(Connection dbConnection, XMLParser inputXML, XMLGenerator outputXML) throws JTSException, WFSException {
		StringBuffer outputXMLBuf = null;
		Statement statement = null;
		ResultSet resultSet = null;

		// Starts at 400, so a valid session with a blank TableName never reaches mainCode 0 and
		// ends in the exception thrown from finally.
		int mainCode = 400;
		int subCode = 0;
		String errStr = null;
		String recdStr = null;
		String sType = "TEMPORARY";
		boolean bAutoCommitValueChanged = false;

		try{
			// Parse Input XML
			int sessionId = inputXML.getIntOf("SessionId", 0, false);
			String engineName = inputXML.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engineName);
			inputXML.getValueOf("CSName");
			String fileType = inputXML.getValueOf("Status");
			int exportDataId = inputXML.getIntOf("ExportDataId",0, false);
			String tableName = inputXML.getValueOf("TableName");

			// Check JTS_SESSIONID is valid session
			WFParticipant participant = WMUser.WFCheckUpdateSession(dbConnection, sessionId, dbType);
            String userName="";
			// Only participants of type 'P' may change export status.
			if((participant==null)||(participant.gettype() != 'P')) {
				mainCode = 11;
				subCode = 0;
				errStr=WFSErrorMsg.getMessage(mainCode);
				recdStr=WFSErrorMsg.getMessage(subCode);
				sType = "TEMPORARY";
			} else {
				// Valid session
				if(tableName == null || tableName.equals("") || tableName.trim().length() <= 0) {
					// Table name is not given so nothing to do
				} else {
					// TableName is concatenated into the UPDATE because an identifier cannot be
					// bound as a parameter, so it must pass the character check first. The trimmed
					// value is both checked and used.
					if (!isValidTableName(tableName.trim())) {
						throw new IllegalArgumentException("Invalid TableName");
					}
					// Update the status and release the lock inside one transaction
					if (dbConnection.getAutoCommit()) {
						dbConnection.setAutoCommit(false);
						bAutoCommitValueChanged = true;
					}
					statement = dbConnection.createStatement();
					// exportDataId is an int, so it is concatenated as a bare number. Status goes
					// through TO_STRING as a quoted literal for dbType.
					statement.executeUpdate(" UPDATE " + tableName.trim()
							+ " SET Status = " + WFSUtil.TO_STRING(fileType, true, dbType)
							+ " , LockedByName = null "
							+ " , LockedTime = null "
							+ " , LockStatus  = " + WFSUtil.TO_STRING("N", true, dbType)
							+ " WHERE ExportDataId = " + exportDataId);

					mainCode = 0;
					// Commit only when this method turned auto-commit off. A connection that
					// arrived with auto-commit off keeps the update inside the caller's
					// transaction. The flag is cleared so the finally block does not roll back
					// committed work.
					if (bAutoCommitValueChanged) {
						dbConnection.commit();
						dbConnection.setAutoCommit(true);
						bAutoCommitValueChanged = false;
					}

					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					if (statement != null) {
						statement.close();
						statement = null;
					}
				} // End of if (tableName == null || tableName.equals(""))
			} // End of session check

			if (mainCode == 0) {
				// Prepare output XML file
				outputXMLBuf = new StringBuffer( 500);
				String strCreateOutputFile = outputXML.createOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCreateOutputFile);
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				String strCloseOutputFile = outputXML.closeOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCloseOutputFile);
			}

			if (mainCode == 18) {
				outputXMLBuf = new StringBuffer( 500);
				outputXMLBuf.append(
						outputXML.writeError("WFSetRecordStatusForExport",
								18, subCode, "TEMPORARY",
								WFSErrorMsg.getMessage(18), ""));
				int nIndex = outputXMLBuf.indexOf("</WFSetRecordStatusForExport_Output>");
				outputXMLBuf.delete(nIndex, outputXMLBuf.length());
				String strCloseOutputFile1 = outputXML.closeOutputFile("WFSetRecordStatusForExport");
				outputXMLBuf.append(strCloseOutputFile1);
				mainCode = 0;
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			mainCode = 15;
			subCode = 801;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "FATAL";
			// An error code of 0 with SQLState 08S01 gets a JTSSQLError message. Any other
			// SQLState with error code 0 leaves recdStr null.
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError JTSErr = new JTSSQLError(sqle.getSQLState());
					recdStr = JTSErr.getMessage()+"(SQL State : "+sqle.getSQLState()+")";
				}
			} else {
				recdStr = sqle.getMessage();
			}

			// Rolls back whenever auto-commit is off, whoever switched it off. By the time finally
			// runs, auto-commit is back on, so it does not roll back again.
			if (dbConnection != null) {
				try {
					if (!dbConnection.getAutoCommit()) {
						dbConnection.rollback();
						dbConnection.setAutoCommit(true);
					}
				} catch (Exception e) {
				}
			}
		} catch (NumberFormatException numberFormatException) {
			WFSUtil.printErr("", numberFormatException);
			mainCode = 400;
			subCode = 802;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = numberFormatException.toString();
		} catch (NullPointerException nullPointerException) {
			WFSUtil.printErr("", nullPointerException);
			mainCode = 400;
			subCode = 803;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = nullPointerException.toString();
		} catch (WFSException wfsException) {
			mainCode = 18;
			subCode = 0;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsException) {
			mainCode = 400;
			subCode = jtsException.getErrorCode();
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = jtsException.getMessage();
		} catch (Exception exception) {
			WFSUtil.printErr("", exception);
			mainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = exception.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			mainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(mainCode);
			sType = "TEMPORARY";
			recdStr = error.toString();
		} finally {
			try {
				// Reached with the flag still set only when the update did not get as far as the
				// commit, so the pending update is rolled back here.
				if (bAutoCommitValueChanged) {
					// If rollback is to be done
					if (!dbConnection.getAutoCommit()) {
						dbConnection.rollback();
						dbConnection.setAutoCommit(true);
					}
				}
			} catch (Exception e) {
			}
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			} catch (Exception e) {
			}
			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}

			// Every exception is caught above, so this throw is the only way an error leaves the
			// method.
			if(mainCode != 0) {
				throw new WFSException(mainCode,subCode,sType,errStr,recdStr);
			}
		} // End of finally

		// Only reached when mainCode is 0, and in that case outputXMLBuf has been built.
		return outputXMLBuf.toString();
	}

	/**
	 * Accepts letters, digits, '_', '$', '#' and '.', so a schema-qualified name such as
	 * "schema.table" passes. Empty or null returns false.
	 */
	private static boolean isValidTableName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the work item this user already has locked, or else locks the first row with Status
	 * "R" and no LockedBy for this user.
	 */
	public String WFGetNextWorkitemforArchiveAudit(Connection dbConnection, XMLParser inputXML, XMLGenerator outputXML) throws JTSException, WFSException {
		StringBuffer outputXMLBuf = null;
		int MainCode = 0;
		int subCode = 0;
		StringBuffer addDetailsBuf = new StringBuffer(500);
		StringBuffer queryBuffer = new StringBuffer(100);
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String errStr = null;
		String recdStr = null;
		String sType = "TEMPORARY";
		int engineSession = 0;
		try{
			// Parse Input XML
			int sessionId = inputXML.getIntOf("SessionId", 0, false);
			String engineName = inputXML.getValueOf("EngineName");
			String csName = inputXML.getValueOf("CSName");

			int dbType = ServerProperty.getReference().getDBType(engineName);

			// Check JTS_SESSIONID is valid session
			WFParticipant participant = WFSUtil.WFCheckSession(dbConnection, sessionId);

			if((participant==null)||(participant.gettype() != 'P')) {
				MainCode = 11;
				subCode = 0;
				errStr=WFSErrorMsg.getMessage(MainCode);
				recdStr=WFSErrorMsg.getMessage(subCode);
				sType = "TEMPORARY";
			} else {
				participant.getid();
				String userName = participant.getname();
				// Valid session
				if(csName != null && !csName.trim().equals("")) {
					// CS Session
					preparedStatement = dbConnection.prepareStatement( "Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), preparedStatement, dbType);
					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					if (resultSet != null && resultSet.next()) {
						engineSession = resultSet.getInt(1);
					}
					if (resultSet != null) {
						resultSet.close();
					}
					if (preparedStatement != null) {
						preparedStatement.close();
						preparedStatement = null;
					}
				}
				queryBuffer.append("Select ");
				// Both dialect forms limit the query to a single row. Any other dbType gets no
				// limit, and only the first row is read.
				if (dbType == 1) {
					queryBuffer.append("Top 1 ");
				}
				queryBuffer.append(" * From WFAuditTrailDocTable where Status = ? and LockedBy =? ");
				if (dbType == 2) {
					queryBuffer.append(" and ROWNUM < 2 ");
				}

				String query = queryBuffer.toString();

				preparedStatement = dbConnection.prepareStatement(query);
				WFSUtil.DB_SetString(1, "L", preparedStatement, dbType);
				WFSUtil.DB_SetString(2, userName, preparedStatement, dbType);
				preparedStatement.execute();
				resultSet = preparedStatement.getResultSet();
				// A row already marked "L" for this user is returned again instead of locking a
				// new one, so a repeated call hands back the same work item.
				if (resultSet != null && resultSet.next()) {
					// Record already locked by this user
					addDetailsBuf.append( outputXML.writeValueOf("ProcessDefId", resultSet.getString(1)));
					addDetailsBuf.append( outputXML.writeValueOf("ProcessInstanceId", resultSet.getString(2)));
					addDetailsBuf.append( outputXML.writeValueOf("WorkitemId", resultSet.getString(3)));
					addDetailsBuf.append( outputXML.writeValueOf("ActivityId", resultSet.getString(4)));
					addDetailsBuf.append( outputXML.writeValueOf("DocId", resultSet.getString(5)));
					addDetailsBuf.append( outputXML.writeValueOf("ParentFolderIndex", resultSet.getString(6)));
					addDetailsBuf.append( outputXML.writeValueOf("VolId", resultSet.getString(7)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerIP", resultSet.getString(8)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerPort", resultSet.getString(9)));
					addDetailsBuf.append( outputXML.writeValueOf("AppServerType", resultSet.getString(10)));
					addDetailsBuf.append( outputXML.writeValueOf("CabinetName", resultSet.getString(11)));

					preparedStatement.close();
					resultSet.close();

				} else {
					// Previous steps searches for a record which is locked
					// previously by this user. If no rows are found, then new
					// workitem is taken up.
					if(dbConnection.getAutoCommit()) {
						dbConnection.setAutoCommit(false);
					}
					queryBuffer.setLength(0);

					queryBuffer.append("Select ");
					if(dbType == 1){
						queryBuffer.append( "Top 1 ");
					}
					// The hint goes right after the table name, which is where dbType 1 expects
					// it.
					String updLock = ((dbType == 1) ? " (UPDLOCK) " : " ");
					queryBuffer.append("  * From WFAuditTrailDocTable " + updLock
							+ " where Status = ? and LockedBy IS NULL " );
					if (dbType == 2) {
						queryBuffer.append(" and ROWNUM < 2 FOR UPDATE");
					}
					query = queryBuffer.toString();
					String stmt = query;

					// Both objects from the first query are still open at this point and must be
					// closed before the statement variable is reused.
					preparedStatement.close();
					resultSet.close();
					preparedStatement = dbConnection.prepareStatement(
							stmt);
					WFSUtil.DB_SetString(1,"R", preparedStatement, dbType);
					preparedStatement.execute();

					resultSet = preparedStatement.getResultSet();


					if (resultSet != null && resultSet.next()) {
						// Fetch values from result set and lock it
						addDetailsBuf.append( outputXML.writeValueOf("ProcessDefId", resultSet.getString(1)));
						String processInstanceId = resultSet.getString(2);
						addDetailsBuf.append( outputXML.writeValueOf("ProcessInstanceId", processInstanceId));

						// Read as int so it can be bound with setInt in the UPDATE's WorkitemId
						// condition.
						int workitemId = resultSet.getInt(3);
						addDetailsBuf.append( outputXML.writeValueOf("WorkitemId", ( workitemId + "")));

						addDetailsBuf.append( outputXML.writeValueOf("ActivityId", resultSet.getString(4)));
						addDetailsBuf.append( outputXML.writeValueOf("DocId", resultSet.getString(5)));
						addDetailsBuf.append( outputXML.writeValueOf("ParentFolderIndex", resultSet.getString(6)));
						addDetailsBuf.append( outputXML.writeValueOf("VolId", resultSet.getString(7)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerIP", resultSet.getString(8)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerPort", resultSet.getString(9)));
						addDetailsBuf.append( outputXML.writeValueOf("AppServerType", resultSet.getString(10)));
						addDetailsBuf.append( outputXML.writeValueOf("CabinetName", resultSet.getString(11)));
						// Close the select statement before running the update
						preparedStatement.close();
						preparedStatement = dbConnection.prepareStatement("Update WFAuditTrailDocTable " +
								"set Status = ? , LockedBy = ? where ProcessInstanceId = ? and WorkitemId = ? ");

						WFSUtil.DB_SetString(1,"L", preparedStatement, dbType);
						WFSUtil.DB_SetString(2, userName, preparedStatement, dbType);
						WFSUtil.DB_SetString(3,processInstanceId, preparedStatement, dbType);
						preparedStatement.setInt( 4, workitemId);
						// Since only one workitem is locked above, number of rows updated should
						// be one in the below code
						if (preparedStatement.executeUpdate() == 1) {
							// Commit changes
							if(!(dbConnection.getAutoCommit())) {
								dbConnection.commit();
								dbConnection.setAutoCommit(true);
							}

						} else {
							// Roll back the changes
							if(!(dbConnection.getAutoCommit())) {
								dbConnection.rollback();
								dbConnection.setAutoCommit(true);
								MainCode = 400;
							}
						} // End of else

						if (resultSet!=null) {
							resultSet.close();
							resultSet=null;
						}

						if(preparedStatement!=null) {
							preparedStatement.close();
							preparedStatement=null;
						}

					} else {
						// No work items found
						MainCode = 18;
					}
				} // End of else ( of if resultset has more rows)
			} // End of else ( of checking for valid session)

			if(MainCode==0) {
				outputXMLBuf=new StringBuffer( 500);
				String strCreateOutputFile=outputXML.createOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCreateOutputFile);
				outputXMLBuf.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXMLBuf.append( outputXML.writeValueOf("CSSession", String
						.valueOf( engineSession)));

				outputXMLBuf.append( addDetailsBuf.toString());
				String strCloseOutputFile=outputXML.closeOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCloseOutputFile);
			}
			// "No work item" is not reported as an exception. The error block is returned as
			// normal output with CSSession added, and MainCode is reset so the finally block does
			// not throw.
			if(MainCode==18) {
				outputXMLBuf=new StringBuffer( 500);

				outputXMLBuf.append(
						outputXML.writeError("WFGetNextWorkitemforArchiveAudit",
								18, subCode,"TEMPORARY",WFSErrorMsg.getMessage(18),""));
				// The closing root tag is cut off so CSSession lands inside the root element
				// before it is closed again. If writeError leaves out that tag, indexOf returns -1
				// and delete throws.
				int nIndex = outputXMLBuf.indexOf("</WFGetNextWorkitemforArchiveAudit_Output>");
				outputXMLBuf.delete(nIndex, outputXMLBuf.length());
				outputXMLBuf.append( outputXML.writeValueOf("CSSession", String
						.valueOf( engineSession)));
				String strCloseOutputFile=outputXML.closeOutputFile("WFGetNextWorkitemforArchiveAudit");
				outputXMLBuf.append(strCloseOutputFile);
				MainCode=0;
			}
		} catch (SQLException sqle) {
			WFSUtil.printErr("", sqle);
			MainCode = 15;
			subCode = 801;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError JTSErr = new JTSSQLError(sqle.getSQLState());
					recdStr = JTSErr.getMessage()+"(SQL State : "+sqle.getSQLState()+")";
				}
			} else {
				recdStr = sqle.getMessage();
			}
		} catch (NumberFormatException numberFormatException) {
			WFSUtil.printErr("", numberFormatException);
			MainCode = 400;
			subCode = 802;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = numberFormatException.toString();
		} catch (NullPointerException nullPointerException) {
			WFSUtil.printErr("", nullPointerException);
			MainCode = 400;
			subCode = 803;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = nullPointerException.toString();
		} catch (WFSException wfsException) {
			MainCode = 18;
			subCode = 0;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsException) {
			MainCode = 400;
			subCode = jtsException.getErrorCode();
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = jtsException.getMessage();
		} catch (Exception exception) {
			WFSUtil.printErr("", exception);
			MainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = exception.toString();
		} catch (Error error) {
			WFSUtil.printErr("", error);
			MainCode = 400;
			subCode = 804;
			errStr=WFSErrorMsg.getMessage(MainCode);
			sType = "TEMPORARY";
			recdStr = error.toString();
		} finally {
			// On the no-work-item path auto-commit is still off here, so this rollback is what
			// releases the row lock taken by the SELECT.
			try {
				if(!(dbConnection.getAutoCommit())) {
					dbConnection.rollback();
					dbConnection.setAutoCommit(true);
				}
				if (resultSet!=null) {
					resultSet.close();
					resultSet=null;
				}
				if(preparedStatement!=null) {
					preparedStatement.close();
					preparedStatement=null;
				}
			} catch (Exception e) {
			}
			if(MainCode!=0) {
				throw new WFSException(MainCode,subCode,sType,errStr,recdStr);
			}
		}

		return outputXMLBuf.toString();
	}
}
