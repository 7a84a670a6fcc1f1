/*
 * Reads alarm-list filters from the parsed request, calls the stored procedure
 * PRTGetUserAlarmsList and turns its status and returned cursor into an XML reply. Each optional
 * input left empty in the request is sent as SQL NULL, or as 0 for the two trailing indexes, and
 * the record count is capped at the server batch size. In count-only mode the reply carries a
 * single AlarmCount. Otherwise it carries one Alarm element per cursor row plus the fetched and
 * total counts. Any failure is turned into a JTSException with a numeric code, thrown from the
 * finally block only after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetAllAlarms extends NGOServerInterface
{
	public NGOGetAllAlarms()
	{
	}

	public String execute(
	        Connection connection,
	        XMLParser xmlParser,
	        XMLGenerator xmlGenerator)
	        throws JTSException
	{
		CallableStatement callablestatement = null;
		// Stays null until the reply is started; the return at the end is reached only when
		// errcode is still 0, so it is never dereferenced while null.
		StringBuffer outputXmlString = null;
		// Zero means success; the finally block throws a JTSException carrying this code and desc
		// whenever it is non-zero.
		int errcode = 0;
		String desc = null;
		try
		{
			String cabinet = xmlParser.getValueOf("CabinetName");
			// UserDBId is mandatory: an empty value makes parseInt throw NumberFormatException,
			// which ends the request with -1012.
			int userDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String getAllForUserStr = xmlParser.getValueOf("GetAllForUser");
			// Only the first character of each flag is used, and '\0' marks "not supplied" so the
			// binding code below can send NULL instead.
			char getAllForUser = getAllForUserStr.equals("") ? '\0' : getAllForUserStr.charAt(0);
			String documentTypeStr = xmlParser.getValueOf("DocumentType");
			char documentType = documentTypeStr.equals("") ? '\0' : documentTypeStr.charAt(0);
			String objectIndexStr = xmlParser.getValueOf("ObjectIndex");
			// An ObjectIndex of 0 is treated the same as an absent one.
			int objectIndex = objectIndexStr.equals("") ? 0 : Integer.parseInt(objectIndexStr);
			String informModeStr = xmlParser.getValueOf("InformMode");
			char informMode = !informModeStr.equals("") ? informModeStr.charAt(0) : '\0';
			String objectTypeStr = xmlParser.getValueOf("ObjectType");
			char objectType = objectTypeStr.equals("") ? '\0' : objectTypeStr.charAt(0);
			String alarmCountOnlyStr = xmlParser.getValueOf("AlarmCountOnly");
			// Unlike the other flags, AlarmCountOnly defaults to 'N' and is therefore always
			// bound, never NULL.
			char alarmCountOnly = !alarmCountOnlyStr.equals("") ? alarmCountOnlyStr.charAt(0) : 'N';
			
			// Parameters 1 to 13 are inputs and 14 to 17 are outputs; the order of the bindings
			// must match the procedure signature.
			callablestatement = connection.prepareCall("{call PRTGetUserAlarmsList(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			
			callablestatement.setInt(1, userDbId);
			callablestatement.setString(2, DatabaseTransactionServer.hostName);
			if (getAllForUser != 0)
			{
				callablestatement.setString(3, String.valueOf(getAllForUser));
			} else
			{
				// Type code 1 is java.sql.Types.CHAR, the type used here for every null
				// single-character flag.
				callablestatement.setNull(3, 1);
			}
			if (documentType != 0)
			{
				callablestatement.setString(4, String.valueOf(documentType));
			} else
			{
				callablestatement.setNull(4, 1);
			}
			if (objectIndex == 0)
			{
				// Type code 4 is INTEGER, so an explicit 0 and a missing ObjectIndex both reach
				// the procedure as NULL.
				callablestatement.setNull(5, 4);
			} else
			{
				callablestatement.setInt(5, objectIndex);
			}
			if (informMode != 0)
			{
				callablestatement.setString(6, String.valueOf(informMode));
			} else
			{
				callablestatement.setNull(6, 1);
			}
			if (objectType != 0)
			{
				callablestatement.setString(7, String.valueOf(objectType));
			} else
			{
				callablestatement.setNull(7, 1);
			}
			callablestatement.setString(8, String.valueOf(alarmCountOnly));
			String alarmGenerated = xmlParser.getValueOf("AlarmGenerated");
			if (!alarmGenerated.equals(""))
			{
				callablestatement.setString(9, alarmGenerated);
			} else
			{
				callablestatement.setNull(9, 1);
			}
			String targetUserIndex = xmlParser.getValueOf("TargetUserIndex");
			// TargetUserIndex and LastAlarmIndex are sent as 0 rather than NULL when empty.
			callablestatement.setInt(10, Integer.parseInt(targetUserIndex.equals("") ? "0" : targetUserIndex));

			String lastAlarmIndex = xmlParser.getValueOf("LastAlarmIndex");
			callablestatement.setInt(11, Integer.parseInt(lastAlarmIndex.equals("") ? "0" : lastAlarmIndex));
			
			int noOfRecordsToFetch = 0;
			// The count is capped at the server batch size. With a batch size of 100, a request
			// for 250 sends 100, a request for 20 sends 20, and an empty field sends 100.
			if (xmlParser.getValueOf("NoOfRecordsToFetch").equals(""))
			{
				noOfRecordsToFetch = DatabaseTransactionServer.batchSize;
			} else
			{
				int noOfRecordsRequested = Integer.parseInt(xmlParser.getValueOf("NoOfRecordsToFetch"));
				noOfRecordsToFetch = noOfRecordsRequested < DatabaseTransactionServer.batchSize ? noOfRecordsRequested : DatabaseTransactionServer.batchSize;
			}                     

			callablestatement.setInt(12, noOfRecordsToFetch);

			String sortOrder = xmlParser.getValueOf("SortOrder");
			if (!sortOrder.equals(""))
			{
				callablestatement.setString(13, sortOrder);
			} else
			{
				callablestatement.setNull(13, 1);
			}
			// Output 14 is the INTEGER status, 15 is a cursor (-10 is the Oracle driver's cursor
			// type code), and 16 and 17 are INTEGER counts that are later read as strings.
			callablestatement.registerOutParameter(14, 4);
			callablestatement.registerOutParameter(15, -10);
			callablestatement.registerOutParameter(16, 4);
			callablestatement.registerOutParameter(17, 4);
			callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinet));
			callablestatement.execute();
			
			ResultSet resultSet = null;
			String recordCount = "";
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(xmlGenerator.createOutputFile("NGOGetAllAlarms"));
			// Status is written before anything else. A negative value skips the cursor entirely
			// and adds an Error element built from the database message for that code.
			int status = callablestatement.getInt(14);
			outputXmlString.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
			if (status >= 0)
			{
				resultSet = (ResultSet) callablestatement.getObject(15);
				// A null cursor yields a reply containing only Status, with neither Alarms nor the
				// count elements.
				if (resultSet != null) 
				{
					// In count-only mode just column 1 of the first row is read, and the
					// NoOfRecordsFetched and TotalNoOfRecords elements are not written.
					if (alarmCountOnly == 'Y' || alarmCountOnly == 'y') {
						if (resultSet.next()) {
							int alarmCount = resultSet.getInt(1);
							outputXmlString.append(xmlGenerator.writeValueOf("AlarmCount", String.valueOf(alarmCount)));
						}
					} else {
						outputXmlString.append("<Alarms>\n");
						while (resultSet.next())
						{
							outputXmlString.append("<Alarm>\n");
							// wasNull reports on the column read most recently, so each check has
							// to follow its own getString before the next column is read; a null
							// column is passed to writeValueOf as null.
							String alarmIndex = resultSet.getString(1);
							outputXmlString.append(xmlGenerator.writeValueOf("AlarmIndex", resultSet.wasNull() ? null : alarmIndex.trim()));
	
							String alarmType = resultSet.getString(2);
							outputXmlString.append(xmlGenerator.writeValueOf("AlarmType", resultSet.wasNull() ? null : alarmType.trim()));
	
							String objectTypeValue = resultSet.getString(3);
							outputXmlString.append(xmlGenerator.writeValueOf("ObjectType", resultSet.wasNull() ? null : objectTypeValue.trim()));
	
							String objectId = resultSet.getString(4);
							objectId = resultSet.wasNull() ? null : objectId.trim();
							outputXmlString.append(xmlGenerator.writeValueOf("ObjectId", objectId));
	
							String objectName = resultSet.getString(5);
							outputXmlString.append(xmlGenerator.writeValueOf("ObjectName", resultSet.wasNull() ? null : objectName.trim()));
	
							String userIndexStr = resultSet.getString(6);
							outputXmlString.append(xmlGenerator.writeValueOf("UserIndex", resultSet.wasNull() ? null : userIndexStr.trim()));
	
							String actionType = resultSet.getString(7);
							outputXmlString.append(xmlGenerator.writeValueOf("ActionType", resultSet.wasNull() ? null : actionType.trim()));
	
							String alarmGeneratedVal = resultSet.getString(8);
							outputXmlString.append(xmlGenerator.writeValueOf("AlarmGenerated", resultSet.wasNull() ? null : alarmGeneratedVal.trim()));
	
							String alarmDateTime = resultSet.getString(9);
							outputXmlString.append(xmlGenerator.writeValueOf("AlarmDateTime", resultSet.wasNull() ? null : alarmDateTime.trim()));
	
							String userName = resultSet.getString(10);
							outputXmlString.append(xmlGenerator.writeValueOf("UserName", resultSet.wasNull() ? null : userName.trim()));
	
							String setByUser = resultSet.getString(11);
							outputXmlString.append(xmlGenerator.writeValueOf("SetByUser", resultSet.wasNull() ? null : setByUser.trim()));
	
							String setForUser = resultSet.getString(12);
							outputXmlString.append(xmlGenerator.writeValueOf("SetForUser", resultSet.wasNull() ? null : setForUser.trim()));
	
							String documentTypeVal = resultSet.getString(13);
							outputXmlString.append(xmlGenerator.writeValueOf("DocumentType", resultSet.wasNull() ? null : documentTypeVal.trim()));
	
							String informModeVal = resultSet.getString(14);
							outputXmlString.append(xmlGenerator.writeValueOf("InformMode", resultSet.wasNull() ? null : informModeVal.trim()));
	
							String comment = resultSet.getString(15);
							outputXmlString.append(xmlGenerator.writeValueOf("Comment", resultSet.wasNull() ? null : comment.trim()));
	
							// Columns 16 and 17 are joined as "a#b", with a null column written as
							// the literal text "null"; for example 12 and NULL give "12#null".
							String assocDocIndexStr = resultSet.getString(16);
							StringBuffer assocISIndex = new StringBuffer(resultSet.wasNull() ? "null" : assocDocIndexStr.trim());
							assocISIndex.append("#");
	
							assocDocIndexStr = resultSet.getString(17);
							assocISIndex.append(resultSet.wasNull() ? "null" : assocDocIndexStr.trim());
							outputXmlString.append(xmlGenerator.writeValueOf("ISIndex", assocISIndex.toString()));
	
							String docSize = resultSet.getString(18);
							// A null size or page count is reported as "-1", not as a missing
							// value.
							if (resultSet.wasNull())
							{
								outputXmlString.append(xmlGenerator.writeValueOf("DocumentSize", "-1"));
							} else
							{
								outputXmlString.append(xmlGenerator.writeValueOf("DocumentSize", docSize.trim()));
							}
	
							String noOfPages = resultSet.getString(19);
							if (resultSet.wasNull())
							{
								outputXmlString.append(xmlGenerator.writeValueOf("NoOfPages", "-1"));
							} else
							{
								outputXmlString.append(xmlGenerator.writeValueOf("NoOfPages", noOfPages.trim()));
							}
	
							String createdByAppName = resultSet.getString(20);
							outputXmlString.append(xmlGenerator.writeValueOf("CreatedByAppName", resultSet.wasNull() ? null : createdByAppName.trim()));
	
							String versionNo = resultSet.getString(21);
							outputXmlString.append(xmlGenerator.writeValueOf("VersionNo", resultSet.wasNull() ? null : versionNo.trim()));
	
							outputXmlString.append("</Alarm>\n");
						}
						outputXmlString.append("</Alarms>\n");
						// The two count outputs are read only after the cursor has been walked,
						// and only in list mode.
						recordCount = callablestatement.getString(16);
						outputXmlString.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", recordCount));
						recordCount = callablestatement.getString(17);
						outputXmlString.append(xmlGenerator.writeValueOf("TotalNoOfRecords", recordCount));
					}
					resultSet.close();
				}
					
			} else
			{
				outputXmlString.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
			}
			outputXmlString.append(xmlGenerator.closeOutputFile("NGOGetAllAlarms"));
			resultSet = null;
		} catch (SQLException sqlexception)
		{
			// When the driver gives vendor code 0, the description is built from the SQLState
			// through JTSSQLError with the state appended; otherwise the driver's own message is
			// used.
			DatabaseTransactionServer.errorlog.debug("", sqlexception);
			errcode = -1003;
			if (sqlexception.getErrorCode() == 0)
				desc = (new StringBuffer()).append(new JTSSQLError(sqlexception.getSQLState()).getMessage()).append("(SQL State : ").append(sqlexception.getSQLState()).append(")").toString();
			else
				desc = sqlexception.getMessage();
		} catch (NumberFormatException numberformatexception)
		{
			DatabaseTransactionServer.errorlog.debug("", numberformatexception);
			// For example a non-numeric UserDBId or NoOfRecordsToFetch; no description is set.
			errcode = -1012;
		} catch (NullPointerException nullpointerexception)
		{
			DatabaseTransactionServer.errorlog.debug("", nullpointerexception);
			errcode = -1001;
		} catch (Exception exception)
		{
			DatabaseTransactionServer.errorlog.debug("", exception);
			errcode = -1000;
			desc = exception.toString();
		} catch (Error error)
		{
			DatabaseTransactionServer.errorlog.debug("", error);
			errcode = -1000;
			desc = error.toString();
		} finally
		{
			// The statement is closed on both the success and failure paths, and a failing close
			// is swallowed so it cannot replace the original error or the result.
			try
			{
				if (callablestatement != null)
				{
					callablestatement.close();
					callablestatement = null;
				}
			} catch (Exception exception1)
			{
			}
			if (errcode != 0)
				throw new JTSException(errcode, desc);
		}
		return outputXmlString.toString();
	}
}
