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

/**
 * Server-side handler for the WMInstrument transaction family; execute routes each request by its
 * Option value.
 */
public class WMInstrument extends NGOServerInterface {

	/**
	 * Finds out what service is demanded by the incoming XML and reacts
	 * accordingly.
	 * 
	 * @param con
	 *            Connection Object
	 * @param xmlParserObject
	 *            Parser holding the incoming XML
	 * @param xmlDataGenObject
	 *            Generator used to build the outgoing XML
	 * @return sResponseXml Outgoing XML, in the form of a string
	 */
	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlDataGenObject) throws JTSException, WFSException {

		// A missing Option reads as "", matches no branch and yields error 105 as response XML
		// rather than a thrown exception.
		String sWFCallName = xmlParserObject.getValueOf("Option", "", false);
		
		String sResponseXml = null;
		if (sWFCallName.equals("WFGetNextUnlockedWorkitem")) {
			sResponseXml = WFGetNextUnlockedWorkitem(con, xmlParserObject,
					xmlDataGenObject);
		}
		else if (sWFCallName.equals("WFSetAttributes")) {
			sResponseXml = WFSetAttributes(con, xmlParserObject, xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetResponseFile")) {
			sResponseXml = WFGetResponseFile(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetRecordMappedFields")) {
			sResponseXml = WFGetRecordMappedFields(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetResponseFile")) {
			sResponseXml = WFGetResponseFile(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetStateList")) {
			sResponseXml = WFGetStateList(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetProcessVariables")) {
			sResponseXml = WFGetProcessVariables(con, xmlParserObject,
					xmlDataGenObject);
		}
		
		else if (sWFCallName.equals("WMAssignWorkItemAttributes")) {
			// This call name shares the WFSetAttributes handler, as does WFSetAttributesExt below,
			// so changes there affect all three names.
			sResponseXml = WFSetAttributes(con, xmlParserObject, xmlDataGenObject);
		} 
		else if (sWFCallName.equals("WFGetVariableMapping")) {
			sResponseXml = WFGetVariableMapping(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFSetVariableMapping")) {
			sResponseXml = WFSetVariableMapping(con, xmlParserObject,
					xmlDataGenObject);
		}

		else if (sWFCallName.equals("WFLinkWorkitem")) {
			sResponseXml = WFLinkWorkitem(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetLinkedWorkitems")) {
			sResponseXml = WFGetLinkedWorkitems(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFDeleteWorkItem")) {
			sResponseXml = WFDeleteWorkItem(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetNextUnlockedWorkItemforMail")) {
			sResponseXml = WFGetNextWorkitemforMail(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetNextWorkitemforPrintFaxMail")) {
			sResponseXml = WFGetNextWorkitemforPrintFaxMail(con,
					xmlParserObject, xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetNextWorkitemforArchive")) {
			sResponseXml = WFGetNextWorkitemforArchive(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFGetNextWorkitemforPublish")) {
			sResponseXml = WFGetNextWorkitemforPublish(con, xmlParserObject,
					xmlDataGenObject);
		} else if (sWFCallName.equals("WFPickList")) {
			sResponseXml = WFPickList(con, xmlParserObject, xmlDataGenObject);
		} 
		else if (sWFCallName.equals("WFGetWorkitemData")) { 
			sResponseXml = WFGetWorkitemData(con,xmlParserObject,xmlDataGenObject );
		} 
		else if (sWFCallName.equals("WFGetProcessVariablesExt")) {
			sResponseXml = WFGetProcessVariablesExt(con, xmlParserObject, xmlDataGenObject );
		}
		else if (sWFCallName.equals("WFGetNextWorkitemforSharepoint")) {
			sResponseXml = WFGetNextWorkitemforSharepoint(con, xmlParserObject,
					xmlDataGenObject);
		} 
		else if(sWFCallName.equals("WFSetAttributesExt")) { 
			sResponseXml = WFSetAttributes(con,xmlParserObject,xmlDataGenObject );

		}
		
		else if (sWFCallName.equals("WFGetSystemVariableList")) {
			sResponseXml = WFGetSystemVariableList(con, xmlParserObject,
					xmlDataGenObject);
		} else {
			// Invalid Option
			sResponseXml = xmlDataGenObject.writeError("WMInstrument", 105, 0,
					WFSErrorMsg.getMessage(105), null, "TEMPORARY");

		}
		
		// Holds either a handler's response or the invalid-option error XML; it is never null here
		// unless a handler returns null.
		return sResponseXml;

	}

	
	/**
	 * WFGetRecordMappedFields function is used to get the full information
	 * regarding record and mapped fields in mapping table.
	 * 
	 * @param con
	 *            Connection Object
	 * @param xmlParserObject
	 *            XMLParser Object
	 * @param xmlDataGenObject
	 *            XMLGenerator Object
	 * @throws WFSException
	 * @return sbOutputXML as a string
	 */

	public String WFGetRecordMappedFields(Connection con,
			XMLParser xmlParserObject, XMLGenerator xmlDataGenObject)
			throws JTSException, WFSException {
		StringBuffer sbOutputXML = null;
		PreparedStatement pstmt = null;
		int iMainCode = 0;
		int iSubCode = 0;
		String sSubject = null;
		String sDescription = null;
		String sErrorType = "TEMPORARY";
		String sEngineName = "";
		try {
			sEngineName = xmlParserObject.getValueOf("EngineName");
			int iDBTypeValue = ServerProperty.getReference().getDBType(
					sEngineName);
			int iSessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String processinstanceID = xmlParserObject.getValueOf(
					"ProcessInstanceId", "", false);
			StringBuffer temp = null;
			WFParticipant wfObject = null;
			ResultSet resultSet = null;

			// The mapping is read only when the session check returns a participant whose hashCode
			// is 85; any other result gives main code 11 and no query.
			wfObject = WFSUtil.WFCheckSession(con, iSessionId);
			if (wfObject != null && wfObject.hashCode() == 85) {
				// For DB type 3, auto-commit is switched off before the reads and paired with the
				// commit and restore further down.
				if (iDBTypeValue == 3)
				{
					if (con.getAutoCommit()) {
						con.setAutoCommit(false);
					}
				}

				temp = new StringBuffer(100);
				// A lock hint follows each table name. The three tables are joined on
				// ProcessDefID, and only the first matching row is ever read.
				pstmt = con
						.prepareStatement(" Select DatabaseName, DatabaseType, TableName, b.ExtObjID, REC1, VAR_REC_1, REC2, VAR_REC_2, REC3 , VAR_REC_3, REC4 ,VAR_REC_4, REC5 , VAR_REC_5 from WFInstrumentTable a "
								+ WFSUtil.getTableLockHintStr(iDBTypeValue)
								+ ", ExtDBConfTable b "
								+ WFSUtil.getTableLockHintStr(iDBTypeValue)
								+ " , RecordMappingTable c "
								+ WFSUtil.getTableLockHintStr(iDBTypeValue)
								+ " where a.ProcessDefID "
								+ "= b.ProcessDefID and c.ProcessDefID = a.ProcessDefID and ProcessInstanceId = ? ");
				WFSUtil.DB_SetString(1, processinstanceID, pstmt, iDBTypeValue);
				pstmt.execute();
				resultSet = pstmt.getResultSet();
				// next() both tests for a row and places the cursor on it, so the getString calls
				// below read that first row.
				if (!resultSet.next()) {
					// Not in the active table: look in the history table instead
					pstmt.close();
					// Reuses pstmt and resultSet, so the output code below reads whichever query
					// found the row.
					pstmt = con
							.prepareStatement(" Select DatabaseName, DatabaseType, TableName, b.ExtObjID, REC1, VAR_REC_1, REC2, VAR_REC_2, REC3 , VAR_REC_3, REC4 ,VAR_REC_4, REC5 , VAR_REC_5 from QueueHistorytable a "
									+ WFSUtil
											.getTableLockHintStr(iDBTypeValue)
									+ ", ExtDBConfTable b "
									+ WFSUtil
											.getTableLockHintStr(iDBTypeValue)
									+ ", RecordMappingTable c "
									+ WFSUtil
											.getTableLockHintStr(iDBTypeValue)
									+ " where a.ProcessDefID "
									+ "= b.ProcessDefID and c.ProcessDefID = a.ProcessDefID and ProcessInstanceId = ? ");
					WFSUtil.DB_SetString(1, processinstanceID, pstmt,
							iDBTypeValue);
					pstmt.execute();
					resultSet = pstmt.getResultSet();
					// Main code 18 is set only when neither the active nor the history table has
					// the instance; the finally block turns it into an exception.
					if (!resultSet.next()) {
						iMainCode = 18;
						iSubCode = 0;
						sSubject = WFSErrorMsg.getMessage(iMainCode);
						sDescription = WFSErrorMsg.getMessage(iSubCode);
						sErrorType = "TEMPORARY";
					}
				}
				// Columns come in REC/VAR_REC pairs starting at index 5: pair n uses indexes
				// 5+2(n-1) and 6+2(n-1), e.g. REC3 at 9 and VAR_REC_3 at 10.
				if (iMainCode == 0) {
					temp.append("<RecordMapping>" + "\n");
					temp.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseName", resultSet.getString(1)));
					temp.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseType", resultSet.getString(2)));
					temp.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseTable", resultSet.getString(3)));
					temp.append(xmlDataGenObject.writeValueOf(
							"MappedObjectID",
							resultSet.getString(4)));
					
					temp.append(xmlDataGenObject.writeValueOf(
							"ColumnREC1", resultSet.getString(5)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ValueREC1", resultSet.getString(6)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ColumnREC2", resultSet.getString(7)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ValueREC2", resultSet.getString(8)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ColumnREC3", resultSet.getString(9)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ValueREC3", resultSet.getString(10)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ColumnREC4", resultSet.getString(11)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ValueREC4", resultSet.getString(12)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ColumnREC5", resultSet.getString(13)));
					temp.append(xmlDataGenObject.writeValueOf(
							"ValueREC5", resultSet.getString(14)));
					
					temp.append("</RecordMapping>" + "\n");
				}
				if (resultSet != null) {
					resultSet.close();
				}
				// The statement may be closed again in finally; pstmt is not set to null here.
				pstmt.close();
			} else {
				iMainCode = 11;
				iSubCode = 0;
				sSubject = WFSErrorMsg.getMessage(iMainCode);
				sDescription = WFSErrorMsg.getMessage(iSubCode);
				sErrorType = "TEMPORARY";
			}
			// Reached only when no exception was raised above. The commit is skipped if
			// auto-commit was already back on.
			if (iDBTypeValue == 3)
			{
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			// Success output puts an Exception block with MainCode 0 ahead of the RecordMapping
			// element.
			if (iMainCode == 0) {

				// Create XML.
				sbOutputXML = new StringBuffer(500);
				sbOutputXML.append(xmlDataGenObject
						.createOutputFile("WFGetRecordMappedFields"));
				sbOutputXML.append("<Exception>\n"
						+ "<MainCode>0</MainCode>\n" + "</Exception>\n");
				sbOutputXML.append(temp);
				sbOutputXML.append(xmlDataGenObject
						.closeOutputFile("WFGetRecordMappedFields"));
			}
		} catch (SQLException sqlExcep) {
			WFSUtil.printErr(sEngineName, "", sqlExcep);
			iMainCode = 400;
			iSubCode = 801;
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "FATAL";
			// With vendor error code 0, a description is set only for SQL state 08S01; any other
			// state leaves it null.
			if (sqlExcep.getErrorCode() == 0) {
				if (sqlExcep.getSQLState()
						.equalsIgnoreCase("08S01")
				) {
					sDescription = new JTSSQLError(sqlExcep.getSQLState())
							.getMessage()
							+ "(SQL State : " + sqlExcep.getSQLState() + ")";
				}
			} else {
				sDescription = sqlExcep.getMessage();
			}
		} catch (NumberFormatException numberException) {
			WFSUtil.printErr(sEngineName, "", numberException);
			iMainCode = 400;
			iSubCode = 802;
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "TEMPORARY";
			sDescription = numberException.toString();
		} catch (NullPointerException nullExec) {
			WFSUtil.printErr(sEngineName, "", nullExec);
			iMainCode = 400;
			iSubCode = 803;
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "TEMPORARY";
			sDescription = nullExec.toString();
		} catch (JTSException amException) {
			WFSUtil.printErr(sEngineName, "", amException);
			iMainCode = 400;
			iSubCode = amException.getErrorCode();
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "TEMPORARY";
			sDescription = amException.getMessage();
		} catch (Exception exception) {
			WFSUtil.printErr(sEngineName, "", exception);
			iMainCode = 400;
			iSubCode = 804;
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "TEMPORARY";
			sDescription = exception.toString();
		} catch (Error error) {
			WFSUtil.printErr(sEngineName, "", error);
			iMainCode = 400;
			iSubCode = 804;
			sSubject = WFSErrorMsg.getMessage(iMainCode);
			sErrorType = "TEMPORARY";
			sDescription = error.toString();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			// Every failure path leaves through this throw. So the return below runs only when
			// main code is 0, and sbOutputXML has then been built.
			if (iMainCode != 0) {
				throw (new WFSException(iMainCode, iSubCode, sErrorType,
						sSubject, sDescription));
			}
		}
		return sbOutputXML.toString();
	}
	
	
}
