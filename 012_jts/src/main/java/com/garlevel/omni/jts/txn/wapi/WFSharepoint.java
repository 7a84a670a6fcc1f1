/*
 * Answers SharePoint configuration and mapping requests over a JDBC connection. execute reads the
 * Option value from the request XML and hands the same connection, parser and generator to one
 * handler. Each handler validates the session, runs its SQL against tables such as
 * WFSharePointInfo, WFDMSLibrary and WFProcessSharePointAssoc, and builds a response with the
 * generator; three handlers also accept OmniService=Y and run as a system participant without a
 * session check. Every handler keeps mainCode, subCode, subject and descr in locals, maps each
 * caught exception to a code pair, closes its JDBC objects in finally, and throws WFSException
 * from that finally whenever mainCode is nonzero. The two writing handlers switch off auto-commit
 * and, if it is still off when finally runs, roll back and restore it.
 */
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
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.wfdms.WFDMSImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Holds no fields, so one instance can serve any number of calls; all per-request state lives in
 * the locals of each handler.
 */
public class WFSharepoint extends NGOServerInterface   {
	public WFSharepoint() {
		super();
	}

	/**
	 * Dispatches on an exact, case-sensitive match of Option; every branch returns the handler's
	 * XML unchanged, and any handler failure propagates as WFSException rather than being turned
	 * into error XML here.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;
		if (option.equals("WFGetDocLibraryInfo")) {
			outputXml = WFGetDocLibraryInfo(con, parser, gen);
		} else if (option.equals("WFSetDocLibraryInfo")) {
			outputXml = WFSetDocLibraryInfo(con, parser, gen);
		} else if (option.equals("WFGetSharePointInfo")) {
			outputXml = WFGetSharePointInfo(con, parser, gen);
		} else if (option.equals("WFSetSharePointInfo")) {
			outputXml = WFSetSharePointInfo(con, parser, gen);
		} else if (option.equals("WFGetUnderlyingdDMS")) {
			outputXml = WFGetUnderlyingdDMS(con, parser, gen);
		} else if (option.equals("WFGetLibraryAssociation")) {
			outputXml = WFGetLibraryAssociation(con, parser, gen);
		} else if (option.equals("WFGetSharePointDataMapping")) {
			outputXml = WFGetSharePointDataMapping(con, parser, gen);
		} else {
			// An unrecognised Option, including an empty one, does not throw; it returns an error
			// document built by writeError with code 105 under the name WFDms.
			outputXml = gen.writeError("WFDms", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105),
					null);
		}
		return (outputXml);
	}

	/**
	 * Returns the SharePoint service settings as a SharePointInfo element, read from the first row
	 * of WFSharePointInfo; when the table has no rows the element is returned empty with MainCode
	 * 0.
	 */
	public String WFGetSharePointInfo(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer sharePointInfoXml = null;
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			// A null participant means the session id did not validate; that path sets mainCode 11
			// below instead of querying.
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {
				stmt = con.createStatement();
				rs = stmt.executeQuery("Select ServiceUrl, ProxyEnabled, ProxyIp, ProxyPort, ProxyUser, SPWebUrl From WFSharePointInfo");
				sharePointInfoXml = new StringBuffer(500);
				// Only the first row is read, so the table is treated as holding a single
				// configuration record.
				if(rs.next()) {
					sharePointInfoXml.append(gen.writeValueOf("ServiceUrl", rs.getString(1)));
					sharePointInfoXml.append(gen.writeValueOf("ProxyEnabled", rs.getString(2)));
					// The ProxyIp column is published under the ProxyHost tag, the same tag name
					// WFSetSharePointInfo reads back when saving.
					sharePointInfoXml.append(gen.writeValueOf("ProxyHost", rs.getString(3)));
					sharePointInfoXml.append(gen.writeValueOf("ProxyPort", rs.getString(4)));
					sharePointInfoXml.append(gen.writeValueOf("ProxyUser", rs.getString(5)));
					sharePointInfoXml.append(gen.writeValueOf("SPWebUrl", rs.getString(6)));
				}
				
				// Closing here and nulling the references keeps the finally block from closing the
				// same objects a second time.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} else {
				// mainCode 11 with subCode 0 is the invalid-session result shared by every handler
				// in this class; it is thrown from finally.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				// The body is wrapped between createOutputFile and closeOutputFile for the option
				// name, with a MainCode 0 exception block first, the layout every handler uses on
				// success.
				outputXML.append(gen.createOutputFile("WFGetSharePointInfo"));
				
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<SharePointInfo>");
				outputXML.append(sharePointInfoXml);
				outputXML.append("</SharePointInfo>");

				outputXML.append(gen.closeOutputFile("WFGetSharePointInfo"));
			}
		} catch (SQLException e) {
			// Database failures become mainCode 15, subCode 801 and type FATAL; when the driver's
			// vendor code is 0, descr is filled only for SQLState 08S01 through JTSSQLError, and
			// any nonzero vendor code uses the driver's message.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if( e.getErrorCode() == 0 )
			{
				if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
				{
					descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "+ e.getSQLState() + ")";
				}
			}
			else
			{
				descr = e.getMessage();
			}
		} catch (NumberFormatException e) {
			// The specific runtime exceptions must be caught before Exception, because Java
			// rejects a catch for a subclass after its superclass; each maps to mainCode 400 with
			// its own subCode (802 number format, 803 null pointer, 804 anything else).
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
			// A JTSException keeps its own error code as the subCode, so callers see the code
			// raised by the parser or session check.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch(Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch(Error e) {
			// Errors are caught too and reported the same way as general exceptions, with subCode
			// 804.
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Each close sits in its own try so a failure closing the result set still lets the
			// statement close and the error be thrown.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ignored) {
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignored) {
			}
			// Throwing from finally replaces normal completion, so the return below runs only when
			// mainCode is 0, which is also the only case where outputXML was built.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Saves the SharePoint service and proxy settings, updating the existing WFSharePointInfo
	 * record when one exists and inserting one otherwise, and returns a bare success document.
	 */
	public String WFSetSharePointInfo(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer tempXml = null;
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int dbType;
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType( engine );
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			
			// ServiceUrl and SPWebUrl are read with the flag false, the proxy fields with true and
			// their own defaults: ProxyEnabled falls back to N, ProxyHost and ProxyUser to empty
			// text, ProxyPort to 0.
			String serviceUrl = parser.getValueOf("ServiceUrl", "", false);			
			String proxyEnabled = parser.getValueOf("ProxyEnabled", "N", true);
			String proxyIp = parser.getValueOf("ProxyHost", "", true);
			int proxyPort = parser.getIntOf("ProxyPort", 0, true);
			String spWebUrl = parser.getValueOf("SPWebUrl", "", false);
			String proxyUser = parser.getValueOf("ProxyUser", "", true);
			String proxyPassword = parser.getValueOf("ProxyPassword", "", true);
			// A non-empty proxy password is passed through Utility.encode before it is stored; an
			// empty password is stored as the empty string.
			if(proxyPassword != null && !proxyPassword.equals(""))
				proxyPassword = Utility.encode(proxyPassword);
			boolean updateFlag = false;

			if (participant != null) {
				// Check if a record already exists
				pstmt = con.prepareStatement("Select 1 FROM WFSharePointInfo" );
				rs = pstmt.executeQuery();
				if (rs.next())
					updateFlag = true;

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (con.getAutoCommit() == true )
					con.setAutoCommit(false);

				if (updateFlag)
					pstmt = con.prepareStatement("Update WFSharePointInfo Set ServiceUrl = ?, ProxyEnabled = ?, ProxyIp = ?, ProxyPort = ?, ProxyUser = ?, ProxyPassword = ?, SPWebUrl =?");
				else
					pstmt = con.prepareStatement("Insert into WFSharePointInfo" + "(ServiceUrl, ProxyEnabled, ProxyIp, ProxyPort, ProxyUser, ProxyPassword, SPWebUrl)" + " values (?, ?, ?, ?, ?, ?, ?)");
				if (con.getAutoCommit() == false) {
					con.commit();
					con.setAutoCommit(true);
				}

				// Both the update and the insert list their columns in the same order, so one set
				// of bindings serves either statement; changing the column order in one statement
				// requires changing it in the other and here.
				WFSUtil.DB_SetString(1, serviceUrl, pstmt, dbType);
				WFSUtil.DB_SetString(2, proxyEnabled, pstmt, dbType);
				WFSUtil.DB_SetString(3, proxyIp, pstmt, dbType);
				// The port is bound as an integer because it was parsed with getIntOf; the other
				// values go through DB_SetString with the engine's database type.
				pstmt.setInt(4, proxyPort);
				WFSUtil.DB_SetString(5, proxyUser, pstmt, dbType);
				WFSUtil.DB_SetString(6, proxyPassword, pstmt, dbType);
				WFSUtil.DB_SetString(7, spWebUrl, pstmt, dbType);

				pstmt.executeUpdate();
				
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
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
				outputXML.append(gen.createOutputFile("WFSetSharePointInfo"));
				
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				

				outputXML.append(gen.closeOutputFile("WFSetSharePointInfo"));
			}
		} catch (SQLException e) {
			// SQL failures during the probe or the write are reported as FATAL with mainCode 15,
			// following the same vendor-code and SQLState rules as the read handlers.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";	
			if( e.getErrorCode() == 0 )
			{
				if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
				{
					descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "+ e.getSQLState() + ")";
				}
			}
			else
			{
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
		} catch(Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch(Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				// If an exception left auto-commit off, the pending work is rolled back and
				// auto-commit switched back on before the connection goes back to the caller;
				// failures here are ignored so the original error is still thrown.
				if (con.getAutoCommit() == false) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception ignored) {				
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ignored) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ignored) {
			}
			// Any nonzero mainCode, from an invalid session or a caught exception, leaves this
			// method as a WFSException.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Lists document libraries from WFDMSLibrary, either all of them, one by LibraryId, or the one
	 * associated with a ProcessDefId, and can append the SharePoint service settings when
	 * SharePointInfoAlso is Y.
	 */
	public String WFGetDocLibraryInfo(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer librariesXml = null;
		StringBuffer sharePointInfoXml = null;
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, true);
			engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = null;
			
			int processDefId = parser.getIntOf("ProcessDefId", 0, true);
			int libraryId = parser.getIntOf("LibraryId", 0, true);
			// SharePointInfoAlso is compared ignoring case, so y and Y both request the extra
			// SharePointInfo element.
			String sharePointInfoAlso = parser.getValueOf("SharePointInfoAlso", "", true);	
			
			// OmniService calls run as the system participant without a session check
			char omniServiceFlag = parser.getCharOf( "OmniService", 'N', true );
			boolean updateFlag = false;
		if( omniServiceFlag == 'Y')
		{
			participant=new WFParticipant(0,"System", 'P',"SERVER",Locale.getDefault().toString()); 
		} else{
		participant = WFSUtil.WFCheckSession(con, sessionID);
		}
			
	if (participant != null) {
			String filterStr = null;
			// LibraryId wins over ProcessDefId: with LibraryId 4 and ProcessDefId 9 the filter is
			// " AND LibraryId = 4" and the association table is never read; with both 0 every
			// library is listed.
			if(processDefId == 0 && libraryId == 0)
			{
				filterStr = "";
			}
			else if(libraryId != 0)
			{
	 		// Only integers are concatenated into the filter, both from getIntOf or getInt, so the
	 		// text holds no request strings.
	 		filterStr = " AND LibraryId = " + libraryId;
			}
			else if(processDefId != 0)
			{
				// Only the first association row for the process is used; if none exists libraryId
				// stays 0 and the filter becomes " AND LibraryId = 0".
				pstmt = con.prepareStatement("Select LibraryId FROM WFProcessSharePointAssoc Where ProcessDefId = ?");
				pstmt.setInt(1, processDefId);
				rs = pstmt.executeQuery();
				if (rs.next())
					libraryId = rs.getInt(1);		
				filterStr = " AND LibraryId = " + libraryId;
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}
			
			// The constant condition lets filterStr be either empty or a clause starting with AND
			// without changing the rest of the query.
			pstmt = con.prepareStatement("Select LibraryId, URL, DocumentLibrary, DomainName from WFDMSLibrary Where 1 = 1 " + filterStr);
			rs = pstmt.executeQuery();
			librariesXml = new StringBuffer(500);
			// Each library row becomes one DocumentLibrary element; the DocumentLibrary column is
			// written under the tag DocumentLibraryName.
			while(rs.next()) {
				librariesXml.append("<DocumentLibrary>");
				librariesXml.append(gen.writeValueOf("LibraryId", rs.getString(1)));
				librariesXml.append(gen.writeValueOf("URL", rs.getString(2)));
				librariesXml.append(gen.writeValueOf("DocumentLibraryName", rs.getString(3)));
				librariesXml.append(gen.writeValueOf("DomainName", rs.getString(4)));
				librariesXml.append("</DocumentLibrary>");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			
			// The buffer is created even when the extra element is not requested, so appending it
			// later adds nothing instead of failing on null.
			sharePointInfoXml = new StringBuffer(500);
			if(sharePointInfoAlso.equalsIgnoreCase("Y"))
			{
				pstmt = con.prepareStatement("Select ServiceUrl, ProxyEnabled, ProxyIp, ProxyPort, ProxyUser, ProxyPassword " + "from WFSharePointInfo");
				rs = pstmt.executeQuery();

				if(rs.next()) {
					sharePointInfoXml.append("<SharePointInfo>");
					sharePointInfoXml.append(gen.writeValueOf("ServiceUrl", rs.getString(1)));					
					sharePointInfoXml.append(gen.writeValueOf("ProxyEnabled", rs.getString(2)));
					sharePointInfoXml.append(gen.writeValueOf("ProxyHost", rs.getString(3)));
					// The port is read with getInt, so a NULL port column is written as 0 rather
					// than as an empty value.
					sharePointInfoXml.append(gen.writeValueOf("ProxyPort", String.valueOf(rs.getInt(4))));
					sharePointInfoXml.append(gen.writeValueOf("ProxyUser", rs.getString(5)));
					sharePointInfoXml.append("</SharePointInfo>");
				} 
			}
			
			// When SharePointInfoAlso is not Y both references are already null here and this
			// block does nothing.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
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
			outputXML.append(gen.createOutputFile("WFGetDocLibraryInfo"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");			
			outputXML.append("<DocumentLibraries>");
			outputXML.append(librariesXml);
			outputXML.append("</DocumentLibraries>");
			outputXML.append(sharePointInfoXml);
			outputXML.append(gen.closeOutputFile("WFGetDocLibraryInfo"));
		}
	} catch (SQLException e) {
		// A SQL failure in any of the up to three queries above is reported as mainCode 15 and
		// subCode 801 with type FATAL.
		WFSUtil.printErr(engine, "", e);
		mainCode = 15;
		subCode = 801;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "FATAL";		
		if( e.getErrorCode() == 0 )
		{
			if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
			{
						descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "	+ e.getSQLState() + ")";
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
			} catch(Exception e) {
				WFSUtil.printErr(engine, "", e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			} catch(Error e) {
				WFSUtil.printErr(engine, "", e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
			} finally {
				// Only the last result set and statement can still be open here, since each
				// earlier pair was closed and nulled before the next query.
				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
				} catch (Exception ignored) {				
				}
				try {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				} catch (Exception ignored) {				
				}
				// This throw replaces the return below for every failure, so outputXML is only
				// dereferenced on success.
				if (mainCode != 0) {
					throw new WFSException(mainCode, subCode, errType, subject, descr);
				}
		}
		return outputXML.toString();
	}
	/**
	* Sets the details of a SharePoint document library after checking that it exists.
	**/
	public String WFSetDocLibraryInfo(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException, WFSException {
	// The existence check goes through a WFDMSImpl loaded by class name and reads the SharePoint
	// service URL from the table that WFSetSharePointInfo maintains, so that record must exist
	// before any library can be saved.
	StringBuffer outputXML = null;
	XMLParser responseParser = null;
	int mainCode = 0;
	int subCode = 0;
	String subject = null;
	String descr = null;
	String errType = "TEMPORARY";
	StringBuffer tempXml = null;
	String userName = null;
	String folderIndex = null;
	int userId = 0;
	PreparedStatement pstmt = null;
	Statement stmt = null;
	ResultSet rs = null;
	int libraryId = 0;
	boolean dataFlag = true;
	String documentLibraryName = "";
	String url = "";
	String domainName = "";
	String updateQuery = null;
	int dbType;
	String dmsResponse=null;
	WFDMSImpl wfDms=null;
	boolean isDocLibexist = false;
	String engine = "";
	try {
	// The session is checked before any OperationType-specific work, but the request values are
	// all read first, so a missing mandatory value fails before the session result is examined.
	int sessionID = parser.getIntOf("SessionId", 0, false);
	engine = parser.getValueOf("EngineName");
	dbType = ServerProperty.getReference().getDBType(engine);
	WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
	url = parser.getValueOf("URL", "", false);
	String operationType = parser.getValueOf("OperationType", "", false);
	String dmsUserName = parser.getValueOf("DMSUserName", "", false);
	String dmsPassword = parser.getValueOf("DMSPassword", "", false);
	domainName = parser.getValueOf("DomainName", "", false);
	if (participant != null) {
	/*
	* OperationType: U updates an existing record (LibraryId mandatory), I inserts a new record.
	*/
		if (operationType.equalsIgnoreCase("U")) {
			// For updates LibraryId is read with false, the mandatory case described above;
			// inserts read it as optional and replace it with the generated id.
			libraryId = parser.getIntOf( "LibraryId", 0, false );
       	}
        else{
		libraryId = parser.getIntOf( "LibraryId", 0, true );
        }
		// Auto-commit is switched off before the remote check so the insert or update below and
		// the final commit form one transaction.
		if (con.getAutoCommit() == true )
				con.setAutoCommit(false);
		pstmt =con.prepareStatement("SELECT ServiceURL FROM wfsharepointinfo");
		rs = pstmt.executeQuery();
		// No row in wfsharepointinfo means there is no service URL to ask, which yields mainCode
		// 400 with subCode 106 and skips the write.
		if (rs.next()) {
			String soapUrl = rs.getString(1);
			// The implementation class is loaded at run time; if it cannot be found or is not a
			// WFDMSImpl, the failure reaches the Exception or Error handler and becomes subCode
			// 804.
			wfDms=(WFDMSImpl) Class.forName("com.garlevel.omni.wf.wfdms.SharePointOperation").newInstance();
			// The request parser itself is passed along with the service URL and the DMSUserName
			// and DMSPassword values, so the remote check sees the same request fields as this
			// method.
			dmsResponse=wfDms.isDocLibExists(parser,soapUrl,dmsUserName,dmsPassword); 
			WFSUtil.printOut(engine,"<WFisDocLibExists> outputXml::" + dmsResponse);
			responseParser=new XMLParser();
			responseParser.setInputXML(dmsResponse);
			// Boolean.parseBoolean returns true only for the text true in any case; any other
			// value, including a missing Output, counts as a library that does not exist and gives
			// subCode 107.
			isDocLibexist=Boolean.parseBoolean(responseParser.getValueOf("Output"));
			WFSUtil.printOut(engine,"isDocLibexist::" + isDocLibexist);
			if (!isDocLibexist) {
				mainCode = 400;
				subCode = 107;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
        }
		else{
			mainCode = 400;
			subCode = 106;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = WFSErrorMsg.getMessage(subCode);
			errType = "TEMPORARY";
		}
		// These are closed without nulling because the insert and update branches assign new
		// objects to the same variables before finally runs.
		rs.close();
		pstmt.close();
		if (mainCode == 0) {
		// Only the first character of OperationType is used, upper-cased, so i and Insert both
		// select the insert branch; an empty OperationType throws StringIndexOutOfBoundsException,
		// reported as subCode 804, and any other letter writes nothing and still returns success.
		switch (Character.toUpperCase(operationType.charAt(0))) {
		case 'I': {
			// Clearing dataFlag makes DocumentLibraryName mandatory for inserts, using the same
			// false flag that makes LibraryId mandatory for updates; the update branch keeps the
			// initial true and treats the name as optional.
			dataFlag = false;
			documentLibraryName = parser.getValueOf("DocumentLibraryName", "", dataFlag);
			// The identity column assigns the id on this database type
			if (dbType == WFSUtil.MSSQL)
			{
				pstmt = con.prepareStatement("insert into WFDMSLibrary " + "(URL, DOCUMENTLIBRARY, DomainName) values " + "(?,?,?)");
				pstmt.setString(1, url);
				pstmt.setString(2, documentLibraryName);
				pstmt.setString(3, domainName);
				pstmt.execute();
				stmt = con.createStatement();
				// @@IDENTITY is read on the same connection straight after the insert, so it
				// returns the id just generated for that row in this session.
				stmt.execute("Select @@IDENTITY");
				rs = stmt.getResultSet();
				if (rs != null && rs.next()) {
					libraryId =  rs.getInt(1);
					rs.close();
				}
				rs = null;
			} else
			{
				// nextVal returns the next LibraryId as text, so a non-numeric value surfaces as
				// NumberFormatException with subCode 802.
				libraryId = Integer.parseInt(WFSUtil.nextVal(con, "LibraryId", dbType));
				// No column list is given, so the four values must follow the table's column
				// order: id, URL, library name, domain.
				pstmt = con.prepareStatement("insert into WFDMSLibrary values " + "(?,?,?,?)");
				pstmt.setInt(1, libraryId);
				pstmt.setString(2, url);
				pstmt.setString(3, documentLibraryName);
				pstmt.setString(4, domainName);
				pstmt.execute();
			}
			break;
		}
		case 'U': {
			documentLibraryName = parser.getValueOf("DocumentLibraryName", "", dataFlag);
			// The statement text is built with TO_STRING for the engine's database type; URL is
			// always set, while the library name and domain are added only when non-empty, so an
			// empty value keeps the stored column.
			updateQuery = "update WFDMSLibrary set URL = " + WFSUtil.TO_STRING(url, true, dbType) + "";
			if (!documentLibraryName.equals(""))
			{
				// With URL u, an empty library name and domain d, only the URL and DomainName
				// assignments are added before the WHERE part.
				updateQuery += (("" + ",") + "DOCUMENTLIBRARY = ") + WFSUtil.TO_STRING(documentLibraryName, true, dbType) + "";
			}
			if (!domainName.equals(""))
			{
				updateQuery += (("" + ",") + "DomainName = ") + WFSUtil.TO_STRING(domainName, true, dbType) + "";
			}
			updateQuery += "where LIBRARYID =" + libraryId + "";
			WFSUtil.printOut(engine,"<WFSetDocLibraryInfo> update Query::" + updateQuery);
			stmt = con.createStatement();
			stmt.execute(updateQuery);
			break;
			}
		  }
		}
		// The commit runs on every path with a valid session, including after a 106 or 107 result,
		// when no write was made and the transaction is empty.
		if (con.getAutoCommit() == false) {
				con.commit();
				con.setAutoCommit(true);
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
		outputXML.append(gen.createOutputFile("WFSetDocLibraryInfo"));
		outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
		
		outputXML.append(gen.closeOutputFile("WFSetDocLibraryInfo"));
	}
	} catch (SQLException e) {
		// Errors raised by the remote check or by either write land here or in the handlers below;
		// the rollback in finally then discards any row already inserted.
		WFSUtil.printErr(engine, "", e);
		mainCode = 15;
		subCode = 801;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "FATAL";
		if( e.getErrorCode() == 0 )
		{
			if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
			{
							descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "	+ e.getSQLState() + ")";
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
		} catch(Exception e) {
				WFSUtil.printErr(engine, "", e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
		} catch(Error e) {
				WFSUtil.printErr(engine, "", e);
				mainCode = 400;
				subCode = 804;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
				descr = e.toString();
		}
		finally {  
		// Reaching here with auto-commit still off means the commit above did not run, so the
		// insert or update is rolled back.
		try {
			if (con.getAutoCommit() == false) {
				con.rollback();
				con.setAutoCommit(true);
			}
		} catch (Exception ignored) {
			
		}
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception ignored) {
			
		}
		try {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			// The plain Statement from the identity lookup or the update is closed together with
			// the prepared statement.
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception ignored) {			
		}
		// Results 106 and 107 come from the checks, not from exceptions, yet they leave through
		// this same throw.
		if (mainCode != 0) {
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		}
		}
		return outputXML.toString();
	}
	/**
	 * Reports which DMS is configured by reading the first row of WFUnderlyingDMS by column name,
	 * with fixed defaults when the table is empty.
	 */
	public String WFGetUnderlyingdDMS(Connection con,XMLParser parser,XMLGenerator gen)  throws JTSException, WFSException {
   	StringBuffer outputXML = null;
	int mainCode = 0;
	int subCode = 0;
	String subject = null;
	String descr = null;
	String errType = "TEMPORARY";
	String userName = null;
	String folderIndex = null;
	int userId = 0;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String engine = "";
	try {
		int sessionID = parser.getIntOf( "SessionId", 0, false );
		engine = parser.getValueOf("EngineName");
		ServerProperty.getReference().getDBType(engine);
		WFParticipant participant = WFSUtil.WFCheckSession( con, sessionID );
		int dmsType = 0;
		String dmsName = null;
		if (participant != null ) {
			pstmt = con.prepareStatement("select * from WFUnderlyingDMS ");
			rs = pstmt.executeQuery();
			if (rs.next() && (rs != null)) {
				// Columns are fetched by name, so the table must expose DMSTYPE and DMSName
				// columns whatever its other columns are.
				dmsType = rs.getInt("DMSTYPE");
				dmsName = rs.getString("DMSName");
			}
			else
			{
				// An empty table yields DMS type 1 with the name OD, so callers always receive an
				// answer on a valid session.
				dmsType=1;
				dmsName="OD";
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} else {
			mainCode = 11;
			subCode = 0;
			subject = WFSErrorMsg.getMessage( mainCode );
			descr = WFSErrorMsg.getMessage( subCode );
			errType = "TEMPORARY";
		}
		if(mainCode == 0) {
			outputXML = new StringBuffer(500);
			outputXML.append( gen.createOutputFile("WFGetUnderlyingdDMS"));
			outputXML.append( "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append( "<UnderlyingDMS>\n");
			// These two values are concatenated straight into the tags rather than passed through
			// writeValueOf.
			outputXML.append( "<DMSId>" + dmsType + "</DMSId>");
			outputXML.append( "<DMSName>" + dmsName + "</DMSName>" );
			outputXML.append("</UnderlyingDMS>");
			outputXML.append(gen.closeOutputFile("WFGetUnderlyingdDMS"));
		}
	} catch (SQLException e) {
		// Database failures in the lookup are reported with mainCode 15 and subCode 801 as FATAL,
		// like the other handlers.
		WFSUtil.printErr(engine, "", e);
		mainCode = 15;
		subCode = 801;
		subject = WFSErrorMsg.getMessage(mainCode);
				errType = "FATAL";
		if( e.getErrorCode() == 0 )
		{
			if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
			{
				descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "+ e.getSQLState() + ")";
			}
		}
		else
		{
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
	} catch(Exception e) {
		WFSUtil.printErr(engine, "", e);
		mainCode = 400;
		subCode = 804;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
	} catch(Error e) {
		WFSUtil.printErr(engine, "", e);
		mainCode = 400;
		subCode = 804;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
	} finally {
		// The statement is closed separately from the result set so one close failure does not
		// block the other.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception ignored) {
			
		}
		try {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception ignored) {			
		}
		if (mainCode != 0) {
			throw new WFSException(mainCode,subCode,errType,subject,descr);
		}
	}
	return outputXML.toString();
	}
	/**
	 * Lists ProcessDefId and LibraryId pairs from WFProcessSharePointAssoc, filtered by LibraryId,
	 * else by ProcessDefId, else unfiltered.
	 */
	public String WFGetLibraryAssociation(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		StringBuffer libraryAssocsXml = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String query = null;
		String engine = "";
		try {
			int sessionID = parser.getIntOf("SessionId", 0, true);
			engine = parser.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engine);
			int processDefId = parser.getIntOf("ProcessDefId", 0, true);
			int libraryId = parser.getIntOf("LibraryId", 0, true);
			WFParticipant participant = null;
			
			// OmniService Y skips the session check and builds a system participant, so SessionId
			// may be absent on that path.
			char omniServiceFlag = parser.getCharOf( "OmniService", 'N', true );
					
		    if( omniServiceFlag == 'Y')
			{
				participant = new WFParticipant(0, "System", 'P',"SERVER",	Locale.getDefault().toString()); 
			} else{
				participant = WFSUtil.WFCheckSession(con, sessionID);
			}
			if (participant != null) {
				// LibraryId takes priority: LibraryId 3 with ProcessDefId 8 returns every process
				// linked to library 3, and ProcessDefId 8 alone returns the libraries linked to
				// process 8.
				if(libraryId != 0) {
					query = "select ProcessDefId, LibraryId from WFProcessSharePointAssoc " + "where LibraryId = " + libraryId + "";
				} else if(processDefId != 0) {
					query = "select ProcessDefId, LibraryId from WFProcessSharePointAssoc " + "where ProcessDefId = " + processDefId + "";
				} else {
					query = "select ProcessDefId, LibraryId from WFProcessSharePointAssoc";
				}
				// A plain Statement is enough here because the only values in the query text are
				// integers from getIntOf.
				stmt = con.createStatement();
				rs = stmt.executeQuery(query);
				libraryAssocsXml = new StringBuffer( 500 );
				while(rs.next() && rs != null) {
					libraryAssocsXml.append("<LibraryAssoc>\n");
					// Both columns are read with getInt and written as decimal text, so a NULL
					// column appears as 0.
					libraryAssocsXml.append(gen.writeValueOf("ProcessDefId", String.valueOf(rs.getInt(1))));
					libraryAssocsXml.append(gen.writeValueOf("LibraryId", String.valueOf(rs.getInt(2))));
					libraryAssocsXml.append("</LibraryAssoc>\n");
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage( mainCode );
				descr = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXML = new StringBuffer( 500 );
				outputXML.append(gen.createOutputFile("WFGetLibraryAssociation"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<LibraryAssocs>\n");
				outputXML.append( libraryAssocsXml );
				outputXML.append("</LibraryAssocs>");
				outputXML.append(gen.closeOutputFile("WFGetLibraryAssociation"));
			}
		} catch (SQLException e) {
			// A failing association query is reported as mainCode 15 and subCode 801 with type
			// FATAL.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if( e.getErrorCode() == 0 )
			{
				if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
				{
					descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "+ e.getSQLState() + ")";
				}
			}
			else
			{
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
		} catch(Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch(Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// The statement is only ever closed here, since the success path leaves it open for
			// finally.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception ignored) {				
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ignored) {			
			}
			// Invalid sessions and caught exceptions both end in this throw.
			if (mainCode != 0) {
				throw new WFSException(mainCode,subCode,errType,subject,descr);
			}
		}
		return outputXML.toString();}	


	/**
	 * Builds the archive definition for one process and activity: library settings from
	 * WFArchiveInSharePoint, document types with their associated fields grouped per type, and the
	 * field-to-variable mappings from WFSharePointDataMapTable.
	 */
	public String WFGetSharePointDataMapping(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		//Variable Declarations
		StringBuffer outputXML = null;
		StringBuffer dataMappingXml = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String userName = null;
		String folderIndex = null;
		int userId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int docTypeId = 0;
		String engine = "";
		try
		{
			int sessionID = parser.getIntOf("SessionId", 0, true);
			engine = parser.getValueOf("EngineName");
			int processDefId = parser.getIntOf("ProcessDefId", 0, true);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			ServerProperty.getReference().getDBType(engine);
			WFParticipant participant = null;

			char omniServiceFlag = parser.getCharOf( "OmniService", 'N', true );
			// DiffFolderLoc starts as N so that, when no archive row exists, per-document-type
			// folder names are left out.
			String diffFolderLoc="N";
		    if( omniServiceFlag == 'Y')
			{
				participant = new WFParticipant(0, "System", 'P',"SERVER",	Locale.getDefault().toString());
			} else{
				participant = WFSUtil.WFCheckSession(con, sessionID);
			}

			if (participant != null)
			{
				dataMappingXml = new StringBuffer(500);

				dataMappingXml.append("<ArchiveSharePointDataMapping>\n");
				dataMappingXml.append("<Definition>\n");
				//Get The Definition Of The DataMapping
				//Parse RS For Library Information
				pstmt = con.prepareStatement("select DocumentLibrary, URL, FolderName, ServiceURL, DomainName, DiffFolderLoc from WFArchiveInSharePoint " + "where ProcessDefId = ? AND ActivityID =?");
				pstmt.setInt(1,processDefId);
				pstmt.setInt(2,activityId);
				rs = pstmt.executeQuery();
				// Only the first archive row for the process and activity is used; with no row the
				// Definition still gets the doc type and data map sections.
				if(rs.next() && rs != null)
				{
					dataMappingXml.append(gen.writeValueOf("DocumentLibrary", rs.getString(1)));
					dataMappingXml.append(gen.writeValueOf("URL", rs.getString(2)));
					dataMappingXml.append(gen.writeValueOf("FolderName", rs.getString(3)));
					dataMappingXml.append(gen.writeValueOf("ServiceUrl", rs.getString(4)));
					dataMappingXml.append(gen.writeValueOf("DomainName", rs.getString(5)));
					diffFolderLoc=rs.getString(6);
					dataMappingXml.append(gen.writeValueOf("DiffFolderLoc", diffFolderLoc));
				}
				// The same variables are reused for the next query, so each pair is closed here
				// and finally only closes the last one.
				rs.close();
				pstmt.close();
				//Get Archive Information
				//Fetch all the Document Ids And Document Names

				pstmt= con.prepareStatement("select DocTypeID, DocName, FolderName, AssocFieldName from WFSharePointDocAssocTable,DocumentTypeDefTable "+
					"where WFSharePointDocAssocTable.ProcessDefId =  DocumentTypeDefTable.ProcessDefId "+
					"and WFSharePointDocAssocTable.DocTypeId =  DocumentTypeDefTable.DocID "+
					"and WFSharePointDocAssocTable.ProcessDefid =  ? " +
					"and ActivityID  = ? order by WFSharePointDocAssocTable.ProcessDefID, WFSharePointDocAssocTable.ActivityId, WFSharePointDocAssocTable.DocTypeId");

				pstmt.setInt(1,processDefId);
				pstmt.setInt(2,activityId);
				rs = pstmt.executeQuery();
				dataMappingXml.append("<ArchiveDocTypes>\n");
				// Rows are ordered by DocTypeId, so equal ids are adjacent and one pass can group
				// them; 0 in lastDocTypeId means no group is open yet.
				int lastDocTypeId = 0;
				boolean emptyResultset = true;
				while(rs.next() && rs != null)
				{
					emptyResultset = false;
					docTypeId = rs.getInt(1);
					// A new id closes the previous group first: rows (7,a), (7,b), (9,c) produce
					// type 7 with fields a and b, then type 9 with field c.
					if (lastDocTypeId != 0 && docTypeId != lastDocTypeId)
					{
						dataMappingXml.append("</AssocFields>");
						dataMappingXml.append("</ArchiveDocType>");
					}
					WFSUtil.printOut(engine, "docTtpeId::" + docTypeId);
					WFSUtil.printOut(engine, "lastDocTypeId::" + lastDocTypeId);
					if (docTypeId != lastDocTypeId)
					{
						dataMappingXml.append("<ArchiveDocType>");
						dataMappingXml.append(gen.writeValueOf("DocTypeId",String.valueOf(docTypeId)));
						dataMappingXml.append(gen.writeValueOf("DocTypeName",rs.getString(2)));
						// The folder name is written per document type only when the archive row's
						// DiffFolderLoc is Y in any case.
						if(diffFolderLoc.equalsIgnoreCase("Y"))
						{
							dataMappingXml.append(gen.writeValueOf("FolderName", rs.getString(3)));
						}
						dataMappingXml.append("<AssocFields>");
					}
					// Every row contributes one AssocFieldName to the currently open group,
					// including the row that opened it.
					dataMappingXml.append(gen.writeValueOf("AssocFieldName",rs.getString(4)));
					lastDocTypeId = docTypeId;
				}
				// The last group is still open after the loop and is closed only when at least one
				// row was read, so an empty result leaves ArchiveDocTypes empty.
				if(!emptyResultset )
				{
					dataMappingXml.append("</AssocFields>");
					dataMappingXml.append("</ArchiveDocType>");
				}
				dataMappingXml.append("</ArchiveDocTypes>\n");
				rs.close();
				pstmt.close();

				//Get the information From the WFSharePointDataMapTable Table
				pstmt = con.prepareStatement("select FieldName, MappedFieldName, VariableID, VarFieldID from WFSharePointDataMapTable " + "where ProcessDefId = ? AND ActivityID =?");
				pstmt.setInt(1,processDefId);
				pstmt.setInt(2,activityId);
				rs = pstmt.executeQuery();
				dataMappingXml.append("<ArchiveDataMaps>\n");

				while(rs.next())
				{
					dataMappingXml.append("<ArchiveDataMap>");
					dataMappingXml.append(gen.writeValueOf("FieldName", rs.getString(1)));
					dataMappingXml.append(gen.writeValueOf("MappedFieldName", rs.getString(2)));
					dataMappingXml.append(gen.writeValueOf("VariableID", rs.getString(3)));
					dataMappingXml.append(gen.writeValueOf("VarFieldID", rs.getString(4)));
					dataMappingXml.append("</ArchiveDataMap>");
				}

				dataMappingXml.append("</ArchiveDataMaps>\n");
				dataMappingXml.append("</Definition>\n");
				dataMappingXml.append("</ArchiveSharePointDataMapping>\n");
				rs.close();
				pstmt.close();
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage( mainCode );
				descr = WFSErrorMsg.getMessage( subCode );
				errType = "TEMPORARY";
			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer( 500 );
				outputXML.append(gen.createOutputFile("WFGetSharePointDataMapping"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(dataMappingXml);
				outputXML.append(gen.closeOutputFile("WFGetSharePointDataMapping"));
			}
		}
		catch (SQLException e)
		{
			// Failures in any of the three queries end up here and are reported as FATAL with
			// mainCode 15 and subCode 801.
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if( e.getErrorCode() == 0 )
			{
				if( e.getSQLState().equalsIgnoreCase( "08S01" ) )
				{
					descr = new JTSSQLError( e.getSQLState() ).getMessage() + "(SQL State : "+ e.getSQLState() + ")";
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
		catch (JTSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		}
		catch(Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch(Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			// Closing again is harmless on the success path, because JDBC treats closing an
			// already closed result set or statement as a no-op.
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch (Exception ignored){}
			try
			{
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception ignored){}
			if(mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		// Reached only with mainCode 0, when dataMappingXml was fully built and wrapped in the
		// response.
		return outputXML.toString();
	}

}
