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
import java.util.Locale;
import java.util.StringTokenizer;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import java.io.InputStream;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.util.WFPDAUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.sql.Statement;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;
import com.garlevel.omni.jts.util.WFTMSUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import com.garlevel.omni.jts.dataObject.WFUserInfo;
import com.garlevel.omni.jts.util.WFSExtDB;
import java.sql.CallableStatement;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.io.Serializable;
import java.util.List;
import com.garlevel.omni.jts.util.WFXMLUtil;
import java.util.Map;
import org.w3c.dom.Document;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
					"TEMPORARY", WFSErrorMsg.getMessage(105),null);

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
			StringBuffer recordMappingXml = null;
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

				recordMappingXml = new StringBuffer(100);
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
					recordMappingXml.append("<RecordMapping>" + "\n");
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseName", resultSet.getString(1)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseType", resultSet.getString(2)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"MappedDatabaseTable", resultSet.getString(3)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"MappedObjectID",
							resultSet.getString(4)));
					
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ColumnREC1", resultSet.getString(5)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ValueREC1", resultSet.getString(6)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ColumnREC2", resultSet.getString(7)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ValueREC2", resultSet.getString(8)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ColumnREC3", resultSet.getString(9)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ValueREC3", resultSet.getString(10)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ColumnREC4", resultSet.getString(11)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ValueREC4", resultSet.getString(12)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ColumnREC5", resultSet.getString(13)));
					recordMappingXml.append(xmlDataGenObject.writeValueOf(
							"ValueREC5", resultSet.getString(14)));
					
					recordMappingXml.append("</RecordMapping>" + "\n");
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
				sbOutputXML.append(recordMappingXml);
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
	
	

/**
 * Transaction handlers that build an XML reply string or throw WFSException; each method turns
 * every failure into a main and sub code.
 */
    /**
     * Returns a template's content for a file name and ProcessDefId. A row for the session locale
     * in TemplateMultiLanguageTable wins; otherwise the row in TemplateDefinitionTable is used.
     */
    public String WFGetResponseFile(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
		ResultSet rs = null;
        int dbType = 0;
        String engine = "";
        try {
            engine = parser.getValueOf("EngineName");
            dbType = ServerProperty.getReference().getDBType(engine);
            int sessionID = parser.getIntOf("SessionId", 0, false);
            String templatefile = parser.getValueOf("TemplateFileName", "", false);
            parser.getValueOf("EngineName", "", false);
            int procdefid = parser.getIntOf("ProcessDefId", 0, false);
            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            StringBuffer tempXml = new StringBuffer(100);
            boolean bFound = false;
            StringBuffer strBuf = new StringBuffer(200);
            int len = 0;
            strBuf.append("<FileBuffer>");
            if (user != null) {
                String locale = user.getlocale();
                
				String encodedBinaryData = null;
				String argListData = null;
				String format = null;
                // For dbType 3 the reads run with auto-commit off, and the finally block switches
                // it back on.
                if (dbType == 3) {
				    if ((con.getAutoCommit() == true)) {
					    con.setAutoCommit(false);
					}
                }
                try {
                    // The localized lookup runs only when the session has a non-blank locale.
                    if (locale != null && locale.trim().length() > 0) {
                        pstmt = con.prepareStatement(" Select TemplateMultiLanguageTable.TemplateBuffer, TemplateMultiLanguageTable.isEncrypted, ArgList, format  from TemplateMultiLanguageTable " +
                        WFSUtil.getTableLockHintStr(dbType) + ", TemplateDefinitionTable " +
                        WFSUtil.getTableLockHintStr(dbType) + " where TemplateMultiLanguageTable.TemplateId = TemplateDefinitionTable.TemplateId " +
                        " and TemplateMultiLanguageTable.ProcessDefId = TemplateDefinitionTable.ProcessDefId " +                        
                        " and " + WFSUtil.TO_STRING("TemplateFileName",false,dbType)+" = " +WFSUtil.TO_STRING("?",false,dbType) +
                        " and TemplateMultiLanguageTable.ProcessDefId = ? " +
                        " and " + WFSUtil.TO_STRING("Locale",false,dbType) +" = " +WFSUtil.TO_STRING("?",false,dbType));
                        // File name and locale are trimmed and upper-cased before binding.
                        WFSUtil.DB_SetString(1, templatefile.trim().toUpperCase(), pstmt, dbType);
                        pstmt.setInt(2, procdefid);
                        WFSUtil.DB_SetString(3, locale.trim().toUpperCase(), pstmt, dbType);
                        pstmt.execute();
						rs = pstmt.getResultSet();
                        len =0;
                        // Only the first matching row is used.
                        if (rs.next()) {							
							Object[] res = WFSUtil.getBIGData(con,rs,"TemplateBuffer",dbType,null);
							strBuf.append((String) res[0]);
							// getBIGData returns the content at index 0 and its length at index 1;
							// FileLength reports that length.
							len = ((Integer) res[1]).intValue();
                            bFound = true;
							encodedBinaryData = rs.getString("isEncrypted");
							// A null isEncrypted is reported as "N".
							encodedBinaryData = rs.wasNull() ? "N" : encodedBinaryData;
							argListData = rs.getString("ArgList");
							format = rs.getString("format");
                        }
                    }
                } catch (SQLException e) {
                    // missing-table errors are not logged
                    int ecode = e.getErrorCode();
                    // Every SQLException from the localized lookup is swallowed, so any failure
                    // there falls through to the default template.
                    if (ecode != 208 && ecode != 942) {
                        WFSUtil.printErr(engine, "", e);
                    }
                }
                // fall back to the default template when no localized one is found
                if (!bFound) {
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                    pstmt = con.prepareStatement(" Select TemplateBuffer, isEncrypted, ArgList, format  from TemplateDefinitionTable " +
                    WFSUtil.getTableLockHintStr(dbType) + " where " +WFSUtil.TO_STRING("TemplateFileName",false,dbType) +" = "+WFSUtil.TO_STRING("?",false,dbType)+" and ProcessDefId = ? ");					
                    WFSUtil.DB_SetString(1, templatefile.trim().toUpperCase(), pstmt, dbType);					
					pstmt.setInt(2, procdefid);
                    pstmt.execute();
					rs = pstmt.getResultSet();
                    len = 0;
					// If no row is found in either table, the reply still succeeds, with
					// FileLength 0, an empty FileBuffer, and null EncodedBinaryData, ArgList and
					// Format.
					if(rs.next()){
						Object[] res = WFSUtil.getBIGData(con,rs,"TemplateBuffer",dbType,null);
						strBuf.append((String) res[0]);
						len = ((Integer) res[1]).intValue();
						encodedBinaryData = rs.getString("isEncrypted");
						encodedBinaryData = rs.wasNull() ? "N" : encodedBinaryData;
						argListData = rs.getString("ArgList");
						format = rs.getString("format");
					}
                }

				// The closing tag is appended whatever happened above, so FileBuffer is always
				// present and well formed.
				strBuf.append("</FileBuffer>");
				
                tempXml.append(gen.writeValueOf("FileLength", String.valueOf(len)));
                tempXml.append(strBuf);
				tempXml.append(gen.writeValueOf("EncodedBinaryData", encodedBinaryData));
				tempXml.append(gen.writeValueOf("ArgList", argListData));
				tempXml.append(gen.writeValueOf("Format", format));

				if (rs != null) {
					rs.close();
				}
				pstmt.close();
            } else {
                // A null session check means the session is not valid, and the method fails with
                // main code 11.
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFGetResponseFile"));
                outputXML.append("<Exception>\n<MainCode>" + mainCode + "</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile("WFGetResponseFile"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With error code 0, descr is filled only for SQL state 08S01 and stays null for any
            // other state.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (dbType == 3) {
                    if (con.getAutoCommit() == false) {
                        con.setAutoCommit(true);
                    }
                }
            } catch (SQLException sqle) {
            }

            // Close errors are ignored so that a WFSException built from the main failure is the
            // one thrown.
            try {				
				if (rs != null) {
					rs.close();rs = null;
				}
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }				
            } catch (Exception e) {
				
			}
            // Any non-zero mainCode is thrown here. Because of that, outputXML is never null at
            // the return below.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }
        }
        return outputXML.toString();
    }

	/**
	 * Returns one page of states, sorted and keyed by the last row of the previous page. States
	 * come from one ProcessDefinitionID or, when that is 0, from every definition with the given
	 * ProcessName.
	 */
	public String WFGetStateList(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = "";

		try {

			int sessionID = parser.getIntOf("SessionId", 0,
					false);
			int processdefid = parser.getIntOf("ProcessDefinitionID", 0,
					true);
			String processName = "";
			// ProcessName is read only when ProcessDefinitionID is 0.
			if (processdefid == 0)
				processName = parser.getValueOf("ProcessName",
						"", true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);
			int noOfRectoFetch = parser.getIntOf(
					"NoOfRecordsToFetch",
					ServerProperty.getReference().getBatchSize(),
					true);
			char sortOrder = parser.getCharOf("SortOrder",
					'A',
					true);
			int orderBy = parser.getIntOf("OrderBy",
					1,
					true);
			String lastValue = parser.getValueOf("LastValue", "",
					true);
			int lastIndex = parser.getIntOf("LastIndex", 0,
					true);

			String lastValueStr = "";
			String orderBystr = "";
			String operator1 = "";
			String operator2 = "";
			String srtby = "";
			String orderbyStr = "";
			String exeStr="";
			boolean bindLastValue = false;

			StringBuffer tempXml = new StringBuffer(100);

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);

			// A page size that is zero, negative or above the server batch size is replaced by the
			// batch size.
			if ((noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0))
				noOfRectoFetch = ServerProperty.getReference().getBatchSize();

			if (user != null) {

				if (dbType == 3) {
					if ((con.getAutoCommit() == true)) {
						con.setAutoCommit(false);
					}
				}
				switch (sortOrder) {
				case 'A':
					operator1 = ">";
					operator2 = ">=";
					srtby = " ASC";

					break;

				case 'D':
					operator1 = "<";
					operator2 = "<=";
					srtby = " DESC";
					break;
				}

				// orderBy 1 pages on stateid alone. orderBy 2 pages on the (statename, stateid)
				// pair. For example, ascending with LastValue "Review" and LastIndex 7 adds:
				// statename > 'Review' or (statename >= 'Review' and stateid > 7).
				switch (orderBy) {
				case 1:
					orderbyStr = " Order by 1 " + srtby;
					// LastIndex 0 means the first page, so no key condition is added.
					if (lastIndex > 0)
						lastValueStr = " and " + "StateId" + operator1
								+ lastIndex;
					break;
				case 2:
					orderbyStr = (" Order by 2 " + srtby + ",1 " + srtby);
					if (lastIndex > 0) {
						// With orderBy 2 and an empty LastValue, no key condition is added, so the
						// first page is returned again.
						if (!lastValue.equals("")) {
							lastValueStr = " and ( statename " + operator1
									+ " ? or ( statename "
									+ operator2 + " ?"
									+ " and stateid " + operator1 + lastIndex
									+ "))";
							bindLastValue = true;
						}
					}
					break;
				}

				if(processName.equals(""))
				{
					exeStr=("select  stateid,statename from statesdeftable "+ WFSUtil.getTableLockHintStr(dbType) + " where statesdeftable.processdefid= "
							+ processdefid + lastValueStr + orderbyStr );

				}
				else
				{
					exeStr=("select  DISTINCT stateid,statename from statesdeftable " + WFSUtil.getTableLockHintStr(dbType) + " where statesdeftable.processdefid "
							+"	in ( Select processdefid from ProcessDefTable where "+WFSUtil.TO_STRING("ProcessName",false,dbType)+"	= "+WFSUtil.TO_STRING("?",false,dbType)+" ) "
							+ lastValueStr + orderbyStr );
				}


				pstmt = con.prepareStatement(exeStr);
				// Bind order must follow the placeholder order in exeStr: the ProcessName in the
				// subquery comes before the two statename placeholders.
				int paramIndex = 1;
				if (!processName.equals("")) {
					WFSUtil.DB_SetString(paramIndex++, processName, pstmt, dbType);
				}
				if (bindLastValue) {
					WFSUtil.DB_SetString(paramIndex++, lastValue, pstmt, dbType);
					WFSUtil.DB_SetString(paramIndex++, lastValue, pstmt, dbType);
				}

				pstmt.execute();

				ResultSet rs = pstmt.getResultSet();
				int i = 0;
				int tot = 0;

				tempXml.append("\n<StateList>\n");
				// only the first noOfRectoFetch rows are written, all rows are counted
				while (rs.next()) {
					if (i < noOfRectoFetch) {
						tempXml.append("\n<StateInfo>\n");
						tempXml.append(gen.writeValueOf(
								"ID", String
										.valueOf(rs.getInt(1))));
						tempXml.append(gen.writeValueOf("StateName", rs
								.getString(2)));
						tempXml.append("\n</StateInfo>\n");
						i++;
					}
					tot++;
				}

				// An empty page fails with main code 18 instead of returning an empty list.
				if (i > 0) {

					tempXml.append("</StateList>\n");
					tempXml.append(gen.writeValueOf(
							"TotalCount", String
									.valueOf(tot)));
					tempXml.append(gen.writeValueOf(
							"RetrievedCount", String
									.valueOf(i)));
				}

				else {

					mainCode = 18;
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
			// Commits the read transaction started above and restores auto-commit.
			if (dbType == 3) {
				if ((con.getAutoCommit() == false)) {
					con.commit();
					con.setAutoCommit(true);
				}
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetStateList"));
				outputXML.append("<Exception>\n<MainCode>" + mainCode
						+ "</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetStateList"));
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			// SQL errors use main code 15 here, whereas WFGetResponseFile uses 400.
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
			} else
				descr = e.getMessage();

		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}

		}

		return outputXML.toString();
	}	

   public String WFGetProcessVariables(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
      StringBuffer outputXML = null;
      PreparedStatement pstmt = null;
      int mainCode = 0, subCode = 0;
      String subject = null, descr = null, errType = "TEMPORARY";
      String engine = "";
      try {
         int sessionID = 0;
         String locale = "en-us";
         String scope = "";
         boolean isAdmin = false;
         String rightsFlag = "";
         int procDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
         String enableMultiLingual = parser.getValueOf("EnableMultiLingual", "N", true);
         String processName = "";
         if (procDefId == 0) {
            processName = parser.getValueOf("ProcessName", "", false);
         }
         int activityId = parser.getIntOf("ActivityId", 0, true);
         int activityType = parser.getIntOf("ActivityType", 0, true);
         engine = parser.getValueOf("EngineName");
         int dbType = ServerProperty.getReference().getDBType(engine);
         boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
         char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);
         StringBuffer queryBuff = new StringBuffer(250);
         rightsFlag = parser.getValueOf("RightFlag", "000000", true);
         StringBuffer tempXml = new StringBuffer(100);
      
         WFParticipant participant = null;
   
         if (omniServiceFlag == 'Y') {
            participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
         } else {
            sessionID = parser.getIntOf("SessionId", 0, false);
            participant = WFSUtil.WFCheckSession(con, sessionID);
         }
   
         if (procDefId == 0) {
            pstmt = con.prepareStatement("Select max(ProcessDefID) from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType) + " = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
            pstmt.execute();
            ResultSet rs = pstmt.getResultSet();
            if (rs.next()) {
               procDefId = rs.getInt(1);
            }
            pstmt.close();
         }
         if (participant == null && omniServiceFlag != 'Y') {
            mainCode = 11;
            subCode = 0;
            subject = WFSErrorMsg.getMessage(mainCode);
            descr = WFSErrorMsg.getMessage(subCode);
            errType = "TEMPORARY";
         } else {
            scope = participant.getscope();
            if (rightsFlag.startsWith("0101")) {
               isAdmin = true;
            } else if (scope.equalsIgnoreCase("ADMIN")) {
               isAdmin = true;
            }
            if (!scope.equalsIgnoreCase("ADMIN")) {
               locale = participant.getlocale();
            }
            String usrdfnmfltr = null;
            usrdfnmfltr = WFSUtil.DB_LEN("UserDefinedName", dbType) + " > 0 ";
            String searchScope = parser.getValueOf("SearchScope", "", true);
            if (!searchScope.equals("")) {
               StringTokenizer st = new StringTokenizer(searchScope, ",");
               searchScope = "";
               searchScope += WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
               while (st.countTokens() > 0) {
                  searchScope += ", " + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
               }
               int userID = participant.getid();
               int searchActivityID = WFSUtil.getSearchActivityForUser(con, procDefId, userID, dbType, isAdmin);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append(" Select A.*, EntityName from (");
                  queryBuff.append("Select FieldName as AttributeName, VariableScope, Scope, VariableType as Type, 1024 as Length, unbounded, SystemDefinedName, VarPrecision, VariableId, OrderId from WFSearchVariableTable " + WFSUtil.getTableLockHintStr(dbType));
                  queryBuff.append(" LEFT OUTER JOIN VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " ON  ");
                  queryBuff.append(WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");
                  queryBuff.append(" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
                  queryBuff.append(searchScope);
                  queryBuff.append(") and VarMappingTable.variableType != ").append(11);
                  queryBuff.append(" and VarMappingTable.unbounded = 'N') A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and B.ProcessDefId = ? and EntityType = 4 and Locale = ?");
                  queryBuff.append(" order by Scope asc, OrderId asc ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.setInt(2, searchActivityID);
                  pstmt.setInt(3, procDefId);
                  WFSUtil.DB_SetString(4, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select FieldName as AttributeName, VariableScope, Scope, VariableType as Type, 1024 as Length, unbounded, SystemDefinedName, VarPrecision from WFSearchVariableTable " + WFSUtil.getTableLockHintStr(dbType));
                  queryBuff.append(" LEFT OUTER JOIN VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " ON  ");
                  queryBuff.append(WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");
                  queryBuff.append(" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
                  queryBuff.append(searchScope);
                  queryBuff.append(") and VarMappingTable.variableType != ").append(11);
                  queryBuff.append(" and VarMappingTable.unbounded = 'N' order by Scope asc, OrderId asc ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.setInt(2, searchActivityID);
               }
            } else if (activityId == 0 && (activityType != 0 && activityType != 1)) {
               mainCode = 400;
               subCode = 802;
               subject = WFSErrorMsg.getMessage(mainCode);
               descr = WFSErrorMsg.getMessage(subCode);
               errType = "TEMPORARY";
            } else if (activityId == 0 && activityType == 0 && procDefId != 0) {
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  pstmt = con.prepareStatement(" Select UserDefinedName , VariableScope , 'R' , VariableType , VariableLength, unbounded, SystemDefinedName, VarPrecision, A.ProcessDefId, EntityName from VarMappingTable A " + WFSUtil.getTableLockHintStr(dbType) + " LEFT OUTER JOIN WFMultiLingualTable B " + WFSUtil.getTableLockHintStr(dbType) + " on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ? where A.ProcessDefID =   ?  and " + usrdfnmfltr);
                  WFSUtil.DB_SetString(1, locale, pstmt, dbType);
                  pstmt.setInt(2, procDefId);
               } else {
                  pstmt = con.prepareStatement(" Select UserDefinedName , VariableScope , 'R' , VariableType , VariableLength, unbounded, SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + " where ProcessDefID =   ?  and " + usrdfnmfltr);
                  pstmt.setInt(1, procDefId);
               }
            } else if (activityId == 0 && activityType == 0 && !processName.equals("")) {
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select VarMappingTable.UserDefinedName, VariableScope, 'R' as Rights,");
                  queryBuff.append("VariableType, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, ProcessDefId, VariableId from VarMappingTable, (Select UserDefinedName as VarName, ");
                  queryBuff.append("max(ProcessDefID) as ProcDef from VarMappingTable where ProcessDefID in ");
                  queryBuff.append("(Select ProcessDefID from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType) + " ) ");
                  queryBuff.append(" group by UserDefinedName ) a where  UserDefinedName = VarName and ProcessDefID = ProcDef ");
                  queryBuff.append(" and " + usrdfnmfltr);
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  WFSUtil.DB_SetString(1, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select VarMappingTable.UserDefinedName, VariableScope, 'R',");
                  queryBuff.append("VariableType, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable , (Select UserDefinedName as VarName, ");
                  queryBuff.append("max(ProcessDefID) as ProcDef from VarMappingTable where ProcessDefID in ");
                  queryBuff.append("(Select ProcessDefID from ProcessDefTable where " + WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType) + " ) ");
                  queryBuff.append(" group by UserDefinedName ) a where  UserDefinedName = VarName and ProcessDefID = ProcDef ");
                  queryBuff.append(" and " + usrdfnmfltr);
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
               }
            } else if (activityId != 0 && procDefId != 0) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID = ? ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityId);
                  pstmt.setInt(2, procDefId);
                  WFSUtil.DB_SetString(3, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ActivityId = ? and  ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID = ? ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityId);
                  pstmt.setInt(2, procDefId);
               }
            } else if (procDefId != 0) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID =   ?  ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N'");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  pstmt.setInt(2, procDefId);
                  WFSUtil.DB_SetString(3, locale, pstmt, dbType);
               } else {
                  queryBuff.append("Select DISTINCT UserDefinedName as AttributeName, VariableScope, Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityAssociationTable " + WFSUtil.getTableLockHintStr(dbType) + ", ActivityTable " + WFSUtil.getTableLockHintStr(dbType) + " where ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( 'I', 'Q', 'U', 'M' ) and Attribute in ( 'O', 'B', 'R', 'M' ) and VarMappingTable.ProcessDefID =   ?  ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N'");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  pstmt.setInt(2, procDefId);
               }
            } else if (!processName.equals("")) {
               queryBuff = new StringBuffer(250);
               if (locale != null && (locale == null || !locale.equalsIgnoreCase("en-us")) && enableMultiLingual.equalsIgnoreCase("Y")) {
                  queryBuff.append("Select A.*, EntityName from (");
                  queryBuff.append(" Select DISTINCT UserDefinedName as AttributeName, VariableScope, ");
                  queryBuff.append(" Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision, VarMappingTable.ProcessDefId, VarMappingTable.VariableId from VarMappingTable, ");
                  queryBuff.append(" ActivityAssociationTable, ActivityTable, (Select UserDefinedName as VarName, max(ProcessDefID) ");
                  queryBuff.append(" as ProcDef from VarMappingTable where ProcessDefID in (Select ProcessDefID from ProcessDefTable ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
                  queryBuff.append(" ) group by UserDefinedName ) a ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("UserDefinedName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = ProcDef ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId ");
                  queryBuff.append(" and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("I", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("Q", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("U", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  queryBuff.append(" and Attribute in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("O", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("B", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("R", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  queryBuff.append(") A LEFT OUTER JOIN WFMultiLingualTable B on A.VariableId = B.EntityId and A.ProcessDefID = B.ProcessDefId and EntityType = 4 and Locale = ?");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
                  WFSUtil.DB_SetString(2, locale, pstmt, dbType);
               } else {
                  queryBuff.append(" Select DISTINCT UserDefinedName as AttributeName, VariableScope, ");
                  queryBuff.append(" Attribute, VariableType as Type, VariableLength, VarMappingTable.unbounded, VarMappingTable.SystemDefinedName, VarPrecision from VarMappingTable, ");
                  queryBuff.append(" ActivityAssociationTable, ActivityTable, (Select UserDefinedName as VarName, max(ProcessDefID) ");
                  queryBuff.append(" as ProcDef from VarMappingTable where ProcessDefID in (Select ProcessDefID from ProcessDefTable ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("ProcessName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(processName, true, dbType), false, dbType));
                  queryBuff.append(" ) group by UserDefinedName ) a ");
                  queryBuff.append(" where ");
                  queryBuff.append(WFSUtil.TO_STRING("UserDefinedName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarName", false, dbType));
                  queryBuff.append(" and VarMappingTable.ProcessDefID = ProcDef ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = VarMappingTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ProcessDefID = ActivityTable.ProcessDefID ");
                  queryBuff.append(" and ActivityAssociationTable.ActivityId = ActivityTable.ActivityId ");
                  queryBuff.append(" and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityTable.primaryActivity", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("Y", true, dbType));
                  queryBuff.append(" and ActivityTable.ActivityType = ? and ");
                  queryBuff.append(WFSUtil.TO_STRING("ActivityAssociationTable.FieldName", false, dbType));
                  queryBuff.append(" = ");
                  queryBuff.append(WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
                  queryBuff.append(" and DefinitionType in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("I", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("Q", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("U", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  queryBuff.append(" and Attribute in ( ");
                  queryBuff.append(WFSUtil.TO_STRING("O", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("B", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("R", true, dbType)).append(" , ");
                  queryBuff.append(WFSUtil.TO_STRING("M", true, dbType)).append(" ) ");
                  if (!userDefVarFlag) {
                     queryBuff.append(" and VarMappingTable.variableType != ").append(11);
                     queryBuff.append(" and VarMappingTable.unbounded = 'N' ");
                  }
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, activityType);
               }
            } // ProcessName
   
            if (mainCode == 0) {
               pstmt.execute();
               ResultSet rs = pstmt.getResultSet();
               int retrCount = 0;
               String tempStr = "";
               char k;
               int tempType;
               String entityName = "";
               tempXml.append("<Attributes>\n");
               while (rs.next()) {
                  tempXml.append("<Attribute>\n");
                  tempXml.append(gen.writeValueOf("Name", rs.getString(1)));
                  tempXml.append("<Type>");
                  String tempScope = rs.getString(2); // scope
                  k = rs.wasNull() ? 0 : tempScope.toUpperCase().charAt(0);
                  switch (k) {
                     case 'C':
                        tempXml.append("3");
                        break;
                     case 'I':
                        tempXml.append("2");
                        break;
                     case 'M':
                        tempXml.append("3");
                        break;
                     case 'S':
                        tempXml.append("3");
                        break;
                     default:
                        tempXml.append("1");
                  }
                  tempStr = rs.getString(3); // rights
                  k = rs.wasNull() ? 0 : tempStr.toUpperCase().charAt(0);
                  switch (k) {
                     case 'B':
                        tempXml.append("3");
                        break;
                     case 'C':
                        tempXml.append("4");
                        break;
                     case 'F':
                        tempXml.append("5");
                        break;
                     case 'M':
                        tempXml.append("2");
                        break;
                     case 'O':
                        tempXml.append("3");
                        break;
                     case 'R':
                        tempXml.append("1");
                        break;
                     default:
                        tempXml.append("0");
                  }
                  tempType = rs.getInt(4); // type
                  tempXml.append(tempType);
                  tempXml.append("</Type>");
                  String tempLength = rs.getString(5);
                  if (tempType == 6 && rs.wasNull()) {
                     tempLength = "15";
                  }
                  if (tempScope != null && !tempScope.trim().equals("I")) {
                     if (tempLength == null) {
                        tempXml.append(gen.writeValueOf("Length", "255"));
                     } else {
                        tempXml.append(gen.writeValueOf("Length", tempLength));
                     }
                  } else {
                     if (tempLength == null) {
                        tempXml.append(gen.writeValueOf("Length", "1024"));
                     } else {
                        tempXml.append(gen.writeValueOf("Length", tempLength));
                     }
                  }
                  if (userDefVarFlag) {
                     tempXml.append(gen.writeValueOf("Unbounded", rs.getString("unbounded")));
                     tempXml.append(gen.writeValueOf("SystemDefinedName", rs.getString("SystemDefinedName")));
                  }
                  if (tempType == 6) {
                     String precision = rs.getString("VarPrecision");
                     if (rs.wasNull()) {
                        precision = "2";
                     }
                     tempXml.append(gen.writeValueOf("Precision", precision));
                  }
                  entityName = "";
                  if (locale != null && !locale.equalsIgnoreCase("en-us") && enableMultiLingual.equalsIgnoreCase("Y")) {
                     entityName = rs.getString("EntityName");
                     if (rs.wasNull()) {
                        entityName = "";
                     }
                  }
                  tempXml.append(gen.writeValueOf("EntityName", entityName));
                  tempXml.append("\n</Attribute>\n");
                  retrCount++;
               }
               pstmt.close();
               tempXml.append("\n</Attributes>\n");
               tempXml.append(gen.writeValueOf("Count", String.valueOf(retrCount)));
               if (userDefVarFlag) {
                  queryBuff = new StringBuffer(200);
                  queryBuff.append("SELECT TypeId, TypeName, ExtensionTypeId FROM WFTypeDescTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ORDER BY TypeId ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.execute();
                  rs = pstmt.getResultSet();
                  tempXml.append("\n<UserDefTypeDescInfo>");
                  while (rs.next()) {
                     tempXml.append("\n<UserDefTypeDesc>\n");
                     tempXml.append(gen.writeValueOf("TypeId", rs.getString("TypeId")));
                     tempXml.append(gen.writeValueOf("TypeName", rs.getString("TypeName")));
                     tempXml.append(gen.writeValueOf("ExtensionTypeId", rs.getString("ExtensionTypeId")));
                     tempXml.append("\n</UserDefTypeDesc>");
                  }
                  tempXml.append("\n</UserDefTypeDescInfo>\n");
                  if (rs != null) {
                     rs.close();
                     rs = null;
                  }
                  pstmt.close();
                  pstmt = null;
      
                  queryBuff = new StringBuffer(200);
                  queryBuff.append("SELECT ParentTypeId, TypeFieldId, FieldName, WFType, TypeId, Unbounded, ExtensionTypeId FROM WFTypeDefTable " + WFSUtil.getTableLockHintStr(dbType) + " WHERE ProcessDefId = ? ORDER BY ParentTypeId, TypeFieldId ");
                  pstmt = con.prepareStatement(queryBuff.toString());
                  pstmt.setInt(1, procDefId);
                  pstmt.execute();
                  rs = pstmt.getResultSet();
                  tempXml.append("\n<UserDefinedTypeInfo>");
                  while (rs.next()) {
                     tempXml.append("\n<UserDefinedType>\n");
                     tempXml.append(gen.writeValueOf("ParentTypeId", rs.getString("ParentTypeId")));
                     tempXml.append(gen.writeValueOf("TypeFieldId", rs.getString("TypeFieldId")));
                     tempXml.append(gen.writeValueOf("FieldName", rs.getString("FieldName")));
                     tempXml.append(gen.writeValueOf("WFType", rs.getString("WFType")));
                     tempXml.append(gen.writeValueOf("TypeId", rs.getString("TypeId")));
                     tempXml.append(gen.writeValueOf("Unbounded", rs.getString("Unbounded")));
                     tempXml.append(gen.writeValueOf("ExtensionTypeId", rs.getString("ExtensionTypeId")));
                     tempXml.append("\n</UserDefinedType>");
                  }
                  tempXml.append("\n</UserDefinedTypeInfo>\n");
                  if (rs != null) {
                     rs.close();
                     rs = null;
                  }
                  pstmt.close();
                  pstmt = null;
               }
               if (retrCount == 0) {
                  mainCode = 18;
                  subCode = 0;
                  subject = WFSErrorMsg.getMessage(mainCode);
                  descr = WFSErrorMsg.getMessage(subCode);
                  errType = "TEMPORARY";
               }
            } //end mainCode==0
         }
         if (mainCode == 0) {
            // Generate Output XML
            outputXML = new StringBuffer(500);
            outputXML.append(gen.createOutputFile("WFGetProcessVariables"));
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
            outputXML.append(tempXml);
            outputXML.append(gen.closeOutputFile("WFGetProcessVariables"));
         }
      } catch (SQLException e) {
         WFSUtil.printErr(engine, "", e);
         mainCode = 15;
         subCode = 801;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "FATAL";
         if (e.getErrorCode() == 0) {
            if (e.getSQLState().equalsIgnoreCase("08S01")) {
               descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
         } else {
            descr = e.getMessage();
         }
      } catch (NumberFormatException e) {
         WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = 802;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.toString();
      } catch (NullPointerException e) {
        WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = 803;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.toString();
      } catch (JTSException e) {
        WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = e.getErrorCode();
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.getMessage();
      } catch (Exception e) {
        WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = 804;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.toString();
      } catch (Error e) {
        WFSUtil.printErr(engine, "", e);
         mainCode = 400;
         subCode = 804;
         subject = WFSErrorMsg.getMessage(mainCode);
         errType = "TEMPORARY";
         descr = e.toString();
      } finally {
         try {
            if (pstmt != null) {
               pstmt.close();
               pstmt = null;
            }
         } catch (Exception e) {
         }
         if (mainCode != 0) {
            throw new WFSException(mainCode, subCode, errType, subject, descr);
         }
      }
      return outputXML.toString();
   }

	// Returns the forms and attributes defined for an activity, written out
	// as XML.
	public String WFGetProcessData(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;

		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		Object[] result = null;
		String engine = "";

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, false);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int activityType = parser.getIntOf("ActivityType", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			String activityName = null;
			StringBuffer tempXml = new StringBuffer(100);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			// Only sessions whose participant type is 'U' continue; any other session sets
			// mainCode 11.
			if (participant != null && participant.gettype() == 'U') {
				participant.getid();

				participant.gettype();
				participant.getname();
				String queryStr = "";

				// if the activityId equal to zero and the activityType equal to
				// zero then throw the exception that the "Please pass either
				// activityId or the activityType"

				if (activityId == 0 && activityType == 0) {
					// At least one of ActivityId or ActivityType must be nonzero. Both default to
					// 0 when absent.
					throw new WFSException(
							101, 0,
							"TEMPORARY",
							WFSErrorMsg
									.getMessage(101),
							WFSErrorMsg
									.getMessage(101)
									+ ": ActivityId OR ActivityType.");
				}

				// if ActivityId is zero then take activityId from ActivityTable
				// based on ActivityType
				if (activityId == 0) {
					pstmt = con
							.prepareStatement(" Select ActivityID , ActivityName from ActivityTable "
									+ WFSUtil
											.getTableLockHintStr(dbType)
									+ " where ActivityType = ? and ProcessDefID =  ? ");

					pstmt.setInt(1, activityType);
					pstmt.setInt(2, procDefId);

					pstmt.execute();
					rs = pstmt.getResultSet();
					// Only the first matching row is used. If no activity has this type,
					// activityId stays 0 and activityName stays null, and the form query then runs
					// with activity 0.
					if (rs.next()) {
						activityId = rs.getInt(1);
						activityName = rs.getString(2);
					}
					pstmt.close();
				}

				// Forms are linked to the activity through association rows of InterfaceType 'F',
				// where InterfaceElementID matches FormID.
				pstmt = con
						.prepareStatement("Select FormId , FormName,  "
								+ "DATALENGTH(FormBuffer) ,"
								+ " FormBuffer from WFForm_Table "
								+ WFSUtil.getTableLockHintStr(dbType) + ", "
								+ "ActivityInterfaceAssocTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " where ActivityInterfaceAssocTable.ProcessDefId "
								+ "= WFForm_Table.ProcessDefId and "
								+ "ActivityInterfaceAssocTable.ProcessDefId = ? "
								+ " and ActivityID = ? and "
								+ "ActivityInterfaceAssocTable.InterfaceElementID = "
								+ "WFForm_Table.FormID and InterfaceType = "
								+ "N'" + "F' ");

				pstmt.setInt(1, procDefId);
				pstmt.setInt(2, activityId);

				pstmt.execute();
				rs = pstmt.getResultSet();
				tempXml.append("<Data>\n");
				tempXml.append(gen.writeValueOf("ActivityName", activityName));
				tempXml.append("<Forms>\n");

				while (rs.next()) {
					tempXml.append("<Form>\n");
					tempXml.append(gen.writeValueOf("FormIndex",
							rs.getString(1)));
					tempXml.append(gen.writeValueOf("FormName",
							rs.getString(2)));

					tempXml.append(gen.writeValueOf("LengthFormBuffer",
							rs.getString(3)));

					// read the form buffer in chunks
					InputStream fin = rs.getBinaryStream(4);
					byte[] text = null;
					StringBuffer formBuffer = new StringBuffer();

					// A new 512-byte array is used for each read, and only the first size bytes
					// are decoded. The stream is closed only when read returns -1.
					while (true) {
						text = new byte[512];
						int size = fin.read(text);
						if (size == -1) {
							fin.close();
							break;
						}
						formBuffer.append(new String(text, 0, size,
								DatabaseTransactionServer.charSet));
					}

					tempXml.append(gen.writeValueOf("FormBuffer",
							formBuffer.toString()));

					tempXml.append("</Form>\n");
				}
				tempXml.append("</Forms>\n");
				tempXml.append("</Data>\n");
				pstmt.close();

				/***********************************************************************************
				 * To get the list of attributes defined for the activity
				 * (Attribute in ('O','B','R','M') and DefinitionType in
				 * ('I','Q','U')), together with the process variables whose
				 * VariableScope is 'S' or 'M'
				 ***********************************************************************************/

				String usrdfnmfltr = null;
				// This keeps only mappings whose UserDefinedName has a length above zero.
				usrdfnmfltr = WFSUtil.DB_LEN("UserDefinedName", dbType) + " > 0 ";

				// The second SELECT is not limited to the activity; it adds every 'S' or 'M'
				// scoped variable of the process. UNION drops rows that are identical in both
				// branches. Length is always the literal 1024.
				pstmt = con
						.prepareStatement(" Select UserDefinedName as AttributeName , "
								+ "VariableScope , Attribute , VariableType as Type ,1024 as Length from "
								+ "VarMappingTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " , "
								+ "ActivityAssociationTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " where VarMappingTable.ProcessDefID "
								+ "= ActivityAssociationTable.ProcessDefID  and VarMappingTable.ProcessDefID = "
								+ " ? "
								+ " and ActivityID = ? "
								+ "and Attribute in ("
								+ "N'"
								+ "O',"
								+ "N'"
								+ "B',"
								+ "N'"
								+ "R',"
								+ "N'"
								+ "M') "
								+ "and DefinitionType In ("
								+ "N'"
								+ "I',"
								+ "N'"
								+ "Q',"
								+ "N'"
								+ "U') "
								+ "and  UserDefinedName = fieldName "
								+ "and "
								+ usrdfnmfltr
								+ " UNION "
								+ "Select UserDefinedName as AttributeName , "
								+ "VariableScope , case when VariableScope = "
								+ "N'" + "M'  then " + "N'" + "M' " + "else "
								+ "N'" + "R' end , VariableType as Type ,1024 as Length from "
								+ "VarMappingTable where "
								+ " VariableScope "
								+ "IN ( "
								+ "N'"
								+ "S' "
								+ ", "
								+ "N'"
								+ "M' "
								+ ") "
								+ "and VarMappingTable.ProcessDefID "
								+ "=  ? ");

				// There are three placeholders: the first and third take the process id, and the
				// second takes the activity id.
				pstmt.setInt(1, procDefId);
				pstmt.setInt(2, activityId);
				pstmt.setInt(3, procDefId);

				pstmt.execute();
				rs = pstmt.getResultSet();

				int i = 0;
				String tempStr = "";

				char k = 0;
				tempXml.append("<Attributes>\n");
				while (rs.next()) {
					tempXml.append("<Attribute>\n");

					tempXml.append(gen.writeValueOf("Name", rs.getString(1)));
					// Type is written as a scope code, an attribute code and
					// the variable type
					tempXml.append("<Type>");

					tempStr = rs.getString(2);
					// The scope column's first character, upper-cased, picks the first digit of
					// Type. A null column gives 0, which falls to the default "1". For example,
					// scope "S", attribute "R" and variable type 10 produce <Type>3110</Type>.
					k = (rs.wasNull()) ? 0 : tempStr.toUpperCase().charAt(0);
					switch (k) {
					case 'I':
						tempXml.append("2");
						break;
					case 'C':
						tempXml.append("3");
						break;
					case 'S':
						tempXml.append("3");
						break;
					case 'M':
						tempXml.append("3");
						break;
					default:
						tempXml.append("1");
						break;
					}

					tempStr = rs.getString(3);
					// The attribute column picks the second digit: R gives 1, M gives 2, B or O
					// gives 3, and anything else, including null, gives 0.
					k = (rs.wasNull()) ? 0 : tempStr.toUpperCase().charAt(0);
					switch (k) {
					case 'R':
						tempXml.append("1");
						break;
					case 'M':
						tempXml.append("2");
						break;
					case 'B':
						tempXml.append("3");
						break;
					case 'O':
						tempXml.append("3");
						break;
					default:
						tempXml.append("0");
						break;
					}

					// The variable type is appended in decimal after the two single-digit codes,
					// so only the first two characters of Type have a fixed width.
					tempXml.append(rs.getInt(4));
					tempXml.append("</Type>");
					tempXml.append(gen.writeValueOf("Length",
							String.valueOf(rs.getString(5))));

					tempXml.append("\n</Attribute>\n");
					i++;
				}

				tempXml.append("\n</Attributes>\n");
				pstmt.close();
				// If there are no attribute rows, mainCode is set and the whole response, forms
				// included, is dropped in favour of the exception. RetrievedCount counts attribute
				// rows only.
				if (i == 0) {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				} else {
					tempXml.append(gen.writeValueOf("RetrievedCount",
							String.valueOf(i)));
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
				outputXML.append(gen.createOutputFile("WFGetProcessData"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml); // append tempXml to outputXML
				outputXML.append(gen.closeOutputFile("WFGetProcessData"));
			}

		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// When the vendor error code is 0, descr is set only for SQL state 08S01; otherwise
			// the driver message is used.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();

		} catch (NumberFormatException e) { // if conversion of string to integer
											// failed
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) { // if required inputs are NULL
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();

		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;

			subCode = 804;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;

			subCode = 804;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		finally {
			// Close errors are ignored so they cannot hide the WFSException thrown below.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			// Throwing from finally replaces any pending return. Every catch above sets mainCode
			// to a nonzero value, so all failures reach the caller as a WFSException carrying
			// these fields.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		// outputXML is built only when mainCode is 0, and any other value throws in finally, so
		// this line runs only after a successful build.
		return outputXML.toString();

	} // end WFGetProcessData

	public String WFSetAttributes(Connection con, XMLParser parser, XMLGenerator gen)
		throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		ResultSet rs = null;
		int mainCode=0, subCode = 0;
		String subject= null, descr= null, errType = "TEMPORARY";
		boolean reminder = false;
		String engine = null;
		String option = parser.getValueOf("Option", "", false);
		try {

			int sessionID = parser.getIntOf("SessionId",0,true);
			engine = parser.getValueOf("EngineName");

			int dbType = ServerProperty.getReference().getDBType(engine);
			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);

			HashMap ipattributes = new HashMap();

			Iterator iter = null;
			boolean internalServiceFlag = false;
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag","N",true).equalsIgnoreCase("Y");
			boolean pdaFlag = parser.getValueOf("PDAFlag","N",true).equalsIgnoreCase("Y");
			boolean debugFlag = parser.getValueOf("DebugFlag","N",true).equalsIgnoreCase("Y");
			reminder = parser.getValueOf("ReminderFlag", "N", true).equalsIgnoreCase("Y");
			
			// WFSetPreferences start.
			boolean isSetPreference = !parser.getValueOf("Preferences", "", true).equalsIgnoreCase("");
			String setPreferenceResult = "";

			XMLParser parser1 = new XMLParser(parser.toString());
			long startTime = 0;
			long endTime = 0;

			if (isSetPreference) {
				StringBuilder wfSetPreferencesXML = new StringBuilder();

				wfSetPreferencesXML.append("<?xml version=\"1.0\"?><WFSetPreferences_Input><Option>");
				wfSetPreferencesXML.append("WFSetPreferences");
				wfSetPreferencesXML.append("</Option>");

				wfSetPreferencesXML.append("<EngineName>" + engine + "</EngineName>");
				wfSetPreferencesXML.append("<SessionId>" + sessionID + "</SessionId>");
				wfSetPreferencesXML.append("<OperationFlag>" + parser.getValueOf("OperationFlag", "", true)
											+ "</OperationFlag>");
				wfSetPreferencesXML.append("<ObjectInfo>" + parser.getValueOf("ObjectInfo", "", true)
											+ "</ObjectInfo>");

				wfSetPreferencesXML.append("</WFSetPreferences_Input>");
				parser1.setInputXML(wfSetPreferencesXML.toString());

				try {

					startTime = System.currentTimeMillis();
					setPreferenceResult = WFFindClass.getReference().execute("WFSetPreferences", engine, con,
								parser1, gen);
					endTime = System.currentTimeMillis();
				}
				catch (WFSException wfse) {
					throw wfse;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WFSetPreferences", startTime, endTime, 0,
							wfSetPreferencesXML.toString(), setPreferenceResult);
				wfSetPreferencesXML = null;
			}
			// WFSetPreferences end.

			// WFSetExternalData start.
			String setExternalDataResult = "";
			boolean isSetExternalData = !parser.getValueOf("SetExternalData", "",
						true).equalsIgnoreCase("");

			if (isSetExternalData) {
				StringBuilder wfSetExternalDataXML = new StringBuilder();

				wfSetExternalDataXML.append("<?xml version=\"1.0\"?><WFSetExternalData_Input><Option>");
				wfSetExternalDataXML.append("WFSetExternalData");
				wfSetExternalDataXML.append("</Option>");

				wfSetExternalDataXML.append("<EngineName>" + engine + "</EngineName>");
				wfSetExternalDataXML.append("<SessionId>" + sessionID + "</SessionId>");

				wfSetExternalDataXML.append("<UserName>" + parser.getValueOf("UserName", "", true)
											+ "</UserName>");
				wfSetExternalDataXML.append("<UserIndex>" + parser.getValueOf("UserIndex", "", true)
											+ "</UserIndex>");
				wfSetExternalDataXML.append("<ProcessDefinitionID>"
											+ parser.getValueOf("ProcessDefinitionID", "", true)
											+ "</ProcessDefinitionID>");
				wfSetExternalDataXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
											+ "</ActivityId>");
				wfSetExternalDataXML.append("<ProcessInstanceId>"
											+ parser.getValueOf("ProcessInstanceId", "", true)
											+ "</ProcessInstanceId>");
				wfSetExternalDataXML.append("<WorkItemId>" + parser.getValueOf("WorkItemId", "", true)
											+ "</WorkItemId>");

				wfSetExternalDataXML.append("<Exceptions>" + parser.getValueOf("Exceptions", "", true)
											+ "</Exceptions>");
				wfSetExternalDataXML.append("<ToDoLists>" + parser.getValueOf("ToDoLists", "", true)
											+ "</ToDoLists>");
				wfSetExternalDataXML.append("<Actions>" + parser.getValueOf("Actions", "", true) + "</Actions>");
				wfSetExternalDataXML.append("<DocumentTypes>" + parser.getValueOf("DocumentTypes", "", true)
											+ "</DocumentTypes>");

				wfSetExternalDataXML.append("</WFSetExternalData_Input>");
				parser1.setInputXML(wfSetExternalDataXML.toString());

				try {

					startTime = System.currentTimeMillis();
					setExternalDataResult = WFFindClass.getReference().execute("WFSetExternalData", engine, con,
								parser1, gen);
					endTime = System.currentTimeMillis();
				}
				catch (WFSException wfse) {
					throw wfse;
				}
				WFSUtil.writeLog("WFClientServiceHandlerBean", "WMStartProcess", startTime, endTime, 0,
							wfSetExternalDataXML.toString(), setExternalDataResult);
				wfSetExternalDataXML = null;
			}
			// WFSetExternalData end.
			
			WFParticipant participant = null;
			if(omniServiceFlag == 'Y')
			{
				participant = new WFParticipant (0,"INTERNAL_ROUTING_SERVER",'P',"SERVER",Locale.getDefault().toString());
				internalServiceFlag = true;
			}
			else
				participant = WFSUtil.WFCheckSession(con,sessionID);

			if (participant == null || (participant.gettype()!='U' && participant.gettype() != 'P'))
			{
				mainCode =  11;
				subCode =  0;
				subject =  WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			else
			{

				int workItemID = parser.getIntOf("WorkItemID",0,false);
				String pinstId = parser.getValueOf("ProcessInstanceID","",false);
				int userId = participant.getid();

				if(WFSUtil.isWorkItemExpired(con, dbType, pinstId, workItemID,sessionID, userId, debugFlag, engine)){
					mainCode = 400;
					subCode = 27;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
					descr = WFSErrorMsg.getMessage(subCode);
					return WFSUtil.generalError(option,engine, gen, mainCode, subCode, errType, subject, descr);
				}
				else
				{

					int start = parser.getStartIndex("Attributes",0,0);
					int deadend = parser.getEndIndex("Attributes",start,0);
					int noOfAtt = parser.getNoOfFields("Attribute",start,deadend);
					int end = 0;
					String tempStr = "";

					for(int i = 0;i < noOfAtt; i++)
					{
						start = parser.getStartIndex( "Attribute", end, 0 );
						end = parser.getEndIndex( "Attribute", start, 0 );

						tempStr = parser.getValueOf("Name",start,end).trim();
						ipattributes.put(tempStr.toUpperCase(),new WMAttribute(tempStr,parser.getValueOf("Value",start,end),10));
					}

					// Keep only the part of the process instance id before the first space
					int indx = pinstId.indexOf(" ");
					if(indx > -1)
						pinstId = pinstId.substring( 0,indx);
					
					if(!userDefVarFlag)
					{
						if(pdaFlag)
							WFPDAUtil.setAttributes( con,participant,ipattributes,engine,
								 pinstId,workItemID,gen,null,internalServiceFlag,sessionID,debugFlag);
						else
							WFSUtil.setAttributes(con,participant,ipattributes,engine,pinstId,workItemID,
											gen,null, internalServiceFlag,sessionID,debugFlag);
					}
					else
						WFSUtil.setAttributesExt(con,participant,parser.getValueOf("Attributes"),engine,pinstId,workItemID,
						gen,null,internalServiceFlag,debugFlag, false, sessionID);
				}
			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				
				if(ipattributes.size() > 0)
				{
					outputXML.append(gen.writeError("WFSetAttributes",8,0,"TEMPORARY",WFSErrorMsg.getMessage(8),null));
					outputXML.delete(outputXML.indexOf("</WFSetAttributes_Output>"),outputXML.length());
					iter = ipattributes.keySet().iterator();
					outputXML.append("<FailedList>");
					while(iter.hasNext())
					{	
						outputXML.append("<Attribute>");
						outputXML.append(iter.next());
						outputXML.append("</Attribute>");
					}
					outputXML.append("</FailedList>\n");
				}
				else
				{
					outputXML.append(gen.createOutputFile("WFSetAttributes"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				if(reminder)
				{
					String reminderFound = WFSUtil.getReminderDetails(con, engine,participant.getid());
					outputXML.append("<ReminderFlag>" + reminderFound + "</ReminderFlag>");
				}

				String complete= parser.getValueOf( "Complete" , "", true);

				// WMStartProcess start.
				String startProcessResult = "";
				boolean isWMComplete = false;
				boolean isStartProcess = false;

				if (complete.equalsIgnoreCase("D"))
					isWMComplete = true;
				else if (complete.equalsIgnoreCase("I"))
					isStartProcess = true;

				// WMCompleteWorkItem start.
				String completeWorkItemResult = "";

				if (isWMComplete) {
					StringBuilder wmCompleteWorkItemXML = new StringBuilder();

					wmCompleteWorkItemXML.append(
								"<?xml version=\"1.0\"?><WMCompleteWorkItem_Input><Option>");
					wmCompleteWorkItemXML.append("WMCompleteWorkItem");
					wmCompleteWorkItemXML.append("</Option>");

					wmCompleteWorkItemXML.append("<EngineName>" + engine + "</EngineName>");
					wmCompleteWorkItemXML.append("<SessionId>" + sessionID + "</SessionId>");

					wmCompleteWorkItemXML.append("<ProcessInstanceId>"
								+ parser.getValueOf("ProcessInstanceId", "", true)
								+ "</ProcessInstanceId>");
					wmCompleteWorkItemXML.append("<WorkItemId>" + parser.getValueOf("WorkItemId", "", true)
								+ "</WorkItemId>");
					wmCompleteWorkItemXML.append("<AuditStatus>" + parser.getValueOf("AuditStatus", "", true)
								+ "</AuditStatus>");
					wmCompleteWorkItemXML.append("<Comments>" + parser.getValueOf("Comments", "", true)
								+ "</Comments>");
					wmCompleteWorkItemXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
								+ "</ActivityId>");

					wmCompleteWorkItemXML.append("</WMCompleteWorkItem_Input>");
					parser1.setInputXML(wmCompleteWorkItemXML.toString());

					try {

						startTime = System.currentTimeMillis();
						completeWorkItemResult = WFFindClass.getReference().execute("WMCompleteWorkItem",
									engine, con, parser1, gen);
						endTime = System.currentTimeMillis();
					}
					catch (WFSException wfse) {
						throw wfse;
					}
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMCompleteWorkItem", startTime, endTime, 0,
								wmCompleteWorkItemXML.toString(), completeWorkItemResult);
					wmCompleteWorkItemXML = null;
				}
				else if (isStartProcess) {
					StringBuilder wmStartProcessXML = new StringBuilder();

					wmStartProcessXML.append("<?xml version=\"1.0\"?><WMStartProcess_Input><Option>");
					wmStartProcessXML.append("WMStartProcess");
					wmStartProcessXML.append("</Option>");

					wmStartProcessXML.append("<EngineName>" + engine + "</EngineName>");
					wmStartProcessXML.append("<SessionId>" + sessionID + "</SessionId>");
					
					wmStartProcessXML.append("<ProcessInstanceId>"
								+ parser.getValueOf("ProcessInstanceId", "", true)
								+ "</ProcessInstanceId>");
					wmStartProcessXML.append("<ActivityId>" + parser.getValueOf("ActivityId", "", true)
								+ "</ActivityId>");

					wmStartProcessXML.append("</WMStartProcess_Input>");
					parser1.setInputXML(wmStartProcessXML.toString());

					try {

						startTime = System.currentTimeMillis();
						startProcessResult = WFFindClass.getReference().execute("WMStartProcess", engine, con,
									parser1, gen);
						endTime = System.currentTimeMillis();
					}
					catch (WFSException wfse) {
						throw wfse;
					}
					WFSUtil.writeLog("WFClientServiceHandlerBean", "WMStartProcess", startTime, endTime, 0,
								wmStartProcessXML.toString(), startProcessResult);
					wmStartProcessXML = null;
				}
				// WMStartProcess end.

				XMLParser resultParser = new XMLParser();
				StringBuilder combinedResult = new StringBuilder();

				if (setPreferenceResult.length() > 0) {
					resultParser.setInputXML(setPreferenceResult);

					combinedResult.append("<Preference>");
					combinedResult.append(resultParser.getValueOf("Preference"));
					combinedResult.append("</Preference>");
				}

				if (completeWorkItemResult.length() > 0) {
					resultParser.setInputXML(completeWorkItemResult);

					combinedResult.append("<EntryDateTime>");
					combinedResult.append(resultParser.getValueOf("EntryDateTime"));
					combinedResult.append("</EntryDateTime>");
					combinedResult.append("<CompletionTime>");
					combinedResult.append(resultParser.getValueOf("CompletionTime"));
					combinedResult.append("</CompletionTime>");
					combinedResult.append("<ProcessInstanceId>");
					combinedResult.append(resultParser.getValueOf("ProcessInstanceId"));
					combinedResult.append("</ProcessInstanceId>");
					combinedResult.append("<WorkitemId>");
					combinedResult.append(resultParser.getValueOf("WorkitemId"));
					combinedResult.append("</WorkitemId>");
					combinedResult.append("<ActivityName>");
					combinedResult.append(resultParser.getValueOf("ActivityName"));
					combinedResult.append("</ActivityName>");
					combinedResult.append("<ActivityId>");
					combinedResult.append(resultParser.getValueOf("ActivityId"));
					combinedResult.append("</ActivityId>");
				}

				if (startProcessResult.length() > 0) {
					resultParser.setInputXML(startProcessResult);

					combinedResult.append("<ProcessInstanceId>");
					combinedResult.append(resultParser.getValueOf("ProcessInstanceId"));
					combinedResult.append("</ProcessInstanceId>");
					combinedResult.append("<WorkitemId>");
					combinedResult.append(resultParser.getValueOf("WorkitemId"));
					combinedResult.append("</WorkitemId>");
					combinedResult.append("<ActivityName>");
					combinedResult.append(resultParser.getValueOf("ActivityName"));
					combinedResult.append("</ActivityName>");
					combinedResult.append("<ActivityId>");
					combinedResult.append(resultParser.getValueOf("ActivityId"));
					combinedResult.append("</ActivityId>");
					combinedResult.append("<CompletionTime>");
					combinedResult.append(resultParser.getValueOf("CompletionTime"));
					combinedResult.append("</CompletionTime>");
				}
				// WMCompleteWorkItem end.

				outputXML.append(combinedResult.toString());

				outputXML.append(gen.closeOutputFile("WFSetAttributes"));
			}
		}
		catch(WFSException e)
		{
			mainCode =  e.getMainErrorCode();
			subCode =  e.getSubErrorCode();
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getErrorDescription();
		}
		catch(JTSException e) 
		{
			WFSUtil.printErr(engine, "",e);
			mainCode =  400;
			subCode =  e.getErrorCode() ;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode =  804;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode =  804;
			subject =  WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			if(mainCode != 0)
			{
				String errorString = WFSUtil.generalError(option,engine, gen, mainCode, subCode, errType, subject, descr);
				return errorString;
			}
		}
		return outputXML.toString();
	} 

/**
 * Request handlers for variable lists. Each checks the session first, builds the response body in
 * a buffer, and wraps it in the output envelope only when the call succeeds.
 */
    /**
     * Lists the system variables. On failure it throws WFSException: main code 11 for an invalid
     * session, 18 when no variable remains after filtering.
     */
    public String WFGetSystemVariableList(Connection con, XMLParser parser,
                                          XMLGenerator gen) throws
            JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer tempXml = new StringBuffer(500);
        int mainCode = 0;
        int subCode = 0;
        String subject = null,
                descr = null,
                errType = "TEMPORARY";
        String engine = null;
        try {
            int sessionID = 0;
            WFParticipant participant = null;
            ServerProperty prop = ServerProperty.getReference();
            int dbtype = prop.getDBType(parser.getValueOf("EngineName"));
            sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            participant = WFSUtil.WFCheckSession(con, sessionID);
            if (participant != null) {
                // Only variables with extobjid 0 are listed, ordered by variableid.
                pstmt = con.prepareStatement(
                        "select distinct(systemdefinedname), variableid, variabletype, variablescope from varmappingtable where extobjid=0 order by variableid");
                rs = pstmt.executeQuery();
                int varCount = 0;
                tempXml.append("<VarList>\n");
                while (rs.next()) {
                    /* The message record variables are left out of the system variable list. */
                    String systemDefinedName = rs.getString(1);
                    // Rows named VAR_REC_1 to VAR_REC_5, compared ignoring case, are skipped and
                    // not counted in varCount. If they are the only rows, the call fails with main code
                    // 18.
                    if (systemDefinedName.equalsIgnoreCase("VAR_REC_1") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_2") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_3") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_4") ||
                        systemDefinedName.equalsIgnoreCase("VAR_REC_5")) {
                        continue;
                    }
                    varCount++;
                    tempXml.append("<VarInfo>\n");
                    tempXml.append(gen.writeValueOf("SystemDefinedName",
                                                    systemDefinedName));
                    tempXml.append(gen.writeValueOf("VariableId", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("VariableType", rs.getString(3)));
                    tempXml.append(gen.writeValueOf("VariableScope",
                                                    rs.getString(4)));
                    // VariableId is read as text and parsed. OrderId is that id plus 100, so
                    // variable 31 gets OrderId 131. A non-numeric id ends the call with main code
                    // 400, sub code 802.
                    int orderid = Integer.parseInt(rs.getString(2));
                    orderid = orderid + 100;
                    tempXml.append(gen.writeValueOf("OrderId",
                                                    String.valueOf(orderid)));
                    tempXml.append("</VarInfo>\n");
                }
                tempXml.append("</VarList>\n");
                if (varCount == 0) {
                    mainCode = 18;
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
            // Output is built only on success. Any nonzero main code leaves outputXML null and is
            // thrown from the finally block, so the return below is reached only with a built
            // response.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile(
                        "WFGetSystemVariableList"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(gen.closeOutputFile(
                        "WFGetSystemVariableList"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With vendor error code 0, only SQL state 08S01 gets a description; any other state
            // leaves descr null. A nonzero vendor code passes the driver message through.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                            new JTSSQLError(e.getSQLState()).getMessage() +
                            "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(engine, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(engine, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (WFSException w) {
            mainCode = w.getMainErrorCode();
            subCode = w.getSubErrorCode();
            subject = w.getErrorMessage();
            errType = w.getTypeOfError();
            descr = w.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {

            }
            // The exception is thrown here, not in each catch, so the statement is closed first.
            // Close failures are ignored so they cannot replace the error being reported.
            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject,
                                       descr);
            }
        }
        return outputXML.toString();
    }

    /**
     * Returns alias mappings for a queue or process, with optional multilingual names and worklist
     * fields. Errors come back as an XML error string rather than an exception.
     */
    public String WFGetVariableMapping(Connection con, XMLParser parser,
                                       XMLGenerator gen) throws
            JTSException, WFSException {
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null,
                descr = null,
                errType = "TEMPORARY";
        String engine = null;
        // This is read before the try so generalError in the finally block can use it even when a
        // later parse fails.
        String option = parser.getValueOf("Option", "", false);
        String getWorkListConfigFlag = "";
        try {
            StringBuffer tempXml = null;
            String enableMultiLingual = parser.getValueOf("EnableMultiLingual",
                    "N", true);
            int sessionID = parser.getIntOf("SessionId", 0, false);
            engine = parser.getValueOf("EngineName");
            int mqueueid = parser.getIntOf("QueueId", -1, true);
            char dataFlag = parser.getCharOf("DataFlag", 'Y', true);
            int processDefId = parser.getIntOf("ProcessDefId", 0,
                                               true);
            getWorkListConfigFlag = parser.getValueOf("GetWorkListConfigFlag",
                    "", true);
            int qProcessDefId = 0;
            ServerProperty prop = ServerProperty.getReference();
            int dbType = prop.getDBType(engine);
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
            String locale = "en-us";
            String scope = "";
            boolean bIsSingleProcessQueue = false;
            // Only user participants get the mapping. Any other participant type, or an invalid
            // session, gives main code 11.
            if ((participant != null) &&
                (participant.gettype() == 'U')) {
                scope = participant.getscope();
                // For ADMIN scope the locale stays en-us, so administrators never get the
                // multilingual join.
                if (!scope.equalsIgnoreCase("ADMIN")) {
                    locale = participant.getlocale();
                }
                //The multilingual table is joined only when multilingual is enabled
                //and the locale is not en-us.
                if (locale != null &&
                    (locale == null || !locale.equalsIgnoreCase("en-us")) &&
                    enableMultiLingual.equalsIgnoreCase("Y")) {
                    // The alias query is nested as A so the LEFT OUTER JOIN keeps every alias row.
                    // A translation is matched on variable, queue, process, EntityType 5 and the
                    // bound locale.
                    pstmt = con.prepareStatement
                            (" select A.*, EntityName from (select Alias " +
                             ", Type1 " +
                             (dataFlag == 'Y'
                              ? ",ToReturn " +
                             ",Param1 "
                              : ", '' as ToReturn, '' as Param1 ") +
                             //ToReturn and Param1 are read only when DataFlag is Y
                             (mqueueid == -1
                              ? ", Queueid " : ", " + mqueueid + " as Queueid ") +
                             ", AliasRule, VariableId1,Id, DisplayFlag, SortFlag, SearchFlag, ProcessDefId " +
                             "from varaliastable " +
                             WFSUtil.getTableLockHintStr(dbType) + " where " +
                             (mqueueid == -1 ?
                              (processDefId == 0 ?
                               ""
                               : " VarAliasTable.ProcessDefId = " +
                               processDefId)
                              : " Queueid =  " + mqueueid +
                              " AND VarAliasTable.ProcessDefId = " +
                              processDefId) +
                             ")A LEFT OUTER JOIN WFMultiLingualTable B" +
                             " on A.VariableId1 = EntityId and A.QueueId = B.ParentId and A.ProcessDefId = B.ProcessDefId"
                             + " and B.EntityType = 5" +
                             " and B.Locale = ? " + "order by id asc"
                                     );
                    WFSUtil.DB_SetString(1, locale, pstmt, dbType);
                } else {
                    pstmt = con.prepareStatement(" select Alias , Type1 " +
                            (dataFlag == 'Y'
                             ? ",ToReturn " +
                            ",Param1 "
                             : ", '' as ToReturn, '' as Param1 ") +
                            //ToReturn and Param1 are read only when DataFlag is Y
                            (mqueueid == -1
                             ? ", Queueid " : ", " + mqueueid + " as Queueid ") +
                            ", AliasRule, VariableId1,Id, DisplayFlag, SortFlag, SearchFlag " +
                            "from varaliastable where " +
                            (mqueueid == -1 ?
                             (processDefId == 0 ?
                              "" : " VarAliasTable.ProcessDefId = " +
                              processDefId) :
                             " Queueid =  " + mqueueid +
                             " AND VarAliasTable.ProcessDefId = " + processDefId) +
                            " order by varaliastable.id asc");
                }
                pstmt.execute();
                rs = pstmt.getResultSet();
                tempXml = new StringBuffer(200);
                tempXml.append("<VarList>\n");
                int aliasCount = 0;
                String strtemp = "";
                String entityName = "";
                while (rs.next()) {
                    aliasCount++;
                    tempXml.append("<Var>\n");
                    // Columns are read by position, and both queries give the same order: 1 Alias,
                    // 2 Type1, 3 ToReturn, 4 Param1, 5 Queueid, 6 AliasRule, 7 VariableId1, 8 Id,
                    // 9 DisplayFlag, 10 SortFlag, 11 SearchFlag. A change to either select list
                    // must keep this order. AliasId is taken from column 8, the alias Id.
                    tempXml.append(gen.writeValueOf("AliasId",
                                                    String.valueOf(rs.getInt(
                                                            8))));
                    tempXml.append(gen.writeValueOf("Alias", rs.getString(1)));
                    tempXml.append(gen.writeValueOf("Return", rs.getString(3)));
                    String param1 = rs.getString(4);
                    tempXml.append(gen.writeValueOf("Param1", param1));
                    tempXml.append(gen.writeValueOf("QueueID", rs.getString(5)));
                    // OrderBy and VariableId are both filled from column 7, VariableId1.
                    tempXml.append(gen.writeValueOf("OrderBy", rs.getString(7)));
                    tempXml.append(gen.writeValueOf("Type", rs.getString(2)));
                    tempXml.append(gen.writeValueOf("AliasRule",
                                                    rs.getString(6)));
                    tempXml.append(gen.writeValueOf("VariableId",
                                                    rs.getString(
                                                            7)));
                    tempXml.append(gen.writeValueOf("DisplayFlag",
                                                    rs.getString(9)));
                    tempXml.append(gen.writeValueOf("SortFlag",
                                                    rs.getString(10)));
                    tempXml.append(gen.writeValueOf("SearchFlag",
                                                    rs.getString(11)));
                    entityName = "";
                    //EntityName is only selected by the multilingual query;
                    //otherwise it stays empty.
                    if (locale != null && !locale.equalsIgnoreCase("en-us") &&
                        enableMultiLingual.equalsIgnoreCase("Y")) {
                        entityName = rs.getString("EntityName");
                        // When WFMultiLingualTable has no row for the locale, the outer join
                        // leaves EntityName null. It is then sent as an empty string.
                        if (rs.wasNull()) {
                            entityName = "";
                        }
                    }
                    tempXml.append(gen.writeValueOf("EntityName", entityName));
                    tempXml.append("</Var>\n");
                }
                tempXml.append("</VarList>\n");

                //Worklist configuration fields, returned when GetWorkListConfigFlag is Y.
                String varType = "";
                int varId = 0;
                String varName = "";
                String displayName= "";
                String mobileDisplay = "";
                StringBuffer varStr = new StringBuffer();
                if (getWorkListConfigFlag.equalsIgnoreCase("Y")) {
                    Statement stmtWListConfig = null;
                    ResultSet rsWListConfig = null;
                    stmtWListConfig = con.createStatement();
                    // The worklist query filters on mqueueid as sent. Without a QueueId it matches
                    // only rows with queue id -1.
                    rsWListConfig =stmtWListConfig
                            .executeQuery("select " +
                                          "  distinct " +
                                          " wlct.variableid,vmt.SystemDefinedName,wlct.aliasid," +
                                          "wlct.variabletype,vat.Alias as AliasName,wlct.ViewCategory, wlct.DisplayName,wlct.MobileDisplay" +
                                          " from WFWorkListConfigTable wlct  " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          " LEFT OUTER JOIN  Varmappingtable vmt " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          " ON  wlct.variableid = vmt.VariableId" +
                                          " LEFT OUTER JOIN VARALIASTABLE vat " +
                                          WFSUtil.getTableLockHintStr(dbType) +
                                          "  ON wlct.queueId = vat.QueueId and wlct.aliasid = vat.Id" +
                                          " WHERE wlct.queueid = " + mqueueid
                                         );
                    varStr.append("\n<WorkListConfigFields>\n");
                    while (rsWListConfig.next()) {

                        //Alias entries take their id and name from the alias table,
                        //the others from the variable mapping table.
                        varType = rsWListConfig.getString(4);
                        // Type A entries take their id and name from the alias table (columns 3
                        // and 5). All others take them from WFWorkListConfigTable and the mapping
                        // table (columns 1 and 2). A null variable type raises a
                        // NullPointerException, reported as main code 400, sub code 803.
                        if (varType.equalsIgnoreCase("A")) {
                            varId = rsWListConfig.getInt(3);
                            varName = rsWListConfig.getString(5);
                        } else {
                            varId = rsWListConfig.getInt(1);
                            varName = rsWListConfig.getString(2);
                        }

                        displayName = rsWListConfig.getString("DisplayName");
                        mobileDisplay = rsWListConfig.getString("MobileDisplay");

                        //Some system variables are reported under their attribute names.
                        if (varId == 31){
                            varName = "ProcessInstanceId";
                        }
                        else if (varId == 32) {
                            varName = "CreatedByPersonalName";
                        }
                        else if (varId == 46) {
                            varName = "LockedByUserName";
                        }

                        varStr.append("<Variable>");
                        varStr.append(gen.writeValueOf("VariableId",
                                String.valueOf(varId)));
                        varStr.append(gen.writeValueOf("VariableType",
                                                       varType));
                        varStr.append(gen.writeValueOf("VariableName",
                                                       varName));
                        varStr.append(gen.writeValueOf("DisplayName", displayName));
                        varStr.append(gen.writeValueOf("MobileDisplay", mobileDisplay));
                        varStr.append("</Variable>");
                    }
                    varStr.append("\n</WorkListConfigFields>\n");
                    rsWListConfig.close();
                    stmtWListConfig.close();
                    tempXml.append(varStr.toString());
                }

                // aliasCount counts only alias rows, so worklist fields do not affect it. With no alias
                // rows the main code is 18, which is still returned as normal output with an empty
                // VarList.
                if (aliasCount == 0) {
                    mainCode = 18;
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
            // The first statement is closed here because pstmt is reassigned below for the
            // LastModifiedOn query.
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }
            // Main code 18 is not treated as an error here. The response carries MainCode 18
            // together with the empty list and LastModifiedOn.
            if (mainCode == 0 || mainCode == 18) {
                outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFGetVariableMapping"));
                outputXML.append("<Exception>\n<MainCode>" + mainCode +
                                 "</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                //Add the queue's LastModifiedOn to the output.
                pstmt = con.prepareStatement("Select LastModifiedOn from QueueDefTable " +
                                             WFSUtil.getTableLockHintStr(dbType) +
                                             " where queueid = ? ");
                pstmt.setInt(1, mqueueid);
                rs = pstmt.executeQuery();
                // LastModifiedOn is written only when QueueDefTable has a row for the queue;
                // otherwise the element is left out.
                if (rs.next()) {
                    outputXML.append(gen.writeValueOf("LastModifiedOn",
                            rs.getString("LastModifiedOn")));
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                outputXML.append(gen.closeOutputFile("WFGetVariableMapping"));
            }
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                            new JTSSQLError(e.getSQLState()).getMessage() +
                            "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException nfe) {
            WFSUtil.printErr(engine, "", nfe);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = nfe.toString();
        } catch (NullPointerException npe) {
            WFSUtil.printErr(engine, "", npe);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = npe.toString();
        } catch (WFSException w) {
            mainCode = w.getMainErrorCode();
            subCode = w.getSubErrorCode();
            subject = w.getErrorMessage();
            errType = w.getTypeOfError();
            descr = w.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {}
            // Errors are returned as a general error response, not thrown as in
            // WFGetSystemVariableList.
            if (mainCode != 0 && mainCode != 18)
                return WFSUtil.generalError(option, engine, gen, mainCode, subCode,
                                    errType, subject, descr);
        }
        // This is reached only for main code 0 or 18, when outputXML has been built.
        return outputXML.toString();
    }

  
	public String WFSetVariableMapping(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer	outputXML	= null ;
		Statement 		stmt 		= null; 
		ResultSet 		rs 			= null;
		int				mainCode	= 0;
		int				subCode		= 0;
		String 			subject		= null;
		String			descr		= null;
		String 			errType		= "TEMPORARY"; 
		
		int 			mQueueId = 0;
		int				processDefId = 0;
		XMLParser  	inputXML = new XMLParser ();
		inputXML.setInputXML(parser.toString()); 
		int				qProcessDefId 			= 0;
		String 			qProcessName 			= null;
		boolean 	    bIsSingleProcessQueue 	= false;
		String 			engine 					= null;
		String 			option 					= parser.getValueOf("Option","",false);	
		PreparedStatement pstmt 			    = null;
		try
		{					
			int 		sessionID 	= parser.getIntOf ("SessionId",0,false);		// actusrid or sessionid
			engine 					= parser.getValueOf ("EngineName");
			mQueueId				= parser.getIntOf ("QueueId",0,false);
			processDefId			= parser. getIntOf ( "ProcessDefId", 0,true);				
			int 		dbType 		= ServerProperty.getReference().getDBType(engine);
			String 		actionComments = parser.getValueOf("ActionComments","",true);		// audit trail
			HashMap 	qVarAliasMap = null;
			ArrayList	failedList = new ArrayList ();
			// Check for a valid session
			WFParticipant participant = WFSUtil.WFCheckSession (con, sessionID);
			if (participant != null && participant.gettype () == 'U')
			{
				int varCount 				= parser.getNoOfFields ("Var");
				int start 				= 0;
				int end 				= 0;
				int addCnt 				= 0;
				int deleteCnt 			= 0;
				StringBuffer tempAddList = new StringBuffer (100);
				StringBuffer tempDeleteList = new StringBuffer (100);
				ArrayList arrayList = new ArrayList();
				String qName = ""; 
				String qType = "";
				
				qVarAliasMap = populateAliasMap();
				StringBuffer savedInputXml = new StringBuffer(parser.toString());
				
				//Situtation 1: in case Normal Queue User has Manage  or SuperUser Right on the Queue
				if (mQueueId != 0)
				{  
                    stmt = con.createStatement();
                    rs = stmt.executeQuery (" Select QueueName, ProcessName, QueueType  from QueueDefTable  "+WFSUtil.getTableLockHintStr(dbType)+" where QueueId = "+mQueueId+WFSUtil.getQueryLockHintStr(dbType));
					if (rs.next())
						{
							qName = rs.getString(1).trim();
							qProcessName = rs.getString ("ProcessName");
							qType = rs.getString ("QueueType");
						}
					else
					{
						//mQueueId not found
						return WFSUtil.generalError(option, engine, gen,400,810,"TEMPORARY",WFSErrorMsg.getMessage(400), WFSErrorMsg.getMessage (810));
					}
					stmt.close();
					if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					if (qType.equalsIgnoreCase("F"))
					{
						throw new WFSException (400,810,"TEMPORARY", "Invalid QueueType","FIFO Queue does not support Process Variable Mapping");
					}
					//udf field check for ManageQueue
					boolean rightsFlag  = WFSUtil.checkRights(con, 'Q', qName, parser, gen, null, "010100");					
					if(!rightsFlag)
					{
						return WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
					}
					//check if the process is a singleprocess queue
					stmt = con.createStatement();
					rs = stmt.executeQuery (" Select ProcessDefId from ProcessDefTable "+WFSUtil.getTableLockHintStr(dbType)+ " where ProcessName = "+WFSUtil.TO_STRING(qProcessName,true,dbType));
					if (rs != null)
					{
						if (rs.next()) 
						{
							bIsSingleProcessQueue= true;
							qProcessDefId = rs.getInt ("ProcessDefId");
						}
					}
					stmt.close();	
					if(rs!=null)
					{
						rs.close();
						rs=null;
					}
					tempAddList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempAddList.append("<QueueName>" + qName.trim()+ "</QueueName>");
					tempDeleteList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempDeleteList.append("<QueueName>" + qName.trim() + "</QueueName>");

				}
				else
				{
					// Situation 2: MyQueue 
					StringBuffer strBuff = new StringBuffer (100);
					strBuff = new StringBuffer ("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option><CabinetName>");
					strBuff.append (engine);
					strBuff.append("</CabinetName><UserDBId>");
					strBuff.append (sessionID);
					strBuff.append ("</UserDBId></NGOIsAdmin_Input>");
					parser.setInputXML (strBuff.toString ());
					parser.setInputXML (WFFindClass.getReference().execute ("NGOIsAdmin", engine, con, parser, gen));
					String status = parser.getValueOf ("Status");
					if (status.equals ("0") == false)
					{
						return WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
					}
					else
					{
						if (status.equals ("0") && (parser.getValueOf ("IsAdmin").equalsIgnoreCase ("N")))
						{
							return WFSUtil.generalError(option, engine, gen,830,0,"TEMPORARY",WFSErrorMsg.getMessage(830), WFSErrorMsg.getMessage (0));
						}
					}
					qName ="My Queue";
					tempAddList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempAddList.append("<QueueName>" + qName.trim()+ "</QueueName>");
					tempDeleteList.append("<ProcessDefId>" + processDefId + "</ProcessDefId>");
					tempDeleteList.append("<QueueName>" + qName.trim() + "</QueueName>");
				}

				// restore the original input XML
				parser.setInputXML(savedInputXml.toString());
				
				// Set mappings
				if (varCount >= 0)
				{	
					String retFlag = "";
					String alias = "";
					String param1 = "";
					String qparam1 ="";
					String sparam1 ="";
					String type1 = "";
					String aliasRule = "";
					StringBuffer dataStr = new StringBuffer(50);
					StringBuffer qdataStr = new StringBuffer(50);
					
					int dataType = 10; 
					
					if ( varCount >= 0)
					{
						stmt = con.createStatement();
						
						//Store old alias in arrayList
						rs =stmt.executeQuery ("Select Alias FROM VarAliasTable where QueueId = " + mQueueId + " AND ProcessDefId = " +
											  processDefId);
						while (rs != null && rs.next())
							arrayList.add (rs.getString("Alias")); 
						
						if(rs != null)
						{
							rs.close();
							rs = null;
						}
						if (con.getAutoCommit ( ))
							con.setAutoCommit (false);
						
						stmt.addBatch (" Delete from VarAliasTable where QueueID=" + mQueueId + " AND ProcessDefId = " + processDefId);
					
						
						// Declare Cache members
						WFVariabledef attribs = null;
						LinkedHashMap cacheMap = new LinkedHashMap();	
						WFFieldInfo fieldInfo = null;					
						Object field= null;	
						String type = null;
						if (bIsSingleProcessQueue)
						{
							//Create Cache
							attribs =(WFVariabledef) CachedObjectCollection.getReference().getCacheObject(con,
									engine, qProcessDefId, "com.garlevel.omni.jts.cache.WFVariableCache" , "0").getData();					
							cacheMap = attribs.getAttribMap();
						}
						for (int i = 0; i < varCount; i++)
						{		
							boolean bIsExtVariableExists = false;							
							int variableId = -1; 
							int	variableType = -1;
							start 	= parser.getStartIndex ("Var", end, 0);
							end 	= parser.getEndIndex ("Var", start, 0);

							retFlag = parser.getValueOf ("ToReturn", start, end).toUpperCase ();
							alias = parser.getValueOf ("Alias", start, end);
							param1 = parser.getValueOf ("Param1", start, end);   //Mapped Variable Name
							
							sparam1 	= param1.trim().equalsIgnoreCase("CurrentDateTime")  ? WFSUtil.getDate(dbType)		: "WFInstrumentTable."+param1;
							qparam1 	= param1.trim().equalsIgnoreCase("CurrentDateTime")  ? WFSUtil.getDate(dbType)		: (param1.trim().equalsIgnoreCase("CreatedDateTime")  ? "WFInstrumentTable."+param1  :  param1);
							type1 		= parser.getValueOf ("Type1", start, end).toUpperCase ();
							dataType    = parser.getIntOf ("Param1Type", 10, true);
							aliasRule = parser. getValueOf ( "AliasRule",start,end);
							String displayFlag = parser.  getValueOf ( "DisplayFlag",start,end);
							displayFlag 	= displayFlag.equals("")  ? "Y" : displayFlag;
							String sortFlag = parser.  getValueOf ( "SortFlag",start,end);
							sortFlag	 	= sortFlag.equals("")  ? "N" : sortFlag;
							String searchFlag = parser.  getValueOf ( "SearchFlag",start,end);
							searchFlag 	= searchFlag.equals("")  ? "N" : searchFlag;
					

							if (!qVarAliasMap.containsKey(param1.toUpperCase() ))
							{
							      if (bIsSingleProcessQueue)
							      {				
									
									// get field info from cache
									for (Iterator it = cacheMap.keySet().iterator(); it.hasNext();)
									{
										field = it.next();
										fieldInfo = (WFFieldInfo)cacheMap.get(field);
										
										if ( fieldInfo.getExtObjId() == 1 && fieldInfo.getMappedColumn ().equalsIgnoreCase(param1))
										{
										    break;
										}
										fieldInfo = null;
									}
									if (fieldInfo != null)
									{
										variableId = fieldInfo.getVariableId() + 100;
										if (variableId>157 && variableId<10001)
											bIsExtVariableExists = true;
										variableType = fieldInfo.getWfType();
									}
									else
									{
										failedList.add(param1);
									}
								}
							      else
                                  {
                                      failedList.add(param1);
                                  }
							}
							else
							{						
								Object[]  variableInfo = (Object[]) qVarAliasMap.get(param1.toUpperCase());
								if ( variableInfo != null)
								{
									variableId = (Integer) variableInfo[0];
									variableType = (Integer) variableInfo[1];
								}
							}
							if (!alias.equals("") && variableId != -1 && variableType != -1 )
							{
								if (retFlag.startsWith ("Y"))
								{
									dataStr.append (",");
									dataStr.append(sparam1);
									if(!bIsExtVariableExists) 
									{
										qdataStr.append (",");
										qdataStr.append(qparam1);	
									}
								}
								// now append the alias names
								if (retFlag.startsWith ("Y"))
								{
									dataStr.append (" as "  + alias);
									if(!bIsExtVariableExists)
										qdataStr.append(" as " + alias);
								}
								
								// create insert statement to insert data into VarAliasTable
								
								stmt.addBatch (" Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,ProcessDefId,AliasRule, VariableId1, Type1, DisplayFlag, SortFlag, SearchFlag) Values ( " + mQueueId + ","
													   +WFSUtil.TO_STRING(alias,true,dbType) + " , " + WFSUtil.TO_STRING(retFlag,true,dbType) + " , "+ WFSUtil.TO_STRING(param1,true,dbType) + "," + processDefId + " , "+WFSUtil.TO_STRING(aliasRule,true,dbType) 
													   + ", " + variableId +", " + WFSUtil.TO_STRING(String.valueOf(variableType),true, dbType)+ ", " + WFSUtil.TO_STRING(displayFlag,true, dbType)+ ", " + WFSUtil.TO_STRING(sortFlag,true, dbType)+ ", "
													   + WFSUtil.TO_STRING(searchFlag,true, dbType) + ")"); 
								
							
								WFSUtil.printOut (engine, "Insert Query = = = =Insert into VarAliasTable (QueueId,Alias,ToReturn,Param1,ProcessDefId,AliasRule, VariableId1, Type1, DisplayFlag, SortFlag, SearchFlag) Values ( " + mQueueId + ","
										+ WFSUtil.TO_STRING(alias,true,dbType) + " , " + WFSUtil.TO_STRING(retFlag,true,dbType) + " , "+ WFSUtil.TO_STRING(param1,true,dbType) + "," + processDefId + " , "+WFSUtil.TO_STRING(aliasRule,true,dbType) 
										+ ", " + variableId +", " + WFSUtil.TO_STRING(String.valueOf(variableType),true, dbType)+ ", " +WFSUtil.TO_STRING(displayFlag,true, dbType)+ ", " + WFSUtil.TO_STRING(sortFlag,true, dbType)+ ", "
										+ WFSUtil.TO_STRING(searchFlag,true, dbType) + ")");
								
								if  (addCnt++ ==0)
									tempAddList.append("<AliasList>");
								if (!arrayList.contains(alias))
								{
									tempAddList.append("<AliasInfo>");
									tempAddList.append("<AliasName>"+ alias + "</AliasName>");
									tempAddList.append("<MappedVariable>"+ param1+ "</MappedVariable>");
									tempAddList.append("</AliasInfo>");	
								}
								else
									arrayList.remove(arrayList.indexOf(new String (alias)));
							}
						}	
						WFSUtil.printOut(engine, "[WFSetVariableMapping] dataStr : " + dataStr);
						WFSUtil.printOut(engine, "[WFSetVariableMapping] qdataStr : " + qdataStr);
			
							
						int[] res = stmt.executeBatch();
						
						stmt.clearBatch();
						pstmt = con.prepareStatement ("Update QueueDefTable set LastModifiedOn = " + WFSUtil.getDate(dbType) + " where  QueueId = ? ");
						pstmt.setInt (1, mQueueId);
						pstmt.execute ();
						pstmt.close ();
						pstmt = null;
						
		
						if (!con.getAutoCommit ( ))
							{
								con.commit ( );
								con.setAutoCommit (true);
							}
						try
						{
							if (!con.getAutoCommit ( ))
							{
								con.commit ( );
								con.setAutoCommit (true);
							}
						}
						catch (SQLException e)
						{ 
							WFSUtil.printErr(engine, "", e);			
							if (!con.getAutoCommit ( ))
							{
								con.rollback ( );
								con.setAutoCommit (true);
							} 
						} 
						
						if (addCnt > 0)
						{
							tempAddList.append("</AliasList>");
							WFSUtil.genAdminLog (engine, con,66, 0,mQueueId,qName.trim(),participant.getid(), participant.getname(), 0, tempAddList.toString(),null,null);	
						}
						if (res[0] > 0)
						{
							tempDeleteList.append("<AliasCount>"+res[0]+"</AliasCount>");
							tempDeleteList.append("<AliasList>");
							for (int counter = 0; counter <arrayList.size(); counter ++)
							{
								tempDeleteList.append("<AliasInfo>");
								tempDeleteList.append("<AliasName>"+arrayList.get(counter)+"</AliasName>");
								tempDeleteList.append("</AliasInfo>");
							}
							tempDeleteList.append("</AliasList>");
							WFSUtil.genAdminLog (engine, con,67, 0,mQueueId,qName.trim(),participant.getid(),participant.getname(),0,tempDeleteList.toString(),null,null);		
						}
						
						if (!con.getAutoCommit ( ))
						{
							con.commit ( );
							con.setAutoCommit (true);
						} 
					}	
				}
				WFTMSUtil.genRequestId (engine, con,66, "", "Q", processDefId, actionComments, inputXML,participant);		
			}
			else
			{	// Invalid Session
				mainCode= 11;
				subCode=0;
				subject = WFSErrorMsg. getMessage (mainCode);
				descr = WFSErrorMsg. getMessage (subCode);
				errType = "TEMPORARY";
			}	
			if (mainCode == 0)
			{
				// Valid XML Output
				outputXML = new StringBuffer (500);
				outputXML.append (gen.createOutputFile("WFSetVariableMapping"));
				outputXML.append ("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append ("<ProcessDefId>"+processDefId+"</ProcessDefId>\n"); 
				outputXML.append("<FailedList>");
				for(Iterator it=failedList.iterator();it.hasNext();)
					outputXML.append(gen.writeValueOf("Variable", (String)it.next()));					
				outputXML.append("</FailedList>");
				outputXML.append (gen.closeOutputFile("WFSetVariableMapping"));
			}
		}
		catch (SQLException e)
		{	
			WFSUtil.printErr(engine, "", e);
			mainCode		= 15;
			subCode	= 801;
			subject	= WFSErrorMsg. getMessage (mainCode);
			errType	= "FATAL";
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError (e.getSQLState()).getMessage() +"(SQL State : "+e.getSQLState()+")";
				}
			}
			else { descr = e.getMessage ();}
		}
		catch (NumberFormatException e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 802;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (NullPointerException e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 803;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (WFSException e)
		{	
			mainCode 	= e.getMainErrorCode ();
			subCode 	= e.getSubErrorCode ();
			subject 	= e.getErrorMessage();
			errType 	= e.getTypeOfError();
			descr		= e.getErrorDescription ();
		}
		catch (JTSException e)
		{	
			WFSUtil.printErr(engine, "", e);
			mainCode 	= 400;
			subCode 	= e.getErrorCode();
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.getMessage ();
		}
		catch (Exception e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 804;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		catch (Error e)
		{ 
			WFSUtil.printErr(engine, "", e);
			mainCode 		= 400;
			subCode 	= 804;
			subject 	= WFSErrorMsg. getMessage (mainCode);
			errType 	= "TEMPORARY";
			descr		= e.toString ();
		}
		finally
		{
			try
			{
				if (!con.getAutoCommit ( ))
				{
					con.rollback ( );
					con.setAutoCommit (true);
				}
				if(stmt != null)
				{
					stmt.close(); 
					stmt = null;
				}
			}  
			catch (Exception e) { }
			if (mainCode != 0)
			{
				return WFSUtil. generalError (option, engine, gen, mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}
	

	// Links or delinks the work item's process instance with the linked process instances
	// named in the request, recording the failures in the output XML.
	public String WFLinkWorkitem(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException,WFSException
	{
		

		StringBuffer outputXML = null;
		PreparedStatement pstmt = null, pstmtLink=null, pstmtCheck = null;
		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = parser.getValueOf("EngineName");

		try {

			// get the value of all the attributes
			int sessionID = parser.getIntOf("SessionId",0,true);
			int dbType = ServerProperty.getReference().getDBType(engine);

			char oper=parser.getCharOf("Operation",'A',true);

			char omniServiceFlag = 'N';		
			StringBuffer failedList = new StringBuffer();

			boolean updateQueueData = "Y".equalsIgnoreCase((parser.getValueOf("UpdateQueueData", "N", true)))?true:false;
			String query = null;
			ArrayList parameters = new ArrayList();
			boolean	debugFlag = "Y".equalsIgnoreCase(parser.getValueOf("DebugFlag", "N", true))?true:false;
			WFParticipant participant = null;
				
			// Check whether the call is from Omni Service(Routing Service) and do authentication accordingly.
			if ('Y' == (omniServiceFlag = parser.getCharOf("OmniService",'N',true)))
			{
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else
			{
				participant = WFSUtil.WFCheckSession(con,sessionID);
			}
			
			if (participant == null ||( participant.gettype() != 'U' && participant.gettype() != 'P'))
			{
				mainCode 	= 11;
				subCode 	= 0;
				subject 	= WFSErrorMsg.getMessage(mainCode);
				descr 		= WFSErrorMsg.getMessage(subCode);
				errType 	= "TEMPORARY";
			}
			else
			{
					
				int userID = (participant.gettype() == 'P' ? 0 : participant.getid());
				String username = (participant.gettype() == 'P' ? "System" : participant.getname());

				int noOfLinks = 0;

				noOfLinks = parser.getNoOfFields("LinkedProcessInstanceID");
				
				String ppinstId = parser.getValueOf("ProcessInstanceID","",false);
				int wrkItemID = parser.getIntOf("WorkItemID",0,false);
				String lpinstId = parser.getFirstValueOf("LinkedProcessInstanceID");
								
				query = "Select ProcessDefId , ActivityID , ActivityName from WFInstrumentTable " +WFSUtil.getTableLockHintStr(dbType)+ " where ProcessInstanceId = ? and WorkItemID = ? "+WFSUtil.getQueryLockHintStr(dbType)+"UNION ALL Select ProcessDefId , ActivityID , ActivityName from QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? and WorkItemID = ? "+ WFSUtil.getQueryLockHintStr(dbType);
				pstmt = con.prepareStatement(query);
				pstmtCheck = con.prepareStatement("Select 1 from WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? " + " UNION ALL Select 1 from QueueHistoryTable " + WFSUtil.getTableLockHintStr(dbType)+" where ProcessInstanceId = ? "+ WFSUtil.getQueryLockHintStr(dbType));
				WFSUtil.DB_SetString(1,ppinstId,pstmt,dbType);
				pstmt.setInt(2,wrkItemID);					
				WFSUtil.DB_SetString(3,ppinstId,pstmt,dbType);
				pstmt.setInt(4,wrkItemID);

				parameters.add(ppinstId);
				parameters.add(Integer.valueOf(wrkItemID));

				parameters.add(ppinstId);
				parameters.add(Integer.valueOf(wrkItemID));		

				rs = WFSUtil.jdbcExecuteQuery(ppinstId, sessionID, userID, query, pstmt, parameters, debugFlag,engine);
				parameters.clear();
							
				if (rs != null && rs.next())
				{
					int procDefID = rs.getInt(1);
					int actID = rs.getInt(2);
					String actName = rs.getString(3);
					rs.close();
					rs = null;						

					if (con.getAutoCommit()) {
						con.setAutoCommit(false);
					}				

					while (noOfLinks-- > 0)
					{
						WFSUtil.DB_SetString(1,lpinstId,pstmtCheck,dbType);
						WFSUtil.DB_SetString(2,lpinstId,pstmtCheck,dbType);
						pstmtCheck.execute();

						rs = pstmtCheck.getResultSet();
						if (rs.next())
						{
							rs.getInt(1);

							int res=0;

							switch(oper){
								case 'A' :
									if (ppinstId.equalsIgnoreCase(lpinstId))
										break;
									try{								
										pstmtLink=con.prepareStatement(" Insert into WFLinkstable Select "
																		+WFSUtil.TO_STRING(ppinstId,true,dbType)+" , "
																		+ WFSUtil.TO_STRING(lpinstId,true,dbType) 
																		+ WFSUtil.getDummyTableName(dbType)
																		+" where not exists ( Select * from WFLinkstable where ChildProcessInstanceID in ( ?, ? )" 
																		+" and ParentProcessInstanceId in ( ?, ? )) ");										
							
										WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(3,lpinstId,pstmtLink,dbType);
										WFSUtil.DB_SetString(4,ppinstId,pstmtLink,dbType);

										res=pstmtLink.executeUpdate();

										pstmtLink.close();
										pstmtLink = null;
									
										if (res <= 0){
										
											failedList.append("<FailedProcessInstance>");
											failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
											failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(816)));
											failedList.append("</FailedProcessInstance>");
										}
										else if (updateQueueData){
																	
											pstmtLink = con.prepareStatement("Update WFInstrumentTable Set ChildProcessInstanceID = ?, ChildWorkItemID = 1 where ProcessInstanceId = ? and Workitemid = ?");
											WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
											WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
 											pstmtLink.setInt(3, wrkItemID);
											
											res=pstmtLink.executeUpdate();

											if (res <= 0){
												failedList.append("<FailedProcessInstance>");
												failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
												failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(4)));
												failedList.append("</FailedProcessInstance>");
											}
											if(pstmtLink != null)
											{	
												pstmtLink.close();
												pstmtLink = null;
											}
										}
										if (res > 0)
											WFSUtil.generateLog(engine,con, 36, ppinstId, 0, procDefID, actID, actName, 0, userID, username, 0, lpinstId, null, null, null, null);
										break;
									}catch (SQLException e) {
										throw e;
									}
								case 'D' : 
									pstmtLink=con.prepareStatement(" Delete from WFLinksTable "
																	+ " where ChildProcessInstanceID in ( ?, ? ) and ParentProcessInstanceId in ( ?, ? ) ");
									WFSUtil.DB_SetString(1,lpinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(2,ppinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(3,lpinstId,pstmtLink,dbType);
									WFSUtil.DB_SetString(4,ppinstId,pstmtLink,dbType);

									res=pstmtLink.executeUpdate();
									pstmtLink.close();
									pstmtLink = null;
									if (res > 0)										
										WFSUtil.generateLog(engine,con, 37, ppinstId, 0, procDefID, actID, actName, 0, userID, username, 0, lpinstId, null, null, null, null);
									else{											
										failedList.append("<FailedProcessInstance>");
										failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
										failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(817)));
										failedList.append("</FailedProcessInstance>");
									}
									break;
							}
						}
						else{
							
							failedList.append("<FailedProcessInstance>");
							failedList.append(gen.writeValueOf("FailedProcessInstanceId", lpinstId));
							failedList.append(gen.writeValueOf("FailedDescription", WFSErrorMsg.getMessage(22)));
							failedList.append("</FailedProcessInstance>");
						}	
						if (rs != null)
						{
							rs.close();
							rs = null;
						}	
						lpinstId = parser.getNextValueOf("LinkedProcessInstanceID");
					}
				}
				else
				{
					mainCode = 4;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr =  WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			}

			if(mainCode == 0) {

				outputXML = new StringBuffer(500);    	
				if (failedList.length() != 0){
				
					outputXML.append(gen.writeError("WFLinkWorkitem",820,0,"TEMPORARY",WFSErrorMsg.getMessage(820),null));						
					outputXML.delete(outputXML.indexOf("</WFLinkWorkitem_Output>"),outputXML.length());
					outputXML.append("<FailedList>");
					outputXML.append(failedList.toString());
					outputXML.append("</FailedList>");
				}
				else {
					outputXML.append(gen.createOutputFile("WFLinkWorkitem"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				}
				outputXML.append(gen.closeOutputFile("WFLinkWorkitem"));

				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}

			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";					
				}
			}
			else
			{
				descr = e.getMessage();
			}
		}
		catch (NumberFormatException e)	{
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (NullPointerException e)	{
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(WFSException e) {
			
			mainCode = e.getMainErrorCode();
			subCode = e.getSubErrorCode();
			subject = e.getErrorMessage();
			errType = e.getTypeOfError();
			descr =  e.getErrorDescription();
		}
		catch(JTSException e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e) {
			WFSUtil.printErr(engine,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch(Error err) {
			WFSUtil.printErr(engine,"", err);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = err.toString();
		}
		finally{
			try
			{				
				if(!con.getAutoCommit())
				{					
					con.rollback();
					con.setAutoCommit(true);
				}

			} catch(Exception e)
			{
				
			}
			try {				
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}				
			} catch (Exception e) {
			}	
			try {				
				if(pstmtLink != null)
				{
					pstmtLink.close();
					pstmtLink = null;
				}				
			} catch (Exception e) {
			}	
			try {				
				if(pstmtCheck != null)
				{
					pstmtCheck.close();
					pstmtCheck = null;
				}				
			} catch (Exception e) {
			}
			try {				
				if(rs != null)
				{
					rs.close();
					rs = null;
				}				
			} catch (Exception e) {
			}
			if (mainCode != 0)
					throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}

    /**
     * Collects the work items linked to a process instance (as parent or child)
     * and writes them out as XML, in batches ordered by the requested field.
     */
    public String WFGetLinkedWorkitems (Connection con, XMLParser pXmlParser, XMLGenerator pXmlGen) throws JTSException,WFSException{
        StringBuffer outputXML = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        WFParticipant participant = null;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        String engine="";
        StringBuffer tempXml = new StringBuffer ();
        String strQuery = null;
        try {
            int sessionID = pXmlParser.getIntOf("SessionId",
                    0,
                    false);
            engine = pXmlParser.getValueOf("EngineName");
            
            char sortOrder;
            String pinstId;
            int j= 0;
            
            int dbType=ServerProperty.getReference().getDBType(engine);
            participant = WFSUtil.WFCheckSession(con, sessionID);
            // Only sessions of type 'U' are served. Any other session, or none, yields main code
            // 11.
            if (participant != null && participant.gettype() == 'U') {
                participant.getid();
                participant.getname();
                int noOfRectoFetch = pXmlParser.getIntOf (
                        "NoOfRecordsToFetch",
                        ServerProperty.getReference().getBatchSize(),
                        true);
                int lastWIValue = pXmlParser.getIntOf("LastWorkItem", 0, true);
                String lastValue = pXmlParser.getValueOf("LastValue", "", true);
                String lastPIValue = pXmlParser.getValueOf("LastProcessInstance", "", true);
                sortOrder = pXmlParser.getCharOf("SortOrder",
                        'D',
                        true);
                int orderBy = pXmlParser.getIntOf("OrderBy",
                        2,
                        true);
                pinstId = pXmlParser.getValueOf("ProcessInstanceID", "", false);
                pXmlParser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
                String sortStr = sortOrder == 'A' ?
                    " ASC " :
                    " DESC ";
                String op = sortOrder == 'A' ?
                    " > " :
                    " < ";
                
                String sortField = " ProcessInstanceId ";
                String orderbyStr ="";
                // A zero, negative or oversized request falls back to the server batch size.
                if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0) {
                    noOfRectoFetch = ServerProperty.getReference().getBatchSize();
                }
                // Only these five OrderBy codes are accepted; any other code fails with 800/802.
                // The last value is converted to a database-specific literal because it is
                // concatenated into the SQL, not bound.
                switch (orderBy){
                    case 2:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " A.ProcessInstanceId ";
                        break;
                    case 5:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " IntroducedBy ";
                        break;
                    case 13:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType);
                        sortField = " IntroductionDateTime ";
                        break;
                    case 18:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_DATE(lastValue, true, dbType);
                        sortField = " createdDateTime ";
                        break;
                    case 21:
                        lastValue = lastValue.equals("") ? "" : WFSUtil.TO_STRING(lastValue, true, dbType);
                        sortField = " CreatedByName ";
                        break;
                    default:
                        throw new WFSException(
                            800,
                            802,
                            "TEMPORARY",
                            WFSErrorMsg.getMessage(800),
                            WFSErrorMsg.getMessage(802));
                }
                // ProcessInstanceID is always the last sort key, so rows with equal sort values
                // keep a fixed order across batches, as the continuation predicate requires.
                if(orderBy == 2){
                	orderbyStr = " ORDER BY A.ProcessInstanceID " + sortStr;
                }else{
                	orderbyStr = " ORDER BY " + sortField + sortStr + ", A.ProcessInstanceID " + sortStr;
                }        
                // continue after the last item of the previous batch
                if (!lastPIValue.equals("")) {
                    if (!lastValue.equals("")) {
                        // This is the keyset continuation. It takes rows with the same sort value
                        // and instance but a later work item, then rows with the same sort value
                        // and a later instance, then rows with a later sort value. Example,
                        // ascending: with last value x, instance P1 and work item 3, it matches
                        // (x, P1, >3), (x, >P1) and (>x). It is prepended with AND because the
                        // query ends in "where 1=1".
                        orderbyStr = " AND ( ( " + sortField + " = " +
                            lastValue + " AND " +
                            "A.ProcessInstanceID = " +
                            WFSUtil.TO_STRING(lastPIValue, true, dbType) +
                            " AND " + "A.WorkItemID " + op + " " +
                            lastWIValue + " " + ") OR  " +
                            "( " + sortField + " = " +
                            lastValue + " AND A.ProcessInstanceID " +
                            op +
                            WFSUtil.TO_STRING(lastPIValue, true, dbType) +
                            " ) OR ( " +
                            sortField + op + lastValue + " ) " +
                            (sortOrder == 'A' ?
                                ((dbType == 1) ?
                                    "" :
                                    " OR (" +
                                    sortField +
                                    " is null )") :
                                ((dbType == 1) ?
                                    " OR (" +
                                    sortField +
                                    " is null )" :
                                    "")) + " ) " +
                            orderbyStr;
                    } else {
                        // The last row had a null sort value. Continue with the remaining null
                        // rows, then with non-null rows only in the direction where they sort
                        // after nulls.
                        orderbyStr = " AND ( ( " + sortField + " is null AND " + "A.ProcessInstanceID = "
                            + WFSUtil.TO_STRING(lastPIValue, true, dbType)
                            + " AND " + "A.WorkItemID " + op
                            + lastWIValue + " " + ") OR  " + "( "
                            + sortField + " is null AND "
                            + "A.ProcessInstanceID "
                            + op
                            + WFSUtil.TO_STRING(lastPIValue, true, dbType)
                            + " )"
                            + (sortOrder == 'A'
                              ? ((dbType == 1) ?
                                " OR ("
                                + sortField
                                + " is not null )"
                                : "")
                              : ((dbType == 1) ?
                                ""
                                : " OR (" + sortField + " is not null )"))
                            + ") " + orderbyStr;
                    }
                }
                // The fetch limit is one more than the batch so that the loop can tell whether
                // another batch follows.
                strQuery = 
                		"Select "
						+ WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1)
						+ " * from ( Select B.ChildProcessInstanceID ProcessInstanceId,ProcessInstanceName,ProcessDefId,ProcessName,ActivityId,ActivityName,"
						+ " PriorityLevel,InstrumentStatus,LockStatus,LockedByName,ValidTill,CreatedByName,CreatedDateTime,"
						+ " Statename,CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy,"
						+ " AssignedUser,WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_Queueid,"
						+ WFSUtil.DATEDIFF(6, "entrydatetime", "ExpectedWorkItemDelayTime", dbType)
						+ " as TurnareoundTime,ReferredByName,ReferredToName from ( Select ChildProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ParentProcessInstanceID = ? UNION "
						+ " Select ParentProcessInstanceID from WFLinksTable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where "
						+ " ChildProcessInstanceID = ?  "
						+ ") B  LEFT JOIN QUEUETABLE on B.ChildProcessInstanceID=QUEUETABLE.ProcessInstanceId )"
						+ " A where 1=1 " + orderbyStr;
                pstmt = con.prepareStatement(strQuery);
                // Both placeholders take the same instance: once as parent and once as child.
                WFSUtil.DB_SetString(1, pinstId, pstmt, dbType);
                WFSUtil.DB_SetString(2, pinstId, pstmt, dbType);
                pstmt.execute();
                rs = pstmt.getResultSet();
                tempXml = new StringBuffer( 200);
                tempXml.append(
                    "<LinkedWorkItems>");
                j = 0;
                String userName=null;
                String personalName=null;
                WFUserInfo userInfo=null;
                // rs.next() runs before j++, so when a row beyond the batch exists, j ends at
                // noOfRectoFetch + 1 and that row is not written. Example: batch 10 with 11 rows
                // gives j = 11 and 10 WorkItem elements; exactly 10 rows gives j = 10.
                while (rs.next() && j++ < noOfRectoFetch) {
                    tempXml.append("<WorkItem>\n");
                    tempXml.append(pXmlGen.writeValueOf("ProcessInstanceId",
                        rs.getString(1)));
                    tempXml.append(pXmlGen.writeValueOf("WorkItemName",
                        rs.getString(1)));
                    tempXml.append(pXmlGen.writeValueOf("RouteId",
                        rs.getString(3)));
                    tempXml.append(pXmlGen.writeValueOf("RouteName",
                        rs.getString(4)));
                    tempXml.append(pXmlGen.writeValueOf("WorkStageId",
                        rs.getString(5)));
                    tempXml.append(pXmlGen.writeValueOf("ActivityName",
                        rs.getString(6)));
                    tempXml.append(pXmlGen.writeValueOf("PriorityLevel",
                        rs.getString(7)));
                    tempXml.append(pXmlGen.writeValueOf("InstrumentStatus",
                        rs.getString(8)));
                    tempXml.append(pXmlGen.writeValueOf("LockStatus",
                        rs.getString(9)));
                    userName= rs.getString (10);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    // personalName is reset when the cache has no entry, so a name found for an
                    // earlier column is never written for this user.
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("LockedByUserName",userName));
                    tempXml.append(pXmlGen.writeValueOf("LockedByPersonalName",personalName));
                    tempXml.append(pXmlGen.writeValueOf("ExpiryDateTime",
                        rs.getString(11)));
                    userName= rs.getString (12);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append (pXmlGen.writeValueOf ("CreatedByUserName", userName));
                    tempXml.append (pXmlGen.writeValueOf("CreatedByPersonalName",personalName));
                    tempXml.append(pXmlGen.writeValueOf("CreationDateTime",
                        rs.getString(13)));
                    tempXml.append(pXmlGen.writeValueOf("WorkitemState",
                        rs.getString(14)));
                    tempXml.append(pXmlGen.writeValueOf("CheckListCompleteFlag",
                        rs.getString(15)));
                    tempXml.append(pXmlGen.writeValueOf("EntryDateTime",
                        rs.getString(16)));
                    tempXml.append(pXmlGen.writeValueOf("LockedTime",
                        rs.getString(17)));
                    tempXml.append(pXmlGen.writeValueOf("IntroductionDateTime",
                        rs.getString(18)));
                    userName= rs.getString (19);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("IntroducedBy",userName));
                    tempXml.append (pXmlGen.writeValueOf ("IntroducedByPersonalName",
                        personalName));
                    userName= rs.getString (20);
                    userInfo= (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#"+userName).getData();
                    if (userInfo!=null)  personalName=userInfo.getPersonalName();
                    else personalName=null;
                    tempXml.append(pXmlGen.writeValueOf("AssignedTo",
                        userName));
                    tempXml.append (pXmlGen.writeValueOf ("AssignedToPersonalName",
                        personalName));
                    tempXml.append(pXmlGen.writeValueOf("WorkItemId", rs.getString(21)));
                    tempXml.append(pXmlGen.writeValueOf("QueueName",
                        rs.getString(22)));
                    tempXml.append(pXmlGen.writeValueOf("AssignmentType",
                        rs.getString(23)));
                    tempXml.append(pXmlGen.writeValueOf("ProcessInstanceState",
                        rs.getString(24)));
                    tempXml.append(pXmlGen.writeValueOf("QueueType",
                        rs.getString(25)));
                    tempXml.append(pXmlGen.writeValueOf("Status",
                        rs.getString(26)));
                    tempXml.append(pXmlGen.writeValueOf("QueueID",
                        rs.getString(27)));
                    tempXml.append (pXmlGen.writeValueOf ("Turnaroundtime",
                                                          rs.getString (28)));
                    tempXml.append(pXmlGen.writeValueOf("Referredby",
                        rs.getString(29)));
                    tempXml.append(pXmlGen.writeValueOf("Referredto",
                        rs.getString(30)));
                    tempXml.append("</WorkItem>\n");
                }
                tempXml.append("</LinkedWorkItems>");
                // j exceeds the batch only when the extra row was read, so the reported count is
                // capped at the batch size.
                if (j > noOfRectoFetch) {
                    tempXml.append(pXmlGen.writeValueOf("NoOfRecordsFetched",
                        String.valueOf(noOfRectoFetch)));
                } else {
                    tempXml.append(pXmlGen.writeValueOf("NoOfRecordsFetched",
                        String.valueOf(j)));
                }
                // This is j itself, which is one more than the fetched count when another batch
                // follows.
                tempXml.append(pXmlGen.writeValueOf("TotalNoOfRecords",
                    String.valueOf(j)));
                // An empty result is reported as error 18/817. It is thrown inside the try, caught
                // below and rethrown from finally.
                if (j == 0) {
                    throw new WFSException(18, 817, "TEMPORARY", WFSErrorMsg.getMessage(18), WFSErrorMsg.getMessage(817));
                }
                pstmt.close();
            } else {
                //INVALID SESSION ID
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }
            // The response is built only on success. Every failure leaves mainCode non-zero and is
            // thrown from finally.
            if (mainCode == 0) {
                outputXML = new StringBuffer(500);
                outputXML.append(pXmlGen.createOutputFile("WFGetLinkededWorkitems"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(tempXml);
                outputXML.append(pXmlGen.closeOutputFile("WFGetLinkededWorkitems"));
            }
        }
        // end of try block
        catch (SQLException se) {
            WFSUtil.printErr(engine,"", se);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // An error code of 0 gets a description only for SQL state 08S01, the communication
            // link failure state. For any other state descr stays null.
            if (se.getErrorCode() == 0) {
                if (se.getSQLState().equalsIgnoreCase("08S01")) {
                    descr =
                        new JTSSQLError(se.getSQLState()).getMessage() +
                        "(SQL State : " + se.getSQLState() + ")";
                }
            } else {
                descr = se.getMessage();
            }
        } catch (NumberFormatException ne) {
            WFSUtil.printErr(engine,"", ne);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ne.toString();
        } catch (NullPointerException ne) {
            WFSUtil.printErr(engine,"", ne);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = ne.toString();
        } catch (WFSException we) {
            // Codes from a WFSException are passed through unchanged and are not logged.
            mainCode = we.getMainErrorCode();
            subCode = we.getSubErrorCode();
            subject = we.getErrorMessage();
            errType = we.getTypeOfError();
            descr = we.getErrorDescription();
        } catch (JTSException je) {
            WFSUtil.printErr(engine,"", je);
            mainCode = 400;
            subCode = je.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = je.getMessage();
        } catch (Exception e) {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine,"", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            // Close failures are ignored so that they cannot replace the error thrown just after.
            // The statement may already have been closed on the success path.
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception ce) {}
            if (mainCode != 0) {
                throw new WFSException(mainCode,
                    subCode,
                    errType,
                    subject,
                    descr);
            }
        }
        // Reached only when mainCode is 0, so outputXML has been built.
        return outputXML.toString();		
    }

    /**
     * Deletes a work item and its related rows, optionally together with its
     * history and external table data, and returns the output XML.
     */
    public String WFDeleteWorkItem(Connection con, XMLParser parser,
            XMLGenerator gen) throws JTSException, WFSException {


        StringBuffer outputXML = null;
        Statement stmt = null;
        ResultSet rs = null;
        String var_rec_1 = null;
        String var_rec_2 = null;
        String activityName = "";
        int actId = 0;
        int mainCode = 0;
        int subCode = 0;
        String subject = null;
        String descr = null;
        String cursorName = "";
        int processDefId = 0;
        // -1 never matches the required state 1. If no row is read, main code 4 has already been
        // set.
        int processInstanceState = -1;
        String errType = "TEMPORARY";
        CallableStatement cstmt = null;
        StringBuffer NGODeleteFolderInputXML = new StringBuffer(1000);
        // Option is used only when building the error XML.
        String option = parser.getValueOf("Option", "", false);
        // records all queries which are executed in the batch
        boolean deleteHistory_Flag = false;
        boolean deleteExternalTableData_Flag = false;
        ArrayList<String> queries = new ArrayList<String>();
        String engine = null;
        boolean debugFlag=false;
        try {

            // A missing SessionId becomes 0 and is passed to the session check.
            int sessionID = parser.getIntOf("SessionId", 0, false);

            engine = parser.getValueOf("EngineName");

            int dbType = ServerProperty.getReference().getDBType(engine);

            StringBuffer tempXml = null;
            // get the user information
            WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

            String activityId = parser.getValueOf("ActivityId", null, true);
            
            // flags for extended table data and history deletion
            deleteHistory_Flag = parser.getValueOf("DeleteHistoryFlag", "N", true).trim().equalsIgnoreCase("Y");
            deleteExternalTableData_Flag = parser.getValueOf("DeleteExternalTableDataFlag", "N", true).trim().equalsIgnoreCase("Y");
            parser.getValueOf("UtilityFlag", "N", true);

            if (participant != null && participant.gettype() == 'U') // check if user
            // exists
            {

                int userID = participant.getid();
                String username = participant.getname();
                String pinstId = parser.getValueOf("ProcessInstanceID", "", false);

                stmt = con.createStatement();
                ResultSet rs_temp = null;
                // var_rec_1 and var_rec_2 are kept for the external table delete and for the
                // folder deletion.
                rs_temp = stmt.executeQuery("Select var_rec_1, var_rec_2, ActivityName, ActivityId, ProcessDefId, ProcessInstanceState From WFInstrumentTable " + WFSUtil.getTableLockHintStr(dbType) + " Where processInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                if (rs_temp != null && rs_temp.next()) {
                    var_rec_1 = rs_temp.getString(1);
                    var_rec_2 = rs_temp.getString(2);
                    activityName = rs_temp.getString(3);
                    actId = rs_temp.getInt(4);
                    processDefId = rs_temp.getInt(5);
                    processInstanceState = rs_temp.getInt(6);
                } else {
                    mainCode = 4;
                    subCode = 0;
                    subject = WFSErrorMsg.getMessage(mainCode);
                    descr = WFSErrorMsg.getMessage(subCode);
                    errType = "TEMPORARY";
                }
                if (rs_temp != null) {
                    rs_temp.close();
                    rs_temp = null;
                }
                if (mainCode == 0) {
                    // Autocommit is turned off so the delete batch, the log entry and the commit
                    // or rollback form one transaction.
                    if (con.getAutoCommit()) {
                        con.setAutoCommit(false);
                    }

                    // the work item must be at the given activity (if any) and in state 1
                    if (((activityId != null && (!activityId.equals(String.valueOf(actId)))) || (processInstanceState != 1))) {
                        mainCode = 6;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                        WFSUtil.printErr(engine, "Inside WFSError.WM_INVALID_WORKITEM ");
                    } else {
                        // fetch the work item first to check that it can be accessed
                        StringBuilder wmGetWorkItemInputXml = new StringBuilder();
                        wmGetWorkItemInputXml.append("<?xml version=\"1.0\"?><WMGetWorkItem_Input><Option>WMGetWorkItem</Option>");
                        wmGetWorkItemInputXml.append("<EngineName>").append(engine).append("</EngineName>");
                        wmGetWorkItemInputXml.append("<SessionId>").append(sessionID).append("</SessionId>");
                        wmGetWorkItemInputXml.append("<ProcessInstanceId>").append(pinstId).append("</ProcessInstanceId>");
                        // The work item id is always 1 here.
                        wmGetWorkItemInputXml.append("<WorkItemId>1</WorkItemId>");
                        wmGetWorkItemInputXml.append("</WMGetWorkItem_Input>");
                        XMLParser getWIParser = new XMLParser();
                        getWIParser.setInputXML(wmGetWorkItemInputXml.toString());
                        try {
                            String wmGetWorkItemOutputXml = WFFindClass.getReference().execute("WMGetWorkItem", engine, con, getWIParser, gen);
                            getWIParser.setInputXML(wmGetWorkItemOutputXml);
                            mainCode = Integer.parseInt(getWIParser.getValueOf("MainCode"));
                        } catch (WFSException wfs) {
                            WFSUtil.printErr(engine, "[WMDeleteWorkitem] : WFSException in WMGetworkItem");
                            WFSUtil.printErr(engine, wfs);
                            // Rethrown so the outer handler reports its codes and message as they
                            // are.
                            throw wfs;
                        }
                        if (mainCode == 0) {
                            // Checked again because WMGetWorkItem ran on the same connection, so
                            // the batch is sure to start inside a transaction.
                            if (con.getAutoCommit()) {
                                con.setAutoCommit(false);
                            }

                            stmt.addBatch(" Delete from WFReminderTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFReminderTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));


                            stmt.addBatch(" Delete from WFLinkstable where ParentProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType)
                                    + " OR ChildProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFLinkstable where ParentProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType)
                                    + " OR ChildProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from QueueHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from QueueHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from WFInstrumentTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from WFInstrumentTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ExceptionTable\twhere ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ExceptionTable\twhere ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ToDoStatusTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ToDoStatusTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ExceptionHistoryTable where ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ExceptionHistoryTable where ProcessInstanceId = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            stmt.addBatch(" Delete from ToDoStatusHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            queries.add(" Delete from ToDoStatusHistoryTable where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                            // Route logs are deleted only when DeleteHistoryFlag is Y,
                            // case-insensitive, with spaces trimmed.
                            if (deleteHistory_Flag) {

                                // The history tables' names depend on this: with isHistoryNew they
                                // carry the WF prefix, otherwise they do not.
                                boolean isHistoryNew = CachedObjectCollection.getReference().isHistoryNew(con, engine);
                                stmt.addBatch(" Delete from " + (isHistoryNew ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                                queries.add(" Delete from " + (isHistoryNew ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));

                                stmt.addBatch(" Delete from " + (isHistoryNew ? "WFHistoryRouteLogTable" : "HistoryRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                                queries.add(" Delete from " + (isHistoryNew ? "WFHistoryRouteLogTable" : "HistoryRouteLogTable") + " where ProcessInstanceID = " + WFSUtil.TO_STRING(pinstId, true, dbType));
                            }
                            if (deleteExternalTableData_Flag) {
                                String strTableName = null;
                                try {
                                    // If the table name cannot be found, the exception is printed
                                    // and the name becomes null. The external data delete is then
                                    // not added to the batch.
                                    strTableName = WFSExtDB.getTableName(engine, processDefId, 1);
                                } catch (com.garlevel.omni.jts.excp.JTSException jte) {
                                    jte.printStackTrace();
                                    strTableName = null;
                                }
                                if (strTableName != null && !strTableName.equals("")) {
                                    // external table rows are matched on item index and item type
                                    stmt.addBatch(" Delete from " + strTableName + " where ITEMINDEX =" + WFSUtil.TO_STRING(var_rec_1, true, dbType) + "and ItemType=" + WFSUtil.TO_STRING(var_rec_2, true, dbType));
                                }
                                queries.add(" Delete from " + strTableName + " where ITEMINDEX =" + WFSUtil.TO_STRING(var_rec_1, true, dbType) + "and ItemType=" + WFSUtil.TO_STRING(var_rec_2, true, dbType));
                            }
                            // The batch runs inside the open transaction. Nothing is committed
                            // until the folder status is checked below.
                            WFSUtil.jdbcExecuteBatch(pinstId, sessionID, userID, queries, stmt, null, debugFlag, engine);
                            if (stmt != null) {
                                stmt.close();
                            }
                            // delete the work item's folder from the document server
                            XMLParser parser1 = new XMLParser();
                            // With no folder index, no folder call is made, and mainCode stays 0
                            // from WMGetWorkItem.
                            if (var_rec_1 != null && !var_rec_1.equalsIgnoreCase("")) {
                                try {
                                    NGODeleteFolderInputXML.append("<?xml version=\"1.0\"?><NGODeleteFolder_Input><Option>NGODeleteFolder</Option><CabinetName>");
                                    NGODeleteFolderInputXML.append(engine);
                                    NGODeleteFolderInputXML.append("</CabinetName><UserDBId>");
                                    NGODeleteFolderInputXML.append(sessionID);
                                    NGODeleteFolderInputXML.append("</UserDBId><FolderIndex>");
                                    NGODeleteFolderInputXML.append(var_rec_1);
                                    NGODeleteFolderInputXML.append("</FolderIndex></NGODeleteFolder_Input>");
                                    parser1.setInputXML(NGODeleteFolderInputXML.toString());
                                    String tempXML = WFFindClass.getReference().execute("NGODeleteFolder", engine, con, parser1, gen);
                                    parser1.setInputXML(tempXML);
                                    // A missing Status element gives -1, which is not an accepted
                                    // code, so the deletes are rolled back.
                                    mainCode = parser1.getIntOf("Status", -1, false);
                                } catch (Exception ex) {
                                    WFSUtil.printOut("Issue in deleting folder from Omnidocs");
                                    throw ex;
                                }
                            }
                            // Folder deletion status 0, -50017 or -1012 counts as success. The
                            // batch is then committed and the log entry written. Any other status
                            // rolls the whole batch back and returns the folder call's Error text
                            // as the description.
                            if (mainCode == 0 || mainCode == -50017 || mainCode == -1012) {
                                mainCode = 0;
                                // The log entry is written before the commit, so a failure here
                                // leaves the transaction open, and the finally block rolls it
                                // back.
                                WFSUtil.generateLog(engine, con, 39, pinstId, 0, 0, actId, activityName, 0, userID, username, 0, null, null, null, null, null);
                                if (!con.getAutoCommit()) {
                                    con.commit();
                                    con.setAutoCommit(true);
                                }
                            } else {
                                if (!con.getAutoCommit()) {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                }
                                subCode = 0;
                                subject = WFSErrorMsg.getMessage(mainCode);
                                descr = parser1.getValueOf("Error");
                                errType = "TEMPORARY";
                            }
                        } else {
                            subCode = 0;
                            subject = WFSErrorMsg.getMessage(mainCode);
                            descr = WFSErrorMsg.getMessage(subCode);
                            errType = "TEMPORARY";
                        }
                    }
                }
            } else {
                mainCode = 11;
                subCode = 0;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
            }

            if (mainCode == 0) {
                outputXML = new StringBuffer(300);
                outputXML.append(gen.createOutputFile("WFDeleteWorkItem"));
                outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
                outputXML.append(gen.closeOutputFile("WFDeleteWorkItem"));
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (WFSException e) {
            mainCode = e.getMainErrorCode();
            subCode = e.getSubErrorCode();
            subject = e.getErrorMessage();
            errType = e.getTypeOfError();
            descr = e.getErrorDescription();
        } catch (JTSException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.getMessage();
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // A zero vendor code with SQL state 08S01, the standard state for a broken connection,
            // gets a generic message. Other zero-code states leave the description null.
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (java.lang.Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {

            // On any path that left the transaction open, uncommitted deletes are rolled back
            // here. After a commit, autocommit is already true again, so this does nothing.
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
            }

            try {
                if (cstmt != null) {
                    cstmt.close();
                    cstmt = null;
                }
            } catch (Exception ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ex) {
            }
            // Any non-zero code, from a check or a caught exception, becomes the error XML here.
            // This return takes the place of the normal return below.
            if (mainCode != 0) {

                return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
            }
        }
        // Reached only when mainCode is 0, where outputXML was built above.
        return outputXML.toString();
    }
    

	/**
	 * Claims the next unlocked, unrouted work item flagged for mail notification by moving its
	 * NotifyStatus from 'Y' to 'P', then returns its details. When no item can be claimed, the
	 * reply still succeeds but carries only CSSession.
	 */
	public String WFGetNextWorkitemforMail(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException,
			WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starting at 18 marks "nothing claimed". If no branch below sets 0, the block at the end
		// of the try turns 18 into an empty success reply. A WFSException also sets 18, but since
		// that is caught, the reply is built as an error instead.
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String type = null;
		String errType = "TEMPORARY";
		int sessionID = 0;
		int userid = 0;
		String username = null;
		StringBuffer tempXml = new StringBuffer(500);
		String procInstID = null;
		int wrkitemId = 0;
		int cssession = 0;
		String engine = null;
		int dbType = 0;
		String qType = null;
		int entryTime = 0;
		String option = parser.getValueOf("Option", "", false);
		String queryStr = null;
		ArrayList paraList = new ArrayList();
		try {
			sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engine);
			procInstID = parser.getValueOf("ProcessInstanceId");
			wrkitemId = parser.getIntOf("WorkItemId", 0, true);
			String csName = parser.getValueOf("CSName");
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");

			WFParticipant Par = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			// Only a session whose participant type is 'P' may fetch items. Any other session gets
			// mainCode 11.
			if (Par == null || Par.gettype() != 'P') {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			else {
				// On dbType 3, auto-commit is switched off so the reset, the claim and the read
				// commit together at the end. The finally block rolls back anything still
				// uncommitted.
				if (dbType == 3 && (con.getAutoCommit())) {

					con.setAutoCommit(false);
				}
				userid = Par.getid();
				username = Par.getname();
				stmt = con.createStatement();

				// A blank or absent CSName leaves cssession at 0. An unknown name does the same,
				// and 0 is still written to the output.
				if (csName != null && (!csName.trim().equals(""))) {
					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null) {
						if (rs.next()) {
							cssession = rs.getInt(1);
						}
					}
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) // if prepared statement is not null then close.
					{
						pstmt.close();
						pstmt = null;
					}
				}
				// The caller passes back the item it was given last time. That item's NotifyStatus
				// returns from 'P' to null, but only while it is still 'P', unrouted and unlocked.
				if ((!procInstID.trim().equals("")) && wrkitemId != 0) {
					queryStr = "Update WFInstrumentTable Set NotifyStatus = null where ProcessInstanceID = ? and WorkItemID = ? and NotifyStatus = ? and RoutingStatus = ? and LockStatus = ?";
					pstmt = con.prepareStatement(queryStr);
					WFSUtil.DB_SetString(1, procInstID.trim(), pstmt, dbType);
					pstmt.setInt(2, wrkitemId);
					WFSUtil.DB_SetString(3, "P", pstmt, dbType);
					WFSUtil.DB_SetString(4, "N", pstmt, dbType);
					WFSUtil.DB_SetString(5, "N", pstmt, dbType);
					// Holds the values bound above, in the same order, for jdbcExecuteUpdate. It
					// is cleared afterwards so later calls never see stale entries.
					paraList.add(Arrays.asList(procInstID.trim(), wrkitemId, "P",
							"N", "N"));
					WFSUtil.jdbcExecuteUpdate(procInstID.trim(), sessionID, userid, queryStr, pstmt, paraList,
							debugFlag, engine);
					paraList.clear();
				}

				// Picks the highest priority, oldest unlocked work item waiting for mail notification.
				queryStr = "Select * From (Select "
						+ WFSUtil.getFetchPrefixStr(dbType, 1)
						+ " ProcessInstanceId,WorkItemId,QueueName,QueueType,ProcessDefID,ActivityId,ActivityName,AssignmentType,Q_QueueId from WFInstrumentTable where NotifyStatus = 'Y' and "
						+ "(" + "AssignmentType = "
						+ WFSUtil.TO_STRING("F", true, dbType) + " OR " + "AssignmentType = "
						+ WFSUtil.TO_STRING("E", true, dbType) + " ) and"
						+ " RoutingStatus = 'N' and LockStatus = 'N'"
						+ "  Order by PriorityLevel DESC , EntryDateTime ASC ) " + "WFInstrumentTable "
						+ WFSUtil.getFetchSuffixStr(dbType, 1, " Where ");
				rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag, engine);

				if (rs.next()) {
					procInstID = rs.getString(1);
					wrkitemId = rs.getInt(2);
					qType = rs.getString(4);
					entryTime = rs.getInt(5);
					type = rs.getString(8);
					// A null AssignmentType is reported as "S".
					type = ((rs.wasNull()) ? "S" : type);
					// The single-row pick is closed before stmt is reused for the claim update.
					if (rs != null) {
						rs.close();
					}
					// The NotifyStatus = 'Y' condition makes this update the actual claim. If
					// another caller has already moved the row to 'P', res is 0, nothing is
					// returned, and mainCode stays 18.
					queryStr = "Update  WFInstrumentTable Set NotifyStatus = "
							+ "'P'"
							+ " where ProcessInstanceID = "
							+ WFSUtil.TO_STRING(procInstID.trim(), true, dbType)
							+ " and WorkItemID = "
							+ wrkitemId
							+ " and ( NotifyStatus =  'Y') and "
							+ "RoutingStatus = "
							+ WFSUtil.TO_STRING("N", true, dbType)
							+ " and LockStatus = "
							+ WFSUtil.TO_STRING("N", true, dbType);
					int res = WFSUtil.jdbcExecuteUpdate(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag,
							engine);
					if (res != 0) {
						String varList = " VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8, VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5,VAR_DATE6,VAR_LONG1, VAR_LONG2, VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7, VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17, VAR_STR18, VAR_STR19, VAR_STR20 ";
						queryStr = "Select ProcessInstanceId, ProcessInstanceId As ProcessInstanceName, WFInstrumentTable.ProcessDefId, ProcessDefTable.ProcessName , "
								+ "ActivityId,ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName , "
								+ "CreatedDateTime, StatesDefTable.Statename, CheckListCompleteFlag , EntryDateTime , LockedTime , IntroductionDateTime , IntroducedBy , "
								+ "AssignedUser ,WorkItemId , QueueName , AssignmentType , ProcessInstanceState , QueueType , Status , Q_QueueID,"
								+ WFSUtil.DATEDIFF(6, "entrydatetime", "ExpectedWorkItemDelay",
										dbType) + " as TurnareoundTime, Q_UserID, " + varList + " from WFInstrumentTable, ProcessDefTable , StatesDefTable where "
								+ "ProcessDefTable.ProcessDefId = WFInstrumentTable.ProcessDefId and StatesDefTable.ProcessDefId = WFInstrumentTable.ProcessDefId and "
								+ "StatesDefTable.StateID = WFInstrumentTable.WorkItemState and ProcessInstanceID = "
								+ WFSUtil.TO_STRING(procInstID.trim(), true, dbType) + " and WorkItemID = " + wrkitemId
								+ " and RoutingStatus = "
								+ WFSUtil.TO_STRING("N", true, dbType) + " and LockStatus = "
								+ WFSUtil.TO_STRING("N", true, dbType) + " ";

						rs = WFSUtil.jdbcExecuteQuery(procInstID, sessionID, userid, queryStr, stmt, null, debugFlag,
								engine);
						if (rs.next()) {
							String lockedByName;
							mainCode = 0;
							tempXml.append("<Instrument>\n");
							tempXml.append(gen.writeValueOf("ProcessInstanceId", rs.getString(1)));
							tempXml.append(gen.writeValueOf("WorkItemName", rs.getString(2)));
							tempXml.append(gen.writeValueOf("RouteId", rs.getString(3)));
							tempXml.append(gen.writeValueOf("RouteName", rs.getString(4)));
							tempXml.append(gen.writeValueOf("WorkStageId", rs.getString(5)));
							tempXml.append(gen.writeValueOf("ActivityName", rs.getString(6)));
							tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString(7)));
							tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString(8)));
							tempXml.append(gen.writeValueOf("LockStatus", rs.getString(9)));
							tempXml.append(gen.writeValueOf("LockedByUserName", rs.getString(10)));
							tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString(11)));
							tempXml.append(gen.writeValueOf("CreatedByUserName", rs.getString(12)));
							tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString(13)));
							tempXml.append(gen.writeValueOf("WorkitemState", rs.getString(14)));
							tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString(15)));
							tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString(16)));
							tempXml.append(gen.writeValueOf("LockedTime", rs.getString(17)));
							tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString(18)));
							// The IntroducedBy value is kept so the user cache can be searched by
							// that name for a PersonalName. When the cache has no entry,
							// PersonalName is left out.
							lockedByName = rs.getString(19);
							tempXml.append(gen.writeValueOf("IntroducedBy", lockedByName));
							tempXml.append(gen.writeValueOf("AssignedTo", rs.getString(20)));
							tempXml.append(gen.writeValueOf("WorkItemId", rs.getString(21)));
							tempXml.append(gen.writeValueOf("QueueName", rs.getString(22)));
							tempXml.append(gen.writeValueOf("AssignmentType", rs.getString(23)));
							tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString(24)));
							tempXml.append(gen.writeValueOf("QueueType", rs.getString(25)));
							tempXml.append(gen.writeValueOf("Status", rs.getString(26)));
							tempXml.append(gen.writeValueOf("QueueId", rs.getString(27)));
							tempXml.append(gen.writeValueOf("Turnaroundtime", rs.getString(28)));

							tempXml.append(gen.writeValueOf("UserID", rs.getString(29)));

							WFUserInfo userInfo = null;

							userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0,
									"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + lockedByName).getData();
							if (userInfo != null) {
								lockedByName = userInfo.getPersonalName();
								tempXml.append(gen.writeValueOf("PersonalName", lockedByName));
							} else
								lockedByName = null;

							// UserDefVarFlag = Y selects the extended attribute fetch. Any other
							// value uses the plain one.
							if (userDefVarFlag) {
								tempXml.append(WFSUtil.fetchAttributesExt(con, procInstID, wrkitemId, "", engine,
										dbType, gen, "", false, false));
							} else {
								tempXml.append(WFSUtil.fetchAttributes(con, procInstID, wrkitemId, "", engine, dbType,
										gen, "", false, false));
							}

							tempXml.append("</Instrument>\n");
						}
					}
				}
			}
			if (dbType == 3) {
				if ((!con.getAutoCommit())) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetNextUnlockedWorkitemForMail"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedWorkitemForMail"));
			}
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextUnlockedWorkitemForMail", 18, 0,
						"TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				// writeError returns a closed document. It is cut at the closing tag so CSSession
				// can be added before the document is closed again.
				outputXML.delete(outputXML.indexOf("</WFGetNextUnlockedWorkitemForMail_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextUnlockedWorkitemForMail"));
				mainCode = 0;
			}
		} catch (SQLException sqlca) {
			WFSUtil.printErr(engine, "", sqlca);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			// With vendor error code 0, only SQLState 08S01 fills descr. Any other state leaves
			// descr null in the error reply.
			if (sqlca.getErrorCode() == 0) {
				if (sqlca.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(sqlca.getSQLState()).getMessage() + "(SQL State : " + sqlca.getSQLState()
							+ ")";
			} else {
				descr = sqlca.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();
		} catch (NullPointerException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();
		} catch (WFSException wfse) {
			WFSUtil.printErr(engine, "", wfse);
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException jtsc) {
			mainCode = 400;
			subCode = jtsc.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtsc.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				// Anything not committed at the end of the try is discarded here, on success and
				// on error alike.
				if (!con.getAutoCommit()) // connection is not auto commit
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				if (stmt != null) // if statement is not null then close.
				{
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) // if prepared statement is not null then close.
				{
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			// A return inside finally replaces any pending result. Every nonzero mainCode ends as
			// a generalError reply.
			if (mainCode != 0) {
				return WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
			}
		}

		// Reached only when mainCode is 0, which means outputXML was built above.
		return outputXML.toString();
	}

	/**
	 * Fetches the next unlocked workitem at activities bound to the PrintFaxEmail interface, or at
	 * a given queue. The response always carries CSSession, the session id registered for CSName
	 * or 0. "No workitem" is reported as success with code 18 in the body.
	 */
	public String WFGetNextWorkitemforPrintFaxMail(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts at 18 ("no workitem") and becomes 0 only when the fetch returns, so a swallowed
		// code-18 exception leaves it at 18.
		int mainCode = 18, subCode = 0;
		String subject = null, descr = null; 
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);
		int cssession = 0;
		String engine = null;
        String option = parser.getValueOf("Option", "", false);

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			
			String csName = parser.getValueOf("CSName");
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
			int q_QueueId = parser.getIntOf("Queueid", -1, true);

			int dbType = ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			
			if (participant != null) {
				participant.getid();
				participant.getname();
				
				stmt = con.createStatement();
				if (csName != null && !csName.trim().equals("")) {
					// cssession stays 0 when CSName is blank or has no type 'C' registration row.
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1,csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null && rs.next())
						cssession = rs.getInt(1);
					if (rs != null)
						rs.close();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
				String filter = "";
				// Zero or any negative queue id selects the activities bound to the PrintFaxEmail
				// interface. A positive id filters by that queue only.
				if (q_QueueId <= 0) {
					rs = stmt.executeQuery("Select ActivityAssociationtable.ProcessDefID, "
							+ "ActivityID from ActivityAssociationtable, "
							+ "Process_Interfacetable where DefinitionType = " + WFSUtil.TO_STRING("N",true,dbType)
							+ " and DefinitionId=InterfaceId "
							+ " and ActivityAssociationtable.ProcessDefID = "
							+ "Process_Interfacetable.ProcessDefID "
							+ "and InterfaceName = " + WFSUtil.TO_STRING("PrintFaxEmail",true,dbType));
					// Seeds the disjunction with a false term so each row can be appended as " OR
					// (...)". With no rows the filter is "( 1=2 )" and matches nothing.
					filter = " And ( 1=2 ";
					while (rs.next()) {
						filter += " OR (ProcessDefId = " + rs.getInt(1) + " AND ActivityId = " + rs.getInt(2) + ")";
					}
					filter += ")";
					if (rs != null)
						rs.close();
					// Closed early. The finally block closes it again, which JDBC treats as a
					// no-op on a closed Statement.
					stmt.close();	
					} else {
					filter = " And Q_QueueId = " + q_QueueId + " ";
				}
				try {
					tempXml.append(getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen, userDefVarFlag, sessionID, debugFlag));
					mainCode = 0;
				} catch (WFSException e) {
					// Code 18 means no workitem and is not an error. Any other code is rethrown
					// and reaches the outer WFSException handler.
					if (e.getMainErrorCode() != 18)
					{
						throw e;
					}
				}
			} else {
				// No valid session: code 11 is returned through the finally block.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetNextWorkitemforPrintFaxMail"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPrintFaxMail"));
			}

			// No workitem available: still a successful response, carrying the CSSession
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextWorkitemforPrintFaxMail", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				// Cuts the error document at its closing tag so CSSession can be added before the
				// document is closed again. If that tag is missing, indexOf gives -1 and delete
				// throws, which the generic Exception handler turns into code 400/804.
				outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforPrintFaxMail_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPrintFaxMail"));
				
				// Reset so the finally block does not replace this response with a general error.
				mainCode = 0;
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// With vendor error code 0, only state 08S01 fills descr. Any other state leaves descr
			// null in the error response.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			// Every WFSException reaching here is reported as code 18. Unlike the in-line code-18
			// path, this one ends as an error response without CSSession.
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			// Any non-zero code here, including 18 set by the WFSException handler, returns a
			// general error string instead of outputXML.
			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
				return errorString;
			}
		}
		// Reached only with mainCode 0, which is set only after outputXML has been built.
		return outputXML.toString();
	}


	/**
	 * Same flow as WFGetNextWorkitemforPrintFaxMail, but for the Archive interface and with a
	 * different queue-id rule.
	 */
	public String WFGetNextWorkitemforArchive(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int mainCode = 18, subCode = 0;
		String subject = null, descr = null; 
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);
		int cssession = 0;
		String engine = null;
        String option = parser.getValueOf("Option", "", false);

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			
			String csName = parser.getValueOf("CSName");
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");

			int dbType = ServerProperty.getReference().getDBType(engine);
			int q_QueueId = parser.getIntOf("Queueid", -1, true);
			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			
			if (participant != null) {
				participant.getid();
				participant.getname();
				
				stmt = con.createStatement();
				if (csName != null && !csName.trim().equals("")) {
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1,csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					if (rs != null && rs.next())
						cssession = rs.getInt(1);
					if (rs != null)
						rs.close();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
				String filter = "";
				// Only -1, the default when Queueid is absent, selects the Archive-interface
				// activities. Any other value, including 0, filters by Q_QueueId.
				if (q_QueueId == -1) {
					rs = stmt.executeQuery(" Select ActivityAssociationtable.ProcessDefID, "
							+ "ActivityID from ActivityAssociationtable,Process_Interfacetable"
							+ " where DefinitionType = " + WFSUtil.TO_STRING("N",true,dbType) + " and DefinitionId=InterfaceId "
							+ "and ActivityAssociationtable.ProcessDefID = "
							+ "Process_Interfacetable.ProcessDefID "
							+ "and InterfaceName = " + WFSUtil.TO_STRING("Archive",true,dbType));
					filter = " And ( 1=2 ";
					while (rs.next()) {
						filter += " OR (ProcessDefId = " + rs.getInt(1) + " AND ActivityId = " + rs.getInt(2) + ")";
					}
					filter += ")";
					if (rs != null)
						rs.close();
					stmt.close();
				} else {
					filter = " And Q_QueueId = " + q_QueueId + " ";
				}
				
				try {
					tempXml.append(getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen, userDefVarFlag, sessionID, debugFlag));
					mainCode = 0;
				} catch (WFSException e) {
					if (e.getMainErrorCode() != 18)
					{
						throw e;
					}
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
				outputXML.append(gen.createOutputFile("WFGetNextWorkitemforArchive"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchive"));
			}
			
			// No workitem available: still a successful response, carrying the CSSession
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextWorkitemforArchive", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforArchive_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforArchive"));
				
				mainCode = 0;
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}
	
	/**
	 * Defaults userDefVarFlag to false.
	 */
	private String getNextUnlockedWorkitemUtil(Connection con, String engine, WFParticipant participant, String filterStr, boolean attributeAlso, XMLGenerator gen)
	throws JTSException, WFSException {
		return getNextUnlockedWorkitemUtil(con, engine, participant, filterStr, attributeAlso, gen, false);	
	}
	
	/**
	 * Defaults the session id to 0 and debugFlag to false.
	 */
	private String getNextUnlockedWorkitemUtil(Connection con, String engine, WFParticipant participant, String filterStr, boolean attributeAlso, XMLGenerator gen, boolean userDefVarFlag)
	throws JTSException, WFSException {
		return getNextUnlockedWorkitemUtil(con, engine, participant, filterStr, attributeAlso, gen, userDefVarFlag, 0, false);	
	}

	private String getNextUnlockedWorkitemUtil(final Connection con,
			final String engineName,
			final com.garlevel.omni.jts.txn.wapi.WFParticipant participant,
			final String filterStr, final boolean dataFlag,
			final XMLGenerator xmlGen, final boolean useExt, final int sessionId,
			final boolean debugFlag) throws JTSException, WFSException {
		Statement stmt = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		
		StringBuffer tempXml = null;
		try {
			String pidstr = null;
			String procnamestr = null;
			String qnamestr = null;
			String actnamestr = null;
			int workItemId = 0;
			int processDefId = 0;
			int activityId = 0;
			int queueId = 0;

			java.util.ArrayList parameters = new java.util.ArrayList();

			String wmlockedbystr = participant.getname();
			int wmuseridint = participant.getid();
			int DBType = ServerProperty.getReference().getDBType(engineName);
			stmt = con.createStatement();
			StringBuffer queryBuff = new StringBuffer(200);
			
			if (DBType == 1) {
				queryBuff.append(" SELECT * FROM (");
			} else if (DBType == 2) {
				queryBuff
						.append("SELECT  ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				queryBuff.append(" FROM wfinstrumenttable");
				queryBuff
						.append(" where wfinstrumenttable.rowid in (SELECT rowid FROM (");
			} else if (DBType == 3) {
				queryBuff.append(" Select * from (Select * from (");
			}

			queryBuff.append("SELECT ");
			queryBuff.append(WFSUtil.getFetchPrefixStr(DBType, 1));
			queryBuff
					.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
			queryBuff.append(" FROM WFInstrumentTable ");
			queryBuff.append(WFSUtil.getLockPrefixStr(DBType));
			queryBuff.append(" WHERE 1 = 1 ");
			queryBuff.append(" AND RoutingStatus =? AND LockStatus =? ");

			queryBuff.append(filterStr);
			queryBuff.append(")abc ");

			queryBuff.append(WFSUtil.getFetchSuffixStr(DBType, 1, " Where "));

			if (DBType == 3) {
				queryBuff.append(")def");
			} else if (DBType == 2) {
				queryBuff.append(")");
			}
			queryBuff.append(" ").append(WFSUtil.getLockSuffixStr(DBType));

			pstmt = con.prepareStatement(queryBuff.toString());

			WFSUtil.DB_SetString(1, "N", pstmt, DBType);
			WFSUtil.DB_SetString(2, "N", pstmt, DBType);
			parameters.add(Arrays.asList("N", "N"));
			rs = WFSUtil.jdbcExecuteQuery(null, sessionId, wmuseridint, queryBuff.toString(), pstmt,
					parameters, debugFlag, engineName);
			if (rs != null && rs.next()) {
				pidstr = rs.getString("ProcessInstanceId");
				workItemId = rs.getInt("WorkItemId");
				processDefId = rs.getInt("ProcessDefId");
				activityId = rs.getInt("ActivityId");
				actnamestr = rs.getString("ActivityName");
				procnamestr = rs.getString("ProcessName");
				qnamestr = rs.getString("QueueName");
				queueId = rs.getInt("Q_QueueId");
				rs.close();

				pstmt.close();
				StringBuffer insqueryBuff = new StringBuffer(500);
				// Update WFInstrumentTable
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
				}

				insqueryBuff
						.append("update WFInstrumentTable set Q_UserId=?,AssignedUser=?,WorkItemState=?,Statename=?,LockedByName=?,LockStatus=?,LockedTime=")
						.append(WFSUtil.getDate(DBType))
						.append(",RoutingStatus =? WHERE ProcessInstanceId = ? AND WorkItemId = ? and RoutingStatus = ? and LockStatus =? ");

				pstmt = con.prepareStatement(insqueryBuff.toString());
				pstmt.setInt(1, wmuseridint);
				WFSUtil.DB_SetString(2, wmlockedbystr, pstmt, DBType);
				pstmt.setInt(3, 2);
				WFSUtil.DB_SetString(4, "RUNNING", pstmt, DBType);
				WFSUtil.DB_SetString(5, wmlockedbystr, pstmt, DBType);
				WFSUtil.DB_SetString(6, "Y", pstmt, DBType);
				WFSUtil.DB_SetString(7, "N", pstmt, DBType);
				WFSUtil.DB_SetString(8, pidstr, pstmt, DBType);
				pstmt.setInt(9, workItemId);
				WFSUtil.DB_SetString(10, "N", pstmt, DBType);
				WFSUtil.DB_SetString(11, "N", pstmt, DBType);
				parameters
						.add(Arrays.asList(wmuseridint, wmlockedbystr,
								2, "RUNNING",
								wmlockedbystr, "Y", "N", pidstr, workItemId, "N",
								"N"));
				int result = WFSUtil.jdbcExecuteUpdate(pidstr, sessionId, wmuseridint, insqueryBuff
						.toString(), pstmt, parameters, debugFlag,
						engineName);
				parameters.clear();

				pstmt.close();
				pstmt = null;
				if (result > 0) {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}

					if (participant.gettype() == 'P') {
						wmlockedbystr = "System";
						wmuseridint = 0;
					}
					WFSUtil.generateLog(engineName, con, 7,
							pidstr, workItemId, processDefId, activityId, actnamestr,
							queueId, wmuseridint, wmlockedbystr, 0, qnamestr,
							null, null, null, null);

				} else {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
					mainCode = 18;
				}

			} else {

				pstmt.close();
				queryBuff = new StringBuffer(200);
				queryBuff.append("SELECT ");
				queryBuff.append(WFSUtil.getFetchPrefixStr(DBType, 1));
				queryBuff
						.append(" ProcessInstanceId, WorkItemId, ProcessDefId, ActivityId, ActivityName, ProcessName, QueueName, Q_QueueId ");
				queryBuff.append(" FROM WFInstrumentTable ");
				queryBuff.append(WFSUtil.getLockPrefixStr(DBType));
				queryBuff.append(" WHERE Q_UserId = ?");
				queryBuff.append(" AND RoutingStatus =? AND LockStatus = ? ");
				queryBuff.append(filterStr);
				queryBuff.append(WFSUtil.getLockSuffixStr(DBType));
				// No unlocked work item: look for one already locked by this user
				pstmt = con.prepareStatement(queryBuff.toString());
				pstmt.setInt(1, wmuseridint);
				WFSUtil.DB_SetString(2, "N", pstmt, DBType);
				WFSUtil.DB_SetString(3, "Y", pstmt, DBType);
				parameters
						.add(Arrays.asList(wmuseridint, wmlockedbystr,
								2, "RUNNING",
								wmlockedbystr, "Y", "N", pidstr, workItemId, "N",
								"N"));
				rs = WFSUtil.jdbcExecuteQuery(null, sessionId, wmuseridint, queryBuff
						.toString(), pstmt, parameters, debugFlag,
						engineName);
				parameters.clear();
				if (rs != null && rs.next()) {
					pidstr = rs.getString("ProcessInstanceId");
					workItemId = rs.getInt("WorkItemId");
					processDefId = rs.getInt("ProcessDefId");
					activityId = rs.getInt("ActivityId");
					actnamestr = rs.getString("ActivityName");
					procnamestr = rs.getString("ProcessName");
					qnamestr = rs.getString("QueueName");
					queueId = rs.getInt("Q_QueueId");
					rs.close();
				} else {
					mainCode = 18;
				}
			}

			if (mainCode == 0) {
				tempXml = new StringBuffer(500);
				tempXml.append("<Instrument>\n");
				tempXml.append(xmlGen.writeValueOf("ProcessInstanceId", pidstr));
				tempXml.append(xmlGen.writeValueOf("RouteId", String
						.valueOf(processDefId)));
				tempXml.append(xmlGen.writeValueOf("RouteName", procnamestr));
				tempXml.append(xmlGen.writeValueOf("WorkStageId", String
						.valueOf(activityId)));
				tempXml.append(xmlGen.writeValueOf("WorkItemId", String
						.valueOf(workItemId)));
				tempXml
						.append(xmlGen
								.writeValueOf(
										"CacheTime",
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												Locale.US)
												.format(CachedObjectCollection
														.getReference()
														.getProcessLastModifiedTime(
																con,
																engineName,
																processDefId))));

				if (dataFlag) {

					if (useExt) {
						tempXml
								.append((String) WFSUtil
										.fetchAttributesExt(con, 0, 0, pidstr, workItemId,
												"", engineName, DBType, xmlGen,
												"", false, false, false, sessionId, wmuseridint,
												debugFlag));

					} else {
						tempXml.append((String) WFSUtil
								.fetchAttributes(con, 0, 0, pidstr, workItemId, "",
										engineName, DBType, xmlGen, "", false,
										false, false, sessionId, wmuseridint,
										debugFlag));
					}
				}
				tempXml.append("</Instrument>\n");
			} else {
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = WFSErrorMsg.getMessage(subCode);
			}
		} catch (java.sql.SQLException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new com.garlevel.omni.jts.excp.JTSSQLError(e
							.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.NullPointerException e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {

			}

			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {

			}
			try {
				
				if (mainCode != 0) {
					// Roll back
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
				} else {
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}

			} catch (Exception e) {

			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
			}
		}
		return tempXml.toString();
	}

	public String getNextUnlockedWorkitem(
			final Connection con, final String engineName,
			final com.garlevel.omni.jts.txn.wapi.WFParticipant participant,
			final int queueid, final String filterStr, final XMLGenerator xmlGen,
			final boolean dataFlag) throws JTSException, WFSException {

		return getNextUnlockedWorkitem(con, engineName, participant, queueid,
				filterStr, xmlGen, dataFlag, 0, false);
	}

    public String getNextUnlockedWorkitem(Connection con,
            String engine, WFParticipant participant,
            int queueid, String filterStr, XMLGenerator gen, boolean dataFlag, int sessionId,
            boolean debugFlag) throws JTSException, WFSException {
        // begin declaration and initialization

        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        int mainCode = 0;
        int subCode = 0;
        int groupId = -1;
        String subject = null;
        String descr = null;
        String errType = "TEMPORARY";
        StringBuffer tempXml = null;

        // end declaration and initialization
        try {
            int dbType = ServerProperty.getReference().getDBType(engine);
            if ((participant != null) && (participant.gettype() == 'U')) {
                // begin of user

                int userid = participant.getid();
                String username = participant.getname();
                String tempStr = "";
                char QType = 0;
                String sortOrder = null;
                String columnName = null;
                String queueFilter = "";

                stmt = con.createStatement();
                StringBuffer strQuery = new StringBuffer(500);
                ArrayList<List<Serializable>> parameters = new ArrayList<List<Serializable>>();
                strQuery.append("Select");
                strQuery.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                strQuery.append(" ProcessInstanceId, ProcessInstanceId as WorkItemName, ProcessDefId, ProcessName,");
                strQuery.append(" ActivityId, ActivityName, PriorityLevel, LockStatus, LockedByName, ValidTill,");
                strQuery.append(" StateName, EntryDateTime, LockedTime, AssignedUser ,WorkItemId , QueueName ,");
                strQuery.append(" AssignmentType , QueueType , Q_QueueID ");
                strQuery.append(" From WFInstrumentTable ");
                strQuery.append(WFSUtil.getTableLockHintStr(dbType));
                strQuery.append(" Where Q_Userid = ? ");
                strQuery.append(" And Q_QueueId = ? ");
                strQuery.append(" And LockedByName = ? ");
                strQuery.append(" And RoutingStatus = ? ");
                strQuery.append(" And LockStatus = ? ");
                strQuery.append(filterStr);
                strQuery.append(WFSUtil.getFetchSuffixStr(dbType, 1, " And "));
                strQuery.append(WFSUtil.getQueryLockHintStr(dbType));
                WFSUtil.printOut(engine, strQuery.toString());

                pstmt = con.prepareStatement(strQuery.toString());
                pstmt.setInt(1, userid);
                pstmt.setInt(2, queueid);
                WFSUtil.DB_SetString(3, username, pstmt, dbType);
                WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                WFSUtil.DB_SetString(5, "Y", pstmt, dbType);

                parameters.add(Arrays.asList(userid, queueid, username, "N", "Y"));
                rs = WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                parameters.clear();
                if ((rs != null) && (!rs.next())) {
                    rs.close();
                    rs = null;
                    if (queueid > 0) {
                        StringBuffer strNextQuery = new StringBuffer(100);
                        strNextQuery.append("Select QueueType, QueueFilter, OrderBy, SortOrder From "
                                + "QueueDefTable " + WFSUtil.getTableLockHintStr(dbType) + "  where ");
                        strNextQuery.append("QueueId = ");
                        strNextQuery.append(queueid);
                        rs = stmt.executeQuery(strNextQuery.toString());
                        if ((rs != null) && (rs.next())) {
                            tempStr = rs.getString("QueueType");
                            QType = rs.wasNull() ? 0 : tempStr.charAt(0);
                            tempStr = rs.getString("QueueFilter");
                            queueFilter = rs.wasNull() ? "" : tempStr;
                            int orderBy = rs.getInt("OrderBy");

                            sortOrder = rs.getString("SortOrder");
                            if (rs.wasNull()) {
                                sortOrder = "A"; // Set Default Value
                            }
                            if (rs != null) {
                                rs.close();
                                rs = null;
                            }

                            boolean bJoinPIT = false;
                            boolean bJoinQDT = false;
                            if (QType == 'F') {
                                String secondOrderBy = null;

                                switch (orderBy) {
                                    case 1:
                                        columnName = " PriorityLevel ";
                                        break;
                                    case 2:
                                        columnName = " ProcessInstanceId ";
                                        break;
                                    case 3:
                                        columnName = " ActivityName ";
                                        break;
                                    case 4:
                                        columnName = " LockedByName ";
                                        break;
                                    case 5:
                                        columnName = " IntroducedBy ";
                                        bJoinPIT = true;
                                        break;
                                    case 6:
                                        columnName = " InstrumentStatus ";
                                        bJoinQDT = true;
                                        break;
                                    case 7:
                                        columnName = " CheckListCompleteFlag ";
                                        bJoinQDT = true;
                                        break;
                                    case 8:
                                        columnName = " LockStatus ";
                                        break;
                                    case 9:
                                        columnName = " WorkItemState ";
                                        break;
                                    case 10:
                                        columnName = " EntryDateTime ";
                                        break;
                                    case 11:
                                        columnName = " ValidTill ";
                                        break;
                                    case 12:
                                        columnName = " LockedTime ";
                                        break;
                                    case 13:
                                        columnName = " IntroductionDateTime ";
                                        bJoinPIT = true;
                                        break;
                                    case 17:
                                        columnName = " Status ";
                                        bJoinQDT = true;
                                        break;
                                    case 18:
                                        columnName = " CreatedDateTime ";
                                        break;
                                    case 19:
                                        columnName = " ExpectedWorkItemDelay ";
                                        break;
                                    case 20:
                                        columnName = " ProcessedBy ";
                                        break;
                                    case 101:
                                        columnName = " VAR_INT1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 102:
                                        columnName = " VAR_INT2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 103:
                                        columnName = " VAR_INT3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 104:
                                        columnName = " VAR_INT4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 105:
                                        columnName = " VAR_INT5 ";
                                        bJoinQDT = true;
                                        break;
                                    case 106:
                                        columnName = " VAR_INT6 ";
                                        bJoinQDT = true;
                                        break;
                                    case 107:
                                        columnName = " VAR_INT7 ";
                                        bJoinQDT = true;
                                        break;
                                    case 108:
                                        columnName = " VAR_INT8 ";
                                        bJoinQDT = true;
                                        break;
                                    case 109:
                                        columnName = " VAR_FLOAT1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 110:
                                        columnName = " VAR_FLOAT2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 111:
                                        columnName = " VAR_DATE1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 112:
                                        columnName = " VAR_DATE2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 113:
                                        columnName = " VAR_DATE3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 114:
                                        columnName = " VAR_DATE4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 115:
                                        columnName = " VAR_LONG1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 116:
                                        columnName = " VAR_LONG2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 117:
                                        columnName = " VAR_LONG3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 118:
                                        columnName = " VAR_LONG4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 119:
                                        columnName = " VAR_STR1 ";
                                        bJoinQDT = true;
                                        break;
                                    case 120:
                                        columnName = " VAR_STR2 ";
                                        bJoinQDT = true;
                                        break;
                                    case 121:
                                        columnName = " VAR_STR3 ";
                                        bJoinQDT = true;
                                        break;
                                    case 122:
                                        columnName = " VAR_STR4 ";
                                        bJoinQDT = true;
                                        break;
                                    case 123:
                                        columnName = " VAR_STR5 ";
                                        bJoinQDT = true;
                                        break;
                                    case 124:
                                        columnName = " VAR_STR6 ";
                                        bJoinQDT = true;
                                        break;
                                    case 125:
                                        columnName = " VAR_STR7 ";
                                        bJoinQDT = true;
                                        break;
                                    case 126:
                                        columnName = " VAR_STR8 ";
                                        bJoinQDT = true;
                                        break;
                                    default:
                                        columnName = "Entrydatetime ";
                                        break;
                                }

                                String orderbyStr = " ORDER BY " + columnName
                                        + ((sortOrder.equals("A")) ? " ASC " : " DESC ");
                                orderbyStr = orderbyStr + ((null == secondOrderBy) ? "" : (',' + secondOrderBy));
                                StringBuffer strSubQuery = new StringBuffer(100);

                                strSubQuery.append(" Select QueueID From Qusergroupview Where userID =");
                                strSubQuery.append(userid);
                                strSubQuery.append(" And QueueId = ");
                                strSubQuery.append(queueid);

                                rs = stmt.executeQuery(strSubQuery.toString());
                                if ((rs != null) && (rs.next())) {
                                    rs.close();
                                    rs = null;

                                    String innerOrderBy = "";
                                    String queryFilter = "";
                                    String result[] = null;

                                    result = WFSUtil.getQueryFilter(con, queueid, dbType, participant, queueFilter, engine);
                                    queryFilter = result[0];
                                    innerOrderBy = result[1];

                                    WFSUtil.printOut(engine, "getNextUnlockedWorkitem queryFilter :"
                                            + queryFilter + " innerOrderBy :" + innerOrderBy + " orderbyStr :"
                                            + orderbyStr);

                                    // database-specific wrapping of the candidate query
                                    strSubQuery = new StringBuffer(100);
                                    if (dbType == 1) {
                                        strSubQuery.append(" SELECT * FROM (");
                                    } else if (dbType == 2) {
                                        strSubQuery.append("SELECT ProcessInstanceId , WorkitemId  FROM wfinstrumenttable where wfinstrumenttable.rowid in (SELECT rowid FROM (");
                                    } else if (dbType == 3) {
                                        strSubQuery.append(" Select * from (Select * from (");
                                    }
                                    strSubQuery.append(" Select ");
                                    strSubQuery.append(WFSUtil.getFetchPrefixStr(dbType, 1));
                                    strSubQuery.append(" ProcessInstanceId , WorkitemId ");
                                    strSubQuery.append(" From WFInstrumentTable ");
                                    strSubQuery.append(WFSUtil.getRowLockPrefixStr(dbType));
                                    strSubQuery.append(" Where ");
                                    strSubQuery.append(" Q_QueueId = ? ");
                                    strSubQuery.append(" And LockStatus = ? ");
                                    strSubQuery.append(" And RoutingStatus = ? ");
                                    strSubQuery.append((queryFilter.trim().equals("") ? ""
                                            : ("  AND ( " + queryFilter + " ) ")));
                                    strSubQuery.append((innerOrderBy.trim().equals("") ? orderbyStr
                                            : (" ORDER BY " + innerOrderBy)));
                                    strSubQuery.append(")abc ");
                                    strSubQuery.append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where "));
                                    if (dbType == 3) {
                                        strSubQuery.append(")def");
                                    } else if (dbType == 2) {
                                        strSubQuery.append(")");
                                    }
                                    strSubQuery.append(WFSUtil.getLockSuffixStr(dbType));
                                    if (con.getAutoCommit()) {
                                        con.setAutoCommit(false);
                                    }
                                    strSubQuery.append(WFSUtil.getQueryLockHintStr(dbType));
                                    pstmt.close();
                                    pstmt = con.prepareStatement(strSubQuery.toString());
                                    pstmt.setInt(1, queueid);
                                    WFSUtil.DB_SetString(2, "N", pstmt, dbType);
                                    WFSUtil.DB_SetString(3, "N", pstmt, dbType);

                                    parameters.add(Arrays.asList(queueid, "N", "N"));
                                    WFSUtil.printOut(engine, "Query1: " + strSubQuery);
                                    rs = WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strSubQuery.toString(), pstmt, parameters, debugFlag, engine);

                                    parameters.clear();

                                    strSubQuery = new StringBuffer(50);
                                    int counter = 0;

                                    if (rs != null) {
                                        // build the update filter from at most five candidate workitems
                                        while (rs.next()) {
                                            if (counter == 0) {
                                                strSubQuery.append(" ( ProcessInstanceid = ");
                                                strSubQuery.append(WFSUtil.TO_STRING(rs.getString(1), true,
                                                        dbType));
                                                strSubQuery.append(" AND WorkitemId = ");
                                                strSubQuery.append(rs.getInt(2));
                                                strSubQuery.append(")");
                                            } else if ((counter > 0) && (counter < 5)) {
                                                strSubQuery.append(" OR ");
                                                strSubQuery.append(" ( ProcessInstanceid = ");
                                                strSubQuery.append(WFSUtil.TO_STRING(rs.getString(1), true,
                                                        dbType));
                                                strSubQuery.append(" AND WorkitemId = ");
                                                strSubQuery.append(rs.getInt(2));
                                                strSubQuery.append(")");
                                            }
                                            counter++;
                                        }
                                        rs.close();
                                        rs = null;
                                    }

                                    if (counter == 0) {
                                        mainCode = 18;
                                    } else {
                                        strNextQuery = new StringBuffer(500);
                                        long time = System.currentTimeMillis();
                                        strNextQuery.append("update WFInstrumentTable set Q_UserId=?,AssignedUser=?,"
                                                + "WorkItemState=?,Statename=?,LockedByName=?,LockStatus=?, "
                                                + "LockedTime=" + WFSUtil.getDate(dbType) + ", guid = " + time + " ");
                                        strNextQuery.append(" Where ");
                                        strNextQuery.append(strSubQuery);

                                        pstmt.close();
                                        pstmt = con.prepareStatement(strNextQuery.toString());
                                        pstmt.setInt(1, userid);
                                        WFSUtil.DB_SetString(2, username, pstmt, dbType);
                                        pstmt.setInt(3, 2);
                                        WFSUtil.DB_SetString(4, "RUNNING", pstmt, dbType);
                                        WFSUtil.DB_SetString(5, username, pstmt, dbType);
                                        WFSUtil.DB_SetString(6, "Y", pstmt, dbType);

                                        parameters.add(Arrays.asList(userid, username, 2, "RUNNING", username, "Y"));
                                        WFSUtil.printOut(engine, "Query2: " + strNextQuery);
                                        int res = WFSUtil.jdbcExecuteUpdate(null, sessionId, userid, strNextQuery.toString(), pstmt, parameters, debugFlag, engine);
                                        parameters.clear();

                                        if (res > 0) {
                                            if (!con.getAutoCommit()) {
                                                con.commit();
                                                con.setAutoCommit(true);
                                            }
                                            pstmt.close();
                                            pstmt = con.prepareStatement(strQuery.toString());
                                            pstmt.setInt(1, userid);
                                            pstmt.setInt(2, queueid);
                                            WFSUtil.DB_SetString(3, username, pstmt, dbType);
                                            WFSUtil.DB_SetString(4, "N", pstmt, dbType);
                                            WFSUtil.DB_SetString(5, "Y", pstmt, dbType);

                                            parameters.add(Arrays.asList(userid, queueid, username, "N", "Y"));
                                            WFSUtil.printOut(engine, "Query3: " + strQuery);
                                            rs = WFSUtil.jdbcExecuteQuery(null, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                                            parameters.clear();
                                            if ((rs != null) && (!rs.next())) {
                                                mainCode = 18;
                                                if (rs != null) {
                                                    rs.close();
                                                    rs = null;
                                                }
                                            }
                                        } else {
                                            mainCode = 18;
                                            if (!con.getAutoCommit()) {
                                                con.rollback();
                                                con.setAutoCommit(true);
                                            }
                                        }
                                    }

                                } else {
                                    mainCode = 12;
                                    if (rs != null) {
                                        rs.close();
                                        rs = null;
                                    }
                                }

                            } else {
                                mainCode = 26;
                            }
                        } else {
                            mainCode = 26;
                            if (rs != null) {
                                rs.close();
                                rs = null;
                            }
                        }

                    } else {
                        mainCode = 26;
                    }
                }

                String userName = null;
                String personalName = null;
                if (mainCode == 0) {

                    String processInstanceId = "";
                    String activityName = "";
                    int workItemId = 0;
                    String queueName = "";
                    int activityId = 0;
                    int processDefId = 0;

                    tempXml = new StringBuffer(500);
                    tempXml.append("<Instrument>\n");

                    processInstanceId = rs.getString("ProcessInstanceId");
                    tempXml.append(gen.writeValueOf("ProcessInstanceId", processInstanceId));
                    tempXml.append(gen.writeValueOf("WorkItemName", rs.getString("WorkItemName")));
                    processDefId = rs.getInt("ProcessDefId");
                    tempXml.append(gen.writeValueOf("RouteId", processDefId + ""));
                    tempXml.append(gen.writeValueOf("RouteName", rs.getString("ProcessName")));
                    activityId = rs.getInt("ActivityId");
                    tempXml.append(gen.writeValueOf("WorkStageId", activityId + ""));

                    activityName = rs.getString("ActivityName");
                    tempXml.append(gen.writeValueOf("ActivityName", activityName));
                    tempXml.append(gen.writeValueOf("PriorityLevel", rs.getString("PriorityLevel")));
                    tempXml.append(gen.writeValueOf("LockStatus", rs.getString("LockStatus")));

                    userName = rs.getString("LockedByName");
                    WFUserInfo userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                    if (userInfo != null) {
                        personalName = userInfo.getPersonalName();
                    } else {
                        personalName = null;
                    }

                    tempXml.append(gen.writeValueOf("LockedByUserName", userName));
                    tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));
                    tempXml.append(gen.writeValueOf("ExpiryDateTime", rs.getString("ValidTill")));
                    tempXml.append(gen.writeValueOf("WorkitemState", rs.getString("StateName")));
                    tempXml.append(gen.writeValueOf("EntryDateTime", rs.getString("EntryDateTime")));
                    tempXml.append(gen.writeValueOf("LockedTime", rs.getString("LockedTime")));

                    userName = rs.getString("AssignedUser");
                    userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                    if (userInfo != null) {
                        personalName = userInfo.getPersonalName();
                    } else {
                        personalName = null;
                    }

                    tempXml.append(gen.writeValueOf("AssignedTo", userName));
                    tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));

                    workItemId = rs.getInt("WorkItemId");
                    tempXml.append(gen.writeValueOf("WorkItemId", workItemId + ""));

                    queueName = rs.getString("QueueName");
                    tempXml.append(gen.writeValueOf("QueueName", queueName));

                    tempXml.append(gen.writeValueOf("AssignmentType", rs.getString("AssignmentType")));
                    tempXml.append(gen.writeValueOf("QueueType", rs.getString("QueueType")));
                    tempXml.append(gen.writeValueOf("QueueId", rs.getString("Q_QueueID")));
                    rs.close();
                    rs = null;

                    strQuery = new StringBuffer();
                    strQuery.append(
                            "SELECT CreatedByName, CreatedDateTime, IntroductionDateTime , IntroducedBy , ProcessInstanceState, InstrumentStatus, CheckListCompleteFlag, Status"
                            + " FROM WFInstrumentTable Where ProcessInstanceId = ? ");
                    strQuery.append(" and WorkItemId = ? ");

                    pstmt.close();
                    pstmt = con.prepareStatement(strQuery.toString());
                    WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
                    pstmt.setInt(2, workItemId);

                    parameters.add(Arrays.asList(processInstanceId, workItemId));
                    rs = WFSUtil.jdbcExecuteQuery(processInstanceId, sessionId, userid, strQuery.toString(), pstmt, parameters, debugFlag, engine);
                    parameters.clear();

                    if ((rs != null) && (rs.next())) {
                        userName = rs.getString("CreatedByName");
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }

                        tempXml.append(gen.writeValueOf("CreatedByUserName", userName));
                        tempXml.append(gen.writeValueOf("CreatedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString("CreatedDateTime")));
                        tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString("IntroductionDateTime")));

                        userName = rs.getString("IntroducedBy");
                        userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine, 0, "com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
                        if (userInfo != null) {
                            personalName = userInfo.getPersonalName();
                        } else {
                            personalName = null;
                        }

                        tempXml.append(gen.writeValueOf("IntroducedBy", userName));
                        tempXml.append(gen.writeValueOf("IntroducedByPersonalName", personalName));
                        tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString("ProcessInstanceState")));
                        tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString("InstrumentStatus")));
                        tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString("CheckListCompleteFlag")));
                        tempXml.append(gen.writeValueOf("Status", rs.getString("Status")));
                    }
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    tempXml.append("</Instrument>\n");

                    if (dataFlag) {
                        tempXml.append(WFSUtil.fetchAttributes(con, 0, 0,
                                processInstanceId, workItemId, "", engine, dbType, gen, "", false, false, false,sessionId,userid,debugFlag));
                    }

                    if (participant.gettype() == 'P') {
                        userName = "System";
                        userid = 0;
                    }
                    WFSUtil.generateLog(engine, con, 7,
                            processInstanceId, workItemId, processDefId,
                            activityId, activityName, queueid, userid, username,
                            0, queueName, null, null, null, null);

                } else {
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
        } catch (SQLException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 15;
            subCode = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            if (e.getErrorCode() == 0) {
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            } else {
                descr = e.getMessage();
            }
        } catch (NumberFormatException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (NullPointerException e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Exception e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } catch (Error e) {
            WFSUtil.printErr(engine, "", e);
            mainCode = 400;
            subCode = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr = e.toString();
        } finally {
            try {
                if (!con.getAutoCommit()) {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } catch (Exception ex) {
            }
            try {
                if (null != rs) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }

            try {
                if (null != stmt) {
                    stmt.close();
                    stmt = null;
                }

            } catch (Exception ex) {

            }

            try {
                if (null != pstmt) {
                    pstmt.close();
                    pstmt = null;
                }

            } catch (Exception ex) {

            }

            if (mainCode != 0) {
                throw new WFSException(mainCode, subCode, errType, subject, descr);
            }

        }// end of finally
        return tempXml.toString();
    }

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

/**
 * Server transaction handler that reads a workitem's instrument data and returns it as XML.
 */
  /**
   * Returns the data of one workitem, located by ProcessInstanceId and WorkItemId for the session
   * in SessionId. On success the output holds MainCode 0 and one Instrument element. Every failure
   * is thrown as a WFSException carrying mainCode, subCode, subject and description.
   */
  public String WFGetWorkitemData(Connection con, XMLParser parser,
                                      XMLGenerator gen) throws JTSException, WFSException
  {
    StringBuffer outputXML  = null;
    Statement stmt          = null;
    PreparedStatement pstmt = null;
    ResultSet rs            = null;

    //Variables To Manage Errors
    int mainCode     = 0;
    String strOption = null;
    int subCode      = 0;
    String subject   = null;
    String descr     = null;
    String errType   = "TEMPORARY";
    StringBuffer tempXml  = null;
    XMLParser taskXMLParser = new XMLParser();
	String targetCabinetName = null;
    Connection tarConn = null;
    boolean debugFlag = false;
    String queryStr = null;
	String engine = null;
	ArrayList parameters = new ArrayList();

    try
    {
      int sessionID = parser.getIntOf("SessionId",0,false);
	  engine = parser.getValueOf("EngineName");
	  // QueryWorkStep defaults to "N". Only "Y", after trimming and ignoring case, enables the
	  // query work step lookup.
	  boolean bCheckQueryWorkStep = parser.getValueOf("QueryWorkStep","N", true).trim().equalsIgnoreCase("Y");
      int dbType = ServerProperty.getReference().getDBType(engine);
      boolean bInQueue = false;
      boolean bFetchQueryWorkStepId = false;
      String filterValue = null;
      String aType = null;
      StringBuffer strBuff = null;

      int filterOption = 0;
      String queueFilter="";
      String queryFilter = null;
      String qType = null;

      WFParticipant participant = WMUser.WFCheckUpdateSession(con,sessionID,dbType);
      // Only a live session whose participant type is 'U' proceeds. Anything else fails with
      // mainCode 11.
      if ( (participant != null) && (participant.gettype() == 'U'))
      {
        // ArchiveSearch defaults to "N". Only "Y" (any case) opens a connection to the cabinet
        // named in ArchivalCabinet, using Option. That connection is closed in finally on both
        // success and error.
        String ArchiveSearch = parser.getValueOf("ArchiveSearch","N", true);
            if (ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
            { 
                 strOption = parser.getValueOf("Option");
                 targetCabinetName = parser.getValueOf("ArchivalCabinet","", false);
                 tarConn = WFSUtil.createConnectionToTargetCabinet(targetCabinetName, strOption);
                 if(tarConn!=null)
                 WFSUtil.printErr(engine,"Connection with Target Cabinet " + targetCabinetName +" is established.");

            }
        String userName = null;
        String personalName = null;

        WFUserInfo userInfo = null;
        int userid = participant.getid ();
        userName = participant.getname ();

        int i =0;
        String spInstId     = parser.getValueOf("ProcessInstanceId", "", false);
        int nwrkItmId      = parser.getIntOf("WorkItemId", 0,false);
		int queueId = -1;
		String stableName = null;
        StringBuffer queryString = new StringBuffer();
        StringBuffer strQuery = null;
        StringBuffer filterStr = new StringBuffer();
        boolean resultExist = false;
        boolean bfoundInHistory = false;
        // Both the main and history queries reuse this filter. Parameter 1 is always the process
        // instance id and parameter 2 the workitem id.
        filterStr.append(" where ProcessInstanceId = " );
        filterStr.append(" ? ");
        filterStr.append(" AND " );
        filterStr.append(" Workitemid = ");
        filterStr.append(" ? ");
        queryString.append(" Select ProcessInstanceId, ProcessInstanceId as ProcessinstanceName, ProcessdefId, " );
        queryString.append(" ProcessName, ActivityId, ActivityName, PriorityLevel, ");
        queryString.append(" LockStatus, LockedbyName, ValidTill, ");
        queryString.append(" StateName, EntryDateTime, LockedTime, " );
        queryString.append(" AssignedUser, WorkitemId, QueueName, AssignmentType, ");
        queryString.append(" Queuetype,  Q_QueueId, " );
        queryString.append("Q_UserId, WorkItemState " );
        strQuery = new StringBuffer();
        strQuery.append(" , InstrumentStatus , CheckListCompleteFlag, Status, ReferredByName, ReferredTo, " );
        strQuery.append(" CreatedByName, CreatedDateTime, IntroductionDateTime, IntroducedBy, ProcessInstanceState ");

        // The main query reads WFInstrumentTable and adds RoutingStatus. The lock hint strings
        // depend on dbType.
        queryStr = queryString.toString() + strQuery.toString() +
          ",RoutingStatus from " + "WFInstrument" + "Table "+ WFSUtil.getTableLockHintStr(dbType)
            + filterStr.toString() + WFSUtil.getQueryLockHintStr(dbType);

        // With ArchiveSearch set to Y, the workitem queries go to the target cabinet connection.
        // User cache lookups still go through con.
        if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
           pstmt = tarConn.prepareStatement(queryStr); 
        else
           pstmt = con.prepareStatement(queryStr);

        WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
        pstmt.setInt(2,nwrkItmId);

        // This list mirrors the bound values for jdbcExecuteQuery. It is cleared after each call
        // so the next query starts with an empty list.
        parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
        // Autocommit is switched off before the first query. It is committed and restored only at
        // the end of the success path.
        if (con.getAutoCommit()) {
          con.setAutoCommit(false);
        }

        rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, queryStr, pstmt,parameters,debugFlag,engine);
        parameters.clear();
        // A missing row in WFInstrumentTable is not an error yet. The same filter and bind order
        // are retried against QueueHistoryTable, and only a row there sets resultExist and
        // bfoundInHistory.
        if (!rs.next()) {
          //This means we have not found record in Main workitem table
          //try to fetch it from Q history table
          if(rs !=null)
          {
            rs.close();
            rs = null;
          }
           // strQuery already holds the extra column list, and FROM is appended to it. The history
           // query therefore selects the same columns as the main query except RoutingStatus.
           strQuery.append(" FROM " + "QueueHistoryTable" + " " );
          strQuery.append(WFSUtil.getTableLockHintStr(dbType));
          queryStr =  queryString.toString() + strQuery.toString() + filterStr.toString()
                  + WFSUtil.getQueryLockHintStr(dbType);
          pstmt.close();
          if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
             pstmt = tarConn.prepareStatement(queryStr);
          else
             pstmt = con.prepareStatement(queryStr);
           
          WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
          pstmt.setInt(2,nwrkItmId);
          parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
          rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, queryStr, pstmt,parameters,debugFlag,engine);
          parameters.clear(); 
          if(rs.next())
          {
            resultExist = true;
            bfoundInHistory = true;
          }
        }
        else {
          resultExist = true;
        }

        // No row in either the main table or the history table fails with 15/4.
        if (resultExist)  {
          tempXml = new StringBuffer();
          tempXml.append("<Instrument>\n");
          tempXml.append(gen.writeValueOf("ProcessInstanceId",
                                          rs.getString("ProcessInstanceId")));
          tempXml.append(gen.writeValueOf("ProcessInstanceName",
                                          rs.getString("ProcessinstanceName")));

          int prcoessdefid = rs.getInt("ProcessdefId");
          tempXml.append(gen.writeValueOf("RouteId", String.valueOf(prcoessdefid)));
          tempXml.append(gen.writeValueOf("RouteName", rs.getString("ProcessName")));
          tempXml.append(gen.writeValueOf("WorkStageId",
                                          rs.getString("ActivityId")));
          tempXml.append(gen.writeValueOf("ActivityName",
                                          rs.getString("ActivityName")));
          tempXml.append(gen.writeValueOf("PriorityLevel",rs.getString("PriorityLevel")));
          tempXml.append(gen.writeValueOf("LockStatus", rs.getString("LockStatus")));

          userName = rs.getString("LockedbyName");
          // The locking user's name is resolved to a personal name through the user cache. When
          // the cache holds no WFUserInfo, the personal name is written as null.
          userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
          if (userInfo != null)
            personalName = userInfo.getPersonalName();
          else
            personalName = null;

          tempXml.append(gen.writeValueOf("LockedByUserName", userName));
          tempXml.append(gen.writeValueOf("LockedByPersonalName", personalName));

          tempXml.append(gen.writeValueOf("ExpiryDateTime",
                                          rs.getString("ValidTill")));
          tempXml.append(gen.writeValueOf("Statename", rs.getString("StateName")));
          tempXml.append(gen.writeValueOf("EntryDateTime",rs.getString("EntryDateTime")));
          tempXml.append(gen.writeValueOf("LockedTime", rs.getString("LockedTime")));
          userName = rs.getString("AssignedUser");
          userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
          if (userInfo != null)
            personalName = userInfo.getPersonalName();
          else
            personalName = null;

          tempXml.append(gen.writeValueOf("AssignedTo", userName));
          tempXml.append(gen.writeValueOf("AssignedToPersonalName", personalName));
          tempXml.append(gen.writeValueOf("WorkItemId", rs.getString("WorkitemId")));
          tempXml.append(gen.writeValueOf("QueueName", rs.getString("QueueName")));

          aType = rs.getString("AssignmentType");
          tempXml.append(gen.writeValueOf("AssignmentType", aType));

          // wasNull reports on the column read last, so this must stay directly after the
          // getString of AssignmentType. A null assignment type is treated as "S" for the query
          // work step check below, while the XML keeps the raw value.
          aType = rs.wasNull() ? "S" : aType;

          qType = rs.getString("Queuetype");
          tempXml.append(gen.writeValueOf("QueueType", qType));

          queueId = rs.getInt("Q_QueueId");
          tempXml.append(gen.writeValueOf("QueueId", String.valueOf(queueId)));
          int assnuserId = rs.getInt("Q_UserId");

          tempXml.append(gen.writeValueOf("UserID", String.valueOf(assnuserId)));
          tempXml.append(gen.writeValueOf("WorkitemState", rs.getString("WorkItemState")));
          if (!bfoundInHistory) {
            bfoundInHistory = true;
          }
          if (bfoundInHistory) {
            tempXml.append(gen.writeValueOf("InstrumentStatus", rs.getString("InstrumentStatus")));
            tempXml.append(gen.writeValueOf("CheckListCompleteFlag", rs.getString("CheckListCompleteFlag")));
            tempXml.append(gen.writeValueOf("Status", rs.getString("Status")));
            tempXml.append(gen.writeValueOf("Referredby", rs.getString("ReferredByName")));
            tempXml.append(gen.writeValueOf("Referredto", rs.getString("ReferredTo")));
            userName = rs.getString("CreatedByName");
            userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
            if (userInfo != null)
              personalName = userInfo.getPersonalName();
            else
              personalName = null;
            tempXml.append(gen.writeValueOf("CreatedByUserName", userName));
            tempXml.append(gen.writeValueOf("CreatedByPersonalName",personalName));

            tempXml.append(gen.writeValueOf("CreationDateTime", rs.getString("CreatedDateTime")));
            tempXml.append(gen.writeValueOf("IntroductionDateTime", rs.getString("IntroductionDateTime")));
            userName = rs.getString("IntroducedBy");
            userInfo = (WFUserInfo) CachedObjectCollection.getReference().getCacheObject(con, engine,0,"com.garlevel.omni.jts.cache.WFUserCache", "userName#" + userName).getData();
            if (userInfo != null)
              personalName = userInfo.getPersonalName();
            else
              personalName = null;
            tempXml.append(gen.writeValueOf("IntroducedBy", userName));
            tempXml.append(gen.writeValueOf("IntroducedByPersonalName",personalName));

            tempXml.append(gen.writeValueOf("ProcessInstanceState", rs.getString("ProcessInstanceState")));

            // CacheTime is the process definition's last modified time, formatted as yyyy-MM-dd
            // HH:mm:ss with Locale.US so the digits and pattern do not depend on the server
            // locale.
            tempXml.append(gen.writeValueOf("CacheTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, prcoessdefid))));
          }
          // The result set is closed before rs and pstmt are reused for the privilege queries. All
          // row values needed later (prcoessdefid, queueId, assnuserId, aType) have already been
          // read.
          if(rs!=null)
          {
            rs.close();
                    rs = null;
          }

          if(bCheckQueryWorkStep)
          {
            // For assignment types F and E, the query work step is needed only when the item is
            // assigned to someone other than the caller.
            if(aType.trim().equalsIgnoreCase("F") || aType.trim().equalsIgnoreCase("E"))
            {
              if(assnuserId != userid)
                bFetchQueryWorkStepId = true;
            }
            else
            {

              if(bInQueue)
              {
                if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
                   pstmt = tarConn.prepareStatement("Select QueueDefTable.FilterOption, "
                          + " from QueueDefTable " + ", QUserGroupView "
                          + " where QueueDefTable.QueueID = QUserGroupView.QueueID"
                          + " AND QueueDefTable.QueueID = ?" + " AND UserId = ? ");
                else
                   pstmt = con.prepareStatement("Select QueueDefTable.FilterOption, "
                          + " from QueueDefTable " + ", QUserGroupView "
                          + " where QueueDefTable.QueueID = QUserGroupView.QueueID"
                          + " AND QueueDefTable.QueueID = ?" + " AND UserId = ? ");

                pstmt.setInt(1,queueId);
                pstmt.setInt(2,userid);
                pstmt.execute();
                rs = pstmt.getResultSet();

                //Check for correct privilege
                if(rs != null && rs.next())
                {
                  filterOption = rs.getInt("FilterOption");
                  queueFilter = rs.getString("QueueFilter");
                  queueFilter = rs.wasNull() ? "" : queueFilter;
                }
                else
                {
                  bFetchQueryWorkStepId = true;
                }
                rs.close();
                pstmt.close();
                if(!bFetchQueryWorkStepId &&
                   (filterOption == 2 ||
                    filterOption == 3))
                {
                  // filterOption 2 matches the caller and 3 excludes the caller. For example, with
                  // userid 7 and option 3 this builds "filterValue != 7".
                  filterValue = "  filterValue" + (filterOption == 3 ? " != " : " = ") +
                      userid;

                  strBuff = new StringBuffer(" SELECT ProcessInstanceId From ");
                  strBuff.append(" WFInstrumentTable " +  WFSUtil.getTableLockHintStr(dbType));
                  strBuff.append(" WHERE ProcessInstanceId = ? ");
                  strBuff.append(" AND WorkItemId = ? ");
                  strBuff.append(" AND RoutingStatus = ? ");
                  strBuff.append(" AND ( ");
                  strBuff.append(filterValue);
                  strBuff.append(" ) ");
                  strBuff.append(WFSUtil.getQueryLockHintStr(dbType));
                  WFSUtil.printOut(engine,strQuery.toString());
                  pstmt = con.prepareStatement(strQuery.toString());
                  WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
                  pstmt.setInt(2,nwrkItmId);
                  WFSUtil.DB_SetString(3,"N" ,pstmt,dbType);
                  parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId), "N" }));
                  rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, strQuery.toString(), pstmt,
                                                parameters,debugFlag,engine);
                  parameters.clear();

                  if (rs!=null & rs.next())
                    bFetchQueryWorkStepId = false;
                  else
                    bFetchQueryWorkStepId = true;

                  rs.close();
                  pstmt.close();
                }

                if(!bFetchQueryWorkStepId)
                {
                  //Code to check if workitem exists in this folder =========START======================================
                  String innerOrderBy = "";
                  String[] result = null;
                  // getQueryFilter returns {filter, order by}, and only the filter is used here.
                  // An empty or null filter skips the folder check and leaves
                  // bFetchQueryWorkStepId false.
                  result = WFSUtil.getQueryFilter(con,queueId,dbType,participant,queueFilter,engine);
                  queryFilter = result[0];
                  innerOrderBy = result[1];

                  if(queryFilter != null && !queryFilter.trim().equals(""))
                  {
                    strBuff = new StringBuffer(" SELECT ProcessInstanceId From ");
                    strBuff.append(" WFInstrumentTable ");
                    strBuff.append(" WHERE ProcessInstanceId = ? ");
                    strBuff.append(" AND WorkItemId = ? ");
                    strBuff.append(" AND ( ");
                    strBuff.append(queryFilter);
                    strBuff.append(" ) ");
                    strBuff.append(WFSUtil.getQueryLockHintStr(dbType));

                    pstmt = con.prepareStatement(strBuff.toString());

                    WFSUtil.DB_SetString(1,spInstId ,pstmt,dbType);
                    pstmt.setInt(2,nwrkItmId);
                    parameters.add(Arrays.asList(new Serializable[] { spInstId,Integer.valueOf(nwrkItmId)}));
                    rs = WFSUtil.jdbcExecuteQuery(spInstId,sessionID,userid, strBuff.toString(), pstmt,
                                                  parameters,debugFlag,engine);
                    parameters.clear();

                    if (rs!=null & rs.next())
                      bFetchQueryWorkStepId = false;
                    else
                      bFetchQueryWorkStepId = true;

                    rs.close();
                    pstmt.close();
                  }
                  //Code to check if workitem exists in this folder =========END======================================
                }
              }
              else
              {
                bFetchQueryWorkStepId = true;
              }
            }
            // The item's process must have an activity of type 11 in a queue the caller belongs to
            // through QUserGroupView. The first matching ActivityId is added as QueryActivityId.
            if(bFetchQueryWorkStepId)
            {
              //Query work step needs to be fetched and querywrokstep activity id needs to be added in the xml
              //Code for trying to get Query Work step Activity Id Starts Here

              if(ArchiveSearch!=null && ArchiveSearch.equalsIgnoreCase("Y"))
                 pstmt = tarConn.prepareStatement("Select ActivityTable.ActivityId "
                        + "from ActivityTable, QueueStreamTable "
                        + ", QUserGroupView where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId "
                        + " AND ActivityTable.ActivityId = QueueStreamTable.ActivityId "
                        + " AND QUserGroupView.QueueId = QueueStreamTable.QueueId "
                        + " AND ActivityTable.ActivityType = 11"
                        + " AND ActivityTable.ProcessDefId = ? "
                        + " AND QUserGroupView.UserId = ? ");
              else
                 pstmt = con.prepareStatement("Select ActivityTable.ActivityId "
                        + "from ActivityTable, QueueStreamTable "
                        + ", QUserGroupView where ActivityTable.ProcessDefId = QueueStreamTable.ProcessDefId "
                        + " AND ActivityTable.ActivityId = QueueStreamTable.ActivityId "
                        + " AND QUserGroupView.QueueId = QueueStreamTable.QueueId "
                        + " AND ActivityTable.ActivityType = 11"
                        + " AND ActivityTable.ProcessDefId = ? "
                        + " AND QUserGroupView.UserId = ? ");

              pstmt.setInt(1,prcoessdefid);
              pstmt.setInt(2,userid);
              pstmt.execute();
              rs = pstmt.getResultSet();

              //Check for correct privilege
              if(rs != null && rs.next())
              {
                tempXml.append("<QueryActivityId>" +rs.getString("ActivityId")+ "</QueryActivityId>");
              }
              else
              {
                // No query work step is reachable for this user, so the call fails with 300/838.
                // The Instrument XML built so far is discarded because mainCode is no longer 0.
                mainCode= 300;
                subCode = 838;
                subject = WFSErrorMsg.getMessage(mainCode);
                descr = WFSErrorMsg.getMessage(subCode);
                errType = "TEMPORARY";
              }

              rs.close();
              pstmt.close();
              //Code for trying to get Query Work step Activity Id Ends Here
            }
          }

          tempXml.append("</Instrument>\n");
        }
        else {
          mainCode = 15;
          subCode = 4;
        }
        // The commit and restore run only when autocommit was turned off above.
        if (!con.getAutoCommit()) {
          con.commit();
          con.setAutoCommit(true);
        }

      } else {
        mainCode= 11;
        subCode =0;
        subject = WFSErrorMsg.getMessage(mainCode);
        descr = WFSErrorMsg.getMessage(subCode);
        errType = "TEMPORARY";
      }

      // The output XML is built only when no error code was set.
      if (mainCode == 0) {
        //Write Output Xml
        outputXML = new StringBuffer(500);
        outputXML.append(gen.createOutputFile("WFGetWorkitemData"));
        outputXML.append("<Exception>\n" +
                             "<MainCode>" + 0 + "</MainCode>\n" +
                         "</Exception>\n");
        outputXML.append(tempXml);
        outputXML.append(gen.closeOutputFile("WFGetWorkitemData"));
      }
    } catch (SQLException e) {
          //Exception occurred during SQl operations
          WFSUtil.printErr(engine,"", e);
          mainCode = 15;
          subCode = 801;
          subject = WFSErrorMsg.getMessage(mainCode);
          errType = "FATAL";
          // Driver error code 0 with SQL state 08S01 gives the JTSSQLError message plus the state.
          // Error code 0 with any other state leaves descr as it was. A non-zero code uses the
          // driver message.
          if(e.getErrorCode()==0 ){
              if(e.getSQLState().equalsIgnoreCase("08S01")){
                JTSSQLError jtsSQLError= new   JTSSQLError(e.getSQLState());
                descr =jtsSQLError.getMessage() +"(SQL State : "+ e.getSQLState() +")";
              }
          }
          else descr = e.getMessage();
    } catch (NumberFormatException e) {
      WFSUtil.printErr(engine,"", e);
      mainCode = 400;
      subCode = 802;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    } catch (NullPointerException e) {
      WFSUtil.printErr(engine,"", e);
      mainCode =400;
      subCode = 803 ;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }catch (WFSException e) {
        // Any WFSException is reported as 18/0, and its own codes and text are not passed on.
        mainCode = 18;
              subCode = 0;
        subject = WFSErrorMsg.getMessage(mainCode);
              errType = "TEMPORARY";
              descr = WFSErrorMsg.getMessage(subCode);
    } catch (JTSException e) {
          mainCode =400;
          // The JTSException's own error code becomes the subCode.
          subCode= e.getErrorCode();
          subject = WFSErrorMsg.getMessage(mainCode);
          errType = "TEMPORARY";

          descr = e.getMessage();
    } catch (Exception e) {
          WFSUtil.printErr(engine,"", e);
      mainCode =400;
      subCode = 804;
      subject = WFSErrorMsg.getMessage(mainCode);
      errType = "TEMPORARY";
      descr = e.toString();
    }catch (Error e) {
        WFSUtil.printErr(engine,"", e);
        mainCode =400;
        subCode = 804;
        subject = WFSErrorMsg.getMessage(mainCode);
        errType = "TEMPORARY";
        descr = e.toString();
    }finally {
      try{
        if(stmt != null) {
          stmt.close();
          stmt = null;
        }
      }catch(Exception ignored){
      }
      try{
        if(pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch(Exception ignored){
      }
      // Any non-zero mainCode ends here. The target cabinet connection is closed quietly first,
      // then the error is thrown. Because the throw sits in finally, it replaces the return and
      // any exception still in flight.
      if(mainCode != 0){
        if(tarConn != null) {
          try {
            tarConn.close();
          } catch(Exception ignored) {
          }
          tarConn = null;
        }
        throw new WFSException(mainCode,subCode,errType,subject,descr);
      }
       
       // On success the target cabinet connection is closed here. If closing fails, a WFSException
       // is thrown with mainCode 0, and the output already built is not returned.
       if(tarConn!=null)
       {
            try
            {
               tarConn.close();
               tarConn = null;
            }
            catch(Exception ex)
            {
                WFSUtil.printOut(engine,"[Exception occurred while trying to close the Connection for Target Cabinet ::: "+ex);
                throw new WFSException(mainCode,subCode,errType,subject,descr);
            }
       }
    }

    //Return Formatted Output XML
    return outputXML.toString() ;
  }

	public String WFGetNextWorkitemforPublish(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		ResultSet rs = null;
		int mainCode = 18;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = new StringBuffer(500);

		int cssession = 0;
		String engine = null;

		String option = parser.getValueOf("Option", "", false);

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			String csName = parser.getValueOf("CSName");
			int queueID = parser.getIntOf("QueueID", 0, false);
			boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
			String filter = " And Q_QueueID = " + queueID;
			int dbType = ServerProperty.getReference().getDBType(engine);
			boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");

			WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
			if (participant != null) {
				stmt = con.createStatement();
				// validating the CS Name
				if ((csName != null) && !csName.trim().equals("")) {
					rs = stmt.executeQuery(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName="
							+ WFSUtil.TO_STRING(csName.trim(), true, dbType));
					if (rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
					}
				}

				try {
					tempXml.append(getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen,
							userDefVarFlag, sessionID, debugFlag));
					mainCode = 0;
				} catch (WFSException e) {
					if (e.getMainErrorCode() != 18) {
						throw e;
					}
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

				outputXML.append(gen.createOutputFile("WFGetNextWorkitemforPublish"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));

				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPublish"));

			}
			if (mainCode == 18) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.writeError("WFGetNextWorkitemforPublish", 18, 0, "TEMPORARY",
						WFSErrorMsg.getMessage(18), ""));
				outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforPublish_Output>"), outputXML.length());
				outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforPublish"));
				mainCode = 0;
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else {
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignored) {
			}
			if (mainCode != 0) {
				String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject,
						descr);
				return errorString;
			}
		}
		return outputXML.toString();
	}

	public String WFGetProcessVariablesExt(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String engine = "";

		try {
			int sessionID = 0;
			String enableMultiLingual = parser.getValueOf("EnableMultiLingual", "N", true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			int userid = 0;
			int activityID = parser.getIntOf("ActivityId", 0, true);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, true);
			String userDefVarFlag = parser.getValueOf("UserDefVarFlag", "Y", true);
			String rightsFlag = parser.getValueOf("RightFlag", "000000", true);

			boolean bReturnAll = userDefVarFlag.equalsIgnoreCase("Y");

			String processName = null;
			String locale = "en-us";
			String uScope = "";
			boolean isAdmin = false;

			if (procDefId == 0) {
				processName = parser.getValueOf("ProcessName", "", false);
			}

			char omniServiceFlag = parser.getCharOf("OmniService", 'N', true);

			String searchScope = parser.getValueOf("SearchScope", "", true);
			parser.getValueOf("ForAliasCreation", "", true);

			Document doc = WFXMLUtil.createDocumentWithRoot("Attributes");
			StringBuffer tempXml = new StringBuffer();
			WFParticipant participant = null;

			if (omniServiceFlag == 'Y') {
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER",
						Locale.getDefault().toString());
			} else {
				sessionID = parser.getIntOf("SessionId", 0, false);
				participant = WFSUtil.WFCheckSession(con, sessionID);
			}

			if (participant != null) {
				if ((participant.gettype() == 'U') || (participant.gettype() == 'P') || (omniServiceFlag == 'Y')) {
					userid = participant.getid();
					uScope = participant.getscope();

					if (!uScope.equalsIgnoreCase("ADMIN")) {
						locale = participant.getlocale();
					}

					if (rightsFlag.startsWith("0101")) {
						isAdmin = true;
					} else if (uScope.equalsIgnoreCase("ADMIN")) {
						isAdmin = true;
					}
				} else {
					mainCode = 11;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			} else {
				if (omniServiceFlag != 'Y') {
					mainCode = 11;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}

			if (mainCode == 0) {
				WFVariabledef attribs = null;
				LinkedHashMap cacheMap = new LinkedHashMap();
				WFFieldInfo fieldInfo = null;

				// if ProcDefID is not provided in incoming XML then search the procDefId
				if (procDefId == 0) {
					pstmt = con.prepareStatement("Select Max(ProcessDefId) from ProcessDefTable where ProcessName = ?");
					pstmt.setString(1, processName.trim());
					rs = pstmt.executeQuery();
					if (rs != null && rs.next()) {
						procDefId = rs.getInt(1);
					}
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				// if procDefID found correctly
				if (procDefId != 0) {
					if (!searchScope.equals("")) {
						StringTokenizer st = new StringTokenizer(searchScope, ",");

						searchScope = "";
						searchScope = searchScope + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
						while (st.countTokens() > 0) {
							searchScope = searchScope + ", " + WFSUtil.TO_STRING(st.nextToken().trim(), true, dbType);
						}

						if (searchScope.equals("N'E'") || searchScope.equals("'E'")) {
							attribs = (WFVariabledef) CachedObjectCollection.getReference()
									.getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFVariableCache",
											"0")
									.getData();

							cacheMap = attribs.getAttribMap();

							Iterator itr = cacheMap.entrySet().iterator();

							while (itr.hasNext()) {
								Map.Entry<String, WFFieldInfo> entries = (Map.Entry<String, WFFieldInfo>) itr.next();
								fieldInfo = entries.getValue();

								if (fieldInfo.getExtObjId() == 1)
									fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), null, 100, engine);
							}
							tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
						} else {
							int searchActivityID = WFSUtil.getSearchActivityForUser(con, procDefId, userid, dbType,
									isAdmin);

							attribs = (WFVariabledef) CachedObjectCollection.getReference()
									.getCacheObject(con, engine, procDefId,
											"com.garlevel.omni.jts.cache.WFVariableCache", "0")
									.getData();

							cacheMap = attribs.getAttribMap();

							StringBuffer queryBuff = new StringBuffer(250);

							if (locale != null && !locale.equalsIgnoreCase("en-us")
									&& enableMultiLingual.equalsIgnoreCase("Y")) {
								queryBuff.append("Select A.*, EntityName from (");

								queryBuff.append(
										"Select FieldName as AttributeName , VariableScope , Scope  , VariableType as Type , 1024 as Length, VariableId, OrderId from WFSearchVariableTable ");

								queryBuff.append(" LEFT OUTER JOIN VarMappingTable ON  ");
								queryBuff.append(
										WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
								queryBuff.append(" = ");
								queryBuff.append(
										WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
								queryBuff.append(
										" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");

								queryBuff.append(
										" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
								queryBuff.append(searchScope);
								queryBuff.append(
										"))A LEFT OUTER JOIN WFMultiLingualTable B  on A.VariableId = B.EntityId and EntityType = 4 and locale = ? and B.ProcessDefId = ?");
								queryBuff.append(" order by Scope asc, OrderId asc ");

								pstmt = con.prepareStatement(queryBuff.toString());
								pstmt.setInt(1, procDefId);
								pstmt.setInt(2, searchActivityID);
								WFSUtil.DB_SetString(3, locale, pstmt, dbType);
								pstmt.setInt(4, procDefId);
							} else {
								queryBuff.append(
										"Select FieldName as AttributeName , VariableScope , Scope  , VariableType as Type , 1024 as Length from WFSearchVariableTable ");

								queryBuff.append(WFSUtil.getTableLockHintStr(dbType));

								queryBuff.append(" LEFT OUTER JOIN VarMappingTable "
										+ WFSUtil.getTableLockHintStr(dbType) + "  ON  ");
								queryBuff.append(
										WFSUtil.TO_STRING("WFSearchVariableTable.FieldName", false, dbType));
								queryBuff.append(" = ");
								queryBuff.append(
										WFSUtil.TO_STRING("VarMappingTable.UserDefinedName", false, dbType));
								queryBuff.append(
										" and VarMappingTable.ProcessDefID = WFSearchVariableTable.ProcessDefID");

								queryBuff.append(
										" where WFSearchVariableTable.ProcessDefID = ? and WFSearchVariableTable.activityID = ? and Scope in (");
								queryBuff.append(searchScope);
								queryBuff.append(") order by Scope asc, OrderId asc ");

								pstmt = con.prepareStatement(queryBuff.toString());
								pstmt.setInt(1, procDefId);
								pstmt.setInt(2, searchActivityID);
							}
							pstmt.execute();
							rs = pstmt.getResultSet();

							String key;
							String scope;
							char ch = '\0';

							while (rs != null && rs.next()) {
								key = rs.getString(1);
								scope = rs.getString(3);

								if (rs.wasNull()) {
									ch = '\0';
								} else {
									ch = scope.toUpperCase().charAt(0);
								}
								switch (ch) {
									case 'C':
										scope = "4";

										break;

									case 'F':
										scope = "5";

										break;
								}

								fieldInfo = (WFFieldInfo) cacheMap.get(key.toUpperCase());

								if (fieldInfo == null) {
									if (scope.equals("5")) // ForcedFilter
									{
										tempXml.append(gen.writeValueOf("ForcedFilter", key));
									}
								} else {
									if (fieldInfo.getRightsInfo().charAt(0) != '3') {
										if (bReturnAll
												|| (!bReturnAll && !fieldInfo.isComplex() && !fieldInfo.isArray())) {
											String entityName = "";
											// fetch entity name from database

											if (locale != null && !locale.equalsIgnoreCase("en-us")
													&& enableMultiLingual.equalsIgnoreCase("Y")) {
												entityName = rs.getString("EntityName");
												if (rs.wasNull()) {
													entityName = "";
												}
											}

											fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), scope,
													entityName, engine);
										}
									}
								}
							}

							rs.close();
							rs = null;

							pstmt.close();
							pstmt = null;

							tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
						}
					} else {
						attribs = (WFVariabledef) CachedObjectCollection.getReference()
								.getCacheObject(con, engine, procDefId, "com.garlevel.omni.jts.cache.WFVariableCache",
										"" + activityID)
								.getData();

						cacheMap = attribs.getAttribMap();

						Iterator itr = cacheMap.entrySet().iterator();

						while (itr.hasNext()) {
							Map.Entry<String, WFFieldInfo> entries = (Map.Entry<String, WFFieldInfo>) itr.next();
							fieldInfo = entries.getValue();

							if (fieldInfo.getRightsInfo().charAt(0) != '3') {
								fieldInfo.serializeFieldInfo(doc, doc.getDocumentElement(), engine);
							}
						}
						tempXml.append(WFXMLUtil.removeXMLHeader(doc, engine));
					}
				} else {
					mainCode = 400;
					subCode = 802;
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
				outputXML.append(gen.createOutputFile("WFGetProcessVariablesExt"));
				outputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetProcessVariablesExt"));
			}
		} catch (NullPointerException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (java.lang.Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/*
	 * Walks a dotted attribute path through the field cache and returns
	 * {last name, extObjId, wfType, mapped table, mapped column}.
	 */
	private String[] getAttributeInfo(LinkedHashMap<String, WFFieldInfo> cacheMap, String attribName){
		// Each dotted segment is upper-cased and looked up in the current level's child map; a
		// segment missing from that map throws NullPointerException.
		StringTokenizer strTokenizer = new StringTokenizer(attribName, ".");
		String toReturn = attribName;
		String tableName = null;	
		String columnName = null;
		int extObjId = 0;
		int wfType = 10;
		LinkedHashMap<String, WFFieldInfo> tempMap = cacheMap;
		while(strTokenizer.hasMoreTokens()){
			toReturn = strTokenizer.nextToken().toUpperCase();
			extObjId = tempMap.get(toReturn).getExtObjId();
			wfType = tempMap.get(toReturn).getWfType();
			// For external objects the table name is kept from the last level that maps one, while
			// the column is overwritten at every external level.
			if(extObjId > 0){	//if it is external object
				if(tempMap.get(toReturn).getMappedTable() != null)
					tableName = tempMap.get(toReturn).getMappedTable();
				columnName = tempMap.get(toReturn).getMappedColumn();
			}
			tempMap = tempMap.get(toReturn).getChildInfoMap();
		}
		// An empty path returns the input itself with extObjId 0, wfType 10 and null table and
		// column.
		return new String[]{toReturn,""+extObjId,""+wfType,tableName,columnName};
	}
	
	/**
	 * Maps an upper-cased name to {id, type}; keys must stay upper case because callers look them
	 * up in that form.
	 */
	private HashMap populateAliasMap(){
		HashMap aliasMap = new HashMap();
		
		aliasMap.put("VAR_INT1",new Object[]{101,3});
		aliasMap.put("VAR_INT2",new Object[]{102,3});
		aliasMap.put("VAR_INT3",new Object[]{103,3});
		aliasMap.put("VAR_INT4",new Object[]{104,3});
		aliasMap.put("VAR_INT5",new Object[]{105,3});
		aliasMap.put("VAR_INT6",new Object[]{106,3});
		aliasMap.put("VAR_INT7",new Object[]{107,3});
		aliasMap.put("VAR_INT8",new Object[]{108,3});
		aliasMap.put("VAR_FLOAT1",new Object[]{109,6});
		aliasMap.put("VAR_FLOAT2",new Object[]{110,6});
		aliasMap.put("VAR_DATE1",new Object[]{111,8});
		aliasMap.put("VAR_DATE2",new Object[]{112,8});
		aliasMap.put("VAR_DATE3",new Object[]{113,8});
		aliasMap.put("VAR_DATE4",new Object[]{114,8});
		aliasMap.put("VAR_LONG1",new Object[]{115,4});
		aliasMap.put("VAR_LONG2",new Object[]{116,4});
		aliasMap.put("VAR_LONG3",new Object[]{117,4});
		aliasMap.put("VAR_LONG4",new Object[]{118,4});
		aliasMap.put("VAR_STR1",new Object[]{119,10});
		aliasMap.put("VAR_STR2",new Object[]{120,10});
		aliasMap.put("VAR_STR3",new Object[]{121,10});
		aliasMap.put("VAR_STR4",new Object[]{122,10});
		aliasMap.put("VAR_STR5",new Object[]{123,10});
		aliasMap.put("VAR_STR6",new Object[]{124,10});
		aliasMap.put("VAR_STR7",new Object[]{125,10});
		aliasMap.put("VAR_STR8",new Object[]{126,10});
		aliasMap.put("VAR_DATE5",new Object[]{10006,8});
		aliasMap.put("VAR_DATE6",new Object[]{10007,8});
		aliasMap.put("VAR_LONG5",new Object[]{10008,4});
		aliasMap.put("VAR_LONG6",new Object[]{10009,4});
		aliasMap.put("VAR_STR9",new Object[]{10010,10});
		aliasMap.put("VAR_STR10",new Object[]{10011,10});
		aliasMap.put("VAR_STR11",new Object[]{10012,10});
		aliasMap.put("VAR_STR12",new Object[]{10013,10});
		aliasMap.put("VAR_STR13",new Object[]{10014,10});
		aliasMap.put("VAR_STR14",new Object[]{10015,10});
		aliasMap.put("VAR_STR15",new Object[]{10016,10});
		aliasMap.put("VAR_STR16",new Object[]{10017,10});
		aliasMap.put("VAR_STR17",new Object[]{10018,10});
		aliasMap.put("VAR_STR18",new Object[]{10019,10});
		aliasMap.put("VAR_STR19",new Object[]{10020,10});
		aliasMap.put("VAR_STR20",new Object[]{10021,10});
		
		aliasMap.put("PriorityLevel".toUpperCase(),new Object[]{1,3});
		aliasMap.put("processinstanceid".toUpperCase(),new Object[]{2,10});
		aliasMap.put("ActivityName".toUpperCase(),new Object[]{3,10});
		aliasMap.put("lockedByname".toUpperCase(),new Object[]{4,10});
		aliasMap.put("introducedby".toUpperCase(),new Object[]{5,10});
		aliasMap.put("InstrumentStatus".toUpperCase(),new Object[]{6,10});
		aliasMap.put("CheckListCompleteFlag".toUpperCase(),new Object[]{7,10});
		aliasMap.put("lockstatus".toUpperCase(),new Object[]{8,10});
		aliasMap.put("statename".toUpperCase(),new Object[]{9,10});
		aliasMap.put("entrydatetime".toUpperCase(),new Object[]{10,8});
		aliasMap.put("ValidTill".toUpperCase(),new Object[]{11,8});
		aliasMap.put("LockedTime".toUpperCase(),new Object[]{12,8});
		aliasMap.put("introductiondatetime".toUpperCase(),new Object[]{13,8});
		aliasMap.put("queuename".toUpperCase(),new Object[]{14,10});
		aliasMap.put("processname".toUpperCase(),new Object[]{15,10});
		aliasMap.put("assigneduser".toUpperCase(),new Object[]{16,10});
		aliasMap.put("Status".toUpperCase(),new Object[]{17,10});
		aliasMap.put("createddatetime".toUpperCase(),new Object[]{18,8});
		aliasMap.put("expectedWorkitemDelay".toUpperCase(),new Object[]{19,8});
		aliasMap.put("CreatedByName".toUpperCase(),new Object[]{21,10});
		aliasMap.put("WorkItemState".toUpperCase(),new Object[]{22,10});

		return aliasMap;
	}
	
	public  String WFGetNextWorkitemforSharepoint(Connection con, XMLParser parser, XMLGenerator gen)
	  throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
	    Statement stmt = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    // Starts at 18 (no workitem) so that only a successful fetch, or the swallowed 18 below,
	    // leads to normal output.
	    int mainCode = 18;
	    int subCode = 0;
	    String subject = null;
	    String descr = null;
	    String errType = "TEMPORARY";
	    StringBuffer tempXml = new StringBuffer(500);
	    // Stays 0 when CSName is blank or no 'C' registration matches it.
	    int cssession = 0;
	    int sessionID = 0;
	    String csName = null;
	    String engine = null;
	    String option = parser.getValueOf("Option", "", false);
	    try
	    {
	      sessionID = parser.getIntOf("SessionId", 0, false);
	      engine = parser.getValueOf("EngineName");
	      csName = parser.getValueOf("CSName");
	      boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
	      int dbType = ServerProperty.getReference().getDBType(engine);
	      int q_QueueId = parser.getIntOf("QueueId", 0, true);
	      WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
	      boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
	      if ((participant != null) && (participant.gettype() == 'U'))
	      {
	        participant.getid();
	        
	        participant.getname();
	        
	        stmt = con.createStatement();
	        
	        if(csName != null && !csName.trim().equals(""))
	        {
	        	pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
	        	WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
	            
	            pstmt.execute();
	            rs = pstmt.getResultSet();
	            if(rs != null && rs.next())
	            	cssession = rs.getInt(1);
	            
	            if(rs != null)
	            	rs.close();
	            
	            if(pstmt != null){
	                pstmt.close();
	                pstmt  = null;
	            }
	        }
			
	        // q_QueueId is an int, so only a number is concatenated into the filter; it is 0 when
	        // QueueId is absent.
	        String filter = " And Q_QueueId = "+q_QueueId+"";
	        try
	        {
	        	tempXml.append(
	           getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen, userDefVarFlag, sessionID, debugFlag));
	        	
	        	mainCode = 0;
	        }
	        catch (WFSException exception)
	        {
	          // Only error 18 (no workitem) is absorbed here, leaving mainCode at 18 so the empty
	          // response below is built. Any other WFSException goes to the outer catch, which
	          // also sets mainCode 18, but that path ends in the general error from finally
	          // because outputXML is never built.
	          if (exception.getMainErrorCode() != 18) {
	            throw exception;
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
	      if (mainCode == 0)
	      {
	        outputXML = new StringBuffer(500);
	        outputXML.append(gen.createOutputFile("WFGetNextWorkitemforSharepoint"));
	        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
	        outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
	        outputXML.append(tempXml);
	        outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforSharepoint"));
	      }
	      if (mainCode == 18)
	      {
	        outputXML = new StringBuffer(500);
	        outputXML.append(gen.writeError("WFGetNextWorkitemforSharepoint", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	        // writeError returns an already closed output element; everything from the closing tag
	        // on is cut so CSSession can be added inside it before closing it again.
	        outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforSharepoint_Output>"), outputXML.length());
	        outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
	        outputXML
	          .append(gen.closeOutputFile("WFGetNextWorkitemforSharepoint"));
	        // Reset to 0 so finally does not replace this no-workitem response with a general
	        // error.
	        mainCode = 0;
	      }
	    }
	    catch (SQLException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 15;
	      subCode = 801;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "FATAL";
	      // With error code 0 and a SQL state other than 08S01, descr stays null.
	      if (e.getErrorCode() == 0)
	      {
	        if (e.getSQLState().equalsIgnoreCase("08S01")) {
	          descr = new JTSSQLError(e.getSQLState()).getMessage() + 
	            "(SQL State : " + e.getSQLState() + ")";
	        }
	      }
	      else
	      {
	        descr = e.getMessage();
	      }
	    }
	    catch (NumberFormatException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 802;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (NullPointerException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 803;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (WFSException e)
	    {
	      mainCode = 18;
	      subCode = 0;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = WFSErrorMsg.getMessage(subCode);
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
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 804;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (Error e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 804;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    finally
	    {
	      // Close failures are ignored so they cannot hide the response or error being returned.
	      try
	      {
	        if (stmt != null)
	        {
	          stmt.close();
	          stmt = null;
	        }
	        if (pstmt != null)
	        {
	        	pstmt.close();
	        	pstmt = null;
	        }
	      }
	      catch (Exception ignored) {}
	      // Returning from finally replaces the normal return for every non-zero mainCode,
	      // including invalid sessions (11) and all caught exceptions.
	      if (mainCode != 0)
	      {
	        String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
	        
	        return errorString;
	      }
	    }
	    // outputXML is built only when mainCode was 0 or 18, and both reach this line with
	    // mainCode 0.
	    return outputXML.toString();
	  }

	/**
	 * Treats the string's bytes in the given encoding as zip data and returns only the first
	 * entry's contents, decoded with the same encoding.
	 */
	public static String decompressData(String strInputXml, String encoding) throws IOException
	{
		ByteArrayInputStream binn = new ByteArrayInputStream(strInputXml.getBytes(encoding));
		ZipInputStream zipip = new ZipInputStream(binn);
		ZipEntry zipEntry = zipip.getNextEntry();
		if (zipEntry != null)
		{
			int sizeRead = -1;
			byte[] buff = new byte[1024];
			StringBuffer strBuff = new StringBuffer(100);
			while ((sizeRead = zipip.read(buff, 0, buff.length)) != -1)
			{
				strBuff.append(new String(buff, 0, sizeRead, encoding));
				// A fresh buffer per chunk is not required, since new String copies the bytes it
				// reads.
				buff = new byte[1024];
			}
			return strBuff.toString();

		} else
		{
			// Input with no zip entry is returned unchanged.
			return strInputXml;
		}
	}
}
