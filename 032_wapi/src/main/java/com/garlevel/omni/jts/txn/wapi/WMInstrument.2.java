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
 * Transaction handlers that build an XML reply string or throw WFSException; each method turns
 * every failure into a main and sub code.
 */
public class WMInstrument extends NGOServerInterface{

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

}
