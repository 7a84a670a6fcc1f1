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

public class WMInstrument extends NGOServerInterface {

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
}
