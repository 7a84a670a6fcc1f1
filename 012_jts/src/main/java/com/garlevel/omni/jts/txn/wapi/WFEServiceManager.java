/*
 * Serves requests that register, unregister, list, read and change workflow services: execute
 * picks one handler by the Option value and each handler first checks the session with
 * WFSUtil.WFCheckSession. Service rows live in WFSystemServicesTable, and the PSRegisterationTable
 * rows are linked to them by PSID. Each handler writes its reply XML with MainCode 0 on success.
 * On failure the register and unregister handlers return error XML from WFSUtil.generalError,
 * while the other three throw WFSException from their finally blocks. Register and change turn
 * autocommit off, commit only on success, and roll back in finally whenever autocommit is still
 * off.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.xml.api.CreateXML;

import java.io.StringReader;
import java.rmi.server.UID;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds no fields; all state is local to each call, and the caller supplies and owns the
 * Connection, parser and generator.
 */
public class WFEServiceManager extends NGOServerInterface {
	/**
	 * Dispatches the request to the handler selected by the Option value.
	 * 
	 * @return String
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {

		// The Option is matched ignoring case, so "wfregisterservice" also reaches
		// WFRegisterService.
		String option = parser.getValueOf("Option", "", false);

		String outputXml = null;

		if (option.equalsIgnoreCase("WFRegisterService"))
			outputXml = WFRegisterService(con, parser, gen);

		else if (option.equalsIgnoreCase("WFUnregisterService"))
			outputXml = WFUnregisterService(con, parser, gen);

		else if (option.equalsIgnoreCase("WFGetRegisteredService"))
			outputXml = WFGetRegisteredService(con, parser, gen);

		else if (option.equalsIgnoreCase("WFChangeServiceProperties"))
			outputXml = WFChangeServiceProperties(con, parser, gen);

		else if (option.equalsIgnoreCase("WFGetServiceProperty"))
			outputXml = WFGetServiceProperty(con, parser, gen);

		else {
			// An unknown or empty Option is reported as error XML with code 105 rather than
			// thrown, so the caller always gets a reply string.
			outputXml = gen.writeError("WFExternalApplication", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);

		}
		return outputXml;

	}

	/**
	 * Registers a service in one transaction. The steps are: check the session, refuse ARCHIVE
	 * cabinets, and for a "Process Server" get a PSID from a remote call. For every other type a
	 * PSRegisterationTable row is inserted instead. Then one WFSystemServicesTable row is
	 * inserted, and the new ServiceId and ServiceName are returned.
	 */
	private String WFRegisterService(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		int serviceId = 0;
		int psId = 0;
		int processDefId = 0;
		int sleepTime = 0;
		int sessionID = 0;

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String engineName = null;
		String subject = null;
		String descr = null;
		String serviceName = null;
		String serviceType = null;
		String enableLog = null;
		String monitorStatus = null;
		String dateFormat = null;
		String userName = null;
		String password = null;
		String regInfo = null;
		String psName = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = new StringBuffer(100);

		int processServer_Id = 0;
		ResultSet rs = null;
		String cabinetType = "Archive";

		try {
			// Manual transaction, so the registration and service inserts are committed together
			// at the end or rolled back in finally.
			if (con.getAutoCommit())
                con.setAutoCommit(false);

            String strOutputXML;
			String strInputXML;

			engineName = parser.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			serviceName = parser.getValueOf("ServiceName", "", false);
			serviceType = parser.getValueOf("ServiceType", "", false);
			enableLog = parser.getValueOf("EnableLog", "", true);
			monitorStatus = parser.getValueOf("MonitorStatus", "", true);
			dateFormat = parser.getValueOf("DateFormat", "", true);
			regInfo = parser.getValueOf("RegServiceInfo", "", true);
			processDefId = parser.getIntOf("ProcessDefId", 0, true);
			psId = parser.getIntOf("PSID", 0, true);
			sleepTime = parser.getIntOf("SleepTime", 0, true);

			sessionID = parser.getIntOf("SessionId", 0, false);
			char psType = parser.getCharOf("PSType", 'P', true);

			String appServerId = parser.getValueOf("AppServerId", "", false);
			// These call-broker settings give the remote endpoint used only by the Process Server
			// branch.
			String serverIP = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("jndiServerName");
			String serverPort = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("jndiServerPort");
			String serverType = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("appServerType");
			String clusterName = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("ClusterName");

			// A fresh UID keeps the name unique per call; it is stored upper-cased in
			// PSRegisterationTable.
			psName = new UID().toString() + engineName;
			// A null participant means the session is not valid; the method then skips all
			// database work and reports code 11.
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				// A missing CABINETTYPE row is treated as ARCHIVE, so registration is refused
				// unless the property is set to some other value.
				pstmt = con
						.prepareStatement("Select PropertyValue from WFSYSTEMPROPERTIESTABLE where PropertyKey = ?");
				pstmt.setString(1, "CABINETTYPE");
				rs = pstmt.executeQuery();
				if (rs.next())
					cabinetType = rs.getString("PropertyValue");
				else
					cabinetType = "ARCHIVE";

				// Services cannot be registered on an archive cabinet
				if (cabinetType.equalsIgnoreCase("ARCHIVE")) {
					mainCode = 857;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
					// Returning from inside try still runs finally, which closes pstmt and rs and
					// rolls back the open transaction.
					return WFSUtil.generalError("WFRegisterService", engineName, gen, mainCode, subCode, errType,
							subject, descr);
				}

				// Closed now because pstmt and rs are reused by the later statements; leaving them
				// open would leak the first cursor.
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (serviceType.equalsIgnoreCase("Process Server")) {

					String bulkPS = parser.getValueOf("BulkPS", "N", true);
					String strLicenseKey = parser.getValueOf("LicenseKey", "", false);
					strInputXML = CreateXML.RegisterPS(engineName, psName, processDefId, String.valueOf(sessionID),
							serviceType, strLicenseKey, bulkPS).toString();
					// parser1 is loaded with the request only to be reloaded with the remote reply
					// at the next step.
					XMLParser parser1 = new XMLParser();
					parser1.setInputXML(strInputXML);

					strOutputXML = NGEjbClient.getSharedInstance().makeCall(serverIP, serverPort, serverType,
							strInputXML, clusterName, "");
					parser1.setInputXML(strOutputXML);
					// A missing or non-numeric MainCode in the reply throws NumberFormatException,
					// which the general Exception handler reports as 400/804.
					mainCode = Integer.parseInt(parser1.getValueOf("MainCode"));
					// Only 606 copies the remote SubErrorCode into the error; any other code reads
					// PSID from the reply.
					if (mainCode == 606) {
						subCode = Integer.parseInt(parser1.getValueOf("SubErrorCode"));
						subject = WFSErrorMsg.getMessage(mainCode);
						descr = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";

					} else
						processServer_Id = Integer.parseInt(parser1.getValueOf("PSID"));

					WFSUtil.writeLog(strInputXML, strOutputXML);

				}

				// Database work continues only when neither the session check nor the remote call
				// set an error code.
				if (mainCode == 0) {

					// For types other than Process Server, the connection details come from the
					// nested RegServiceInfo XML. Its ProcessDefId replaces the value sent in the
					// request and becomes 0 when the nested XML leaves it out.
					if (!serviceType.equalsIgnoreCase("Process Server")) {
						XMLParser parser1 = new XMLParser();
						parser1.setInputXML(regInfo.toString());
						String strConnect = parser1.getValueOf("OFConnectInfo", "", true);
						processDefId = parser1.getIntOf("ProcessDefId", 0, true);
						parser1.setInputXML(strConnect.toString());
						userName = parser1.getValueOf("UserName", "", true);
						password = parser1.getValueOf("Password", "", true);

						pstmt = con.prepareStatement(
								"INSERT INTO PSRegisterationTable(PSName,Type,ProcessDefID,Data) VALUES(?,?,?,?)");

						WFSUtil.DB_SetString(1, psName.toUpperCase(), pstmt, dbType);
						WFSUtil.DB_SetString(2, String.valueOf(psType), pstmt, dbType);
						pstmt.setInt(3, processDefId);
						// An empty ServiceType is stored as a SQL NULL in Data; any other value is
						// stored upper-cased.
						if (serviceType.equals(""))
							pstmt.setNull(4, java.sql.Types.LONGVARCHAR);
						else
							WFSUtil.DB_SetString(4, serviceType.toUpperCase(), pstmt, dbType);

						pstmt.executeUpdate();
					}

					// A uniqueness table is created only when the request's FileIsUnique is "Yes",
					// ignoring case.
					if (serviceType.equalsIgnoreCase("File Upload Utility")) {
						String FileIsUnique = parser.getValueOf("FileIsUnique", "", false);
						if (FileIsUnique.equalsIgnoreCase("Yes"))
							WFSUtil.createTableForFileUpload(con, parser, dbType);
					}

					// Each database gets the PSID and the new ServiceId its own way. For a Process
					// Server the PSID always comes from the remote reply.
					switch (dbType) {
					case WFSUtil.ORACLE:

						if (serviceType.equalsIgnoreCase("Process Server"))
							psId = processServer_Id;
						else {
							if (pstmt != null) pstmt.close();
							// Oracle defines currval only after this session has drawn from the
							// PSID sequence, so this read depends on the preceding insert step.
							pstmt = con.prepareStatement("Select PSID.currval From Dual");
							pstmt.execute();
							rset = pstmt.getResultSet();
							if (rset != null) {
								if (rset.next()) {
									psId = rset.getInt(1);
									rset.close();
								}
							}
							rset = null;
						}
						if (pstmt != null) pstmt.close();
						// On Oracle the ServiceId is drawn up front and inserted explicitly; the
						// other two branches leave the column out and read it back afterwards.
						pstmt = con.prepareStatement("Select Seq_ServiceId.nextval From Dual");
						pstmt.execute();
						rset = pstmt.getResultSet();
						if (rset != null) {
							if (rset.next()) {
								serviceId = rset.getInt(1);
								rset.close();
							}
						}
						rset = null;
						if (pstmt != null) pstmt.close();
						pstmt = con.prepareStatement(
								"insert into WFSystemServicesTable(ServiceId, PSID, ServiceName, ServiceType, ProcessDefId, EnableLog, MonitorStatus, SleepTime, DateFormat, UserName, Password, RegInfo,AppServerId) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
						pstmt.setInt(1, serviceId);
						pstmt.setInt(2, psId);
						pstmt.setString(3, serviceName);
						pstmt.setString(4, serviceType);
						pstmt.setInt(5, processDefId);
						pstmt.setString(6, enableLog);
						pstmt.setString(7, monitorStatus);
						pstmt.setInt(8, sleepTime);
						pstmt.setString(9, dateFormat);
						pstmt.setString(10, userName);
						pstmt.setString(11, password);
						// RegInfo is streamed as characters so long XML fits the large-text
						// column; the length passed is the string's char count.
						pstmt.setCharacterStream(12, new StringReader(regInfo), regInfo.length());
						pstmt.setString(13, appServerId);
						pstmt.execute();
						break;

					case WFSUtil.MSSQL:

						if (serviceType.equalsIgnoreCase("Process Server")) {
							psId = processServer_Id;
						} else {
							if (pstmt != null) pstmt.close();
							// @@IDENTITY returns the last identity value made on this connection,
							// so it must be read before the service insert below replaces it.
							pstmt = con.prepareStatement("Select @@IDENTITY");
							pstmt.execute();
							rset = pstmt.getResultSet();
							if (rset != null) {
								if (rset.next()) {
									psId = rset.getInt(1);
									rset.close();
									rset = null;
								}
							}
						}

						if (pstmt != null) pstmt.close();
						pstmt = con.prepareStatement(
								"Insert into WFSystemServicesTable(PSID, ServiceName, ServiceType, ProcessDefId, EnableLog, MonitorStatus, SleepTime, DateFormat, UserName, Password, RegInfo,AppServerId) values (?,?,?,?,?,?,?,?,?,?,?,?)");
						pstmt.setInt(1, psId);
						pstmt.setString(2, serviceName);
						pstmt.setString(3, serviceType);
						pstmt.setInt(4, processDefId);
						pstmt.setString(5, enableLog);
						pstmt.setString(6, monitorStatus);
						pstmt.setInt(7, sleepTime);
						pstmt.setString(8, dateFormat);
						pstmt.setString(9, userName);
						pstmt.setString(10, password);
						pstmt.setCharacterStream(11, new StringReader(regInfo), regInfo.length());
						pstmt.setString(12, appServerId);
						pstmt.execute();

						if (pstmt != null) pstmt.close();
						// Read straight after the insert, @@IDENTITY now gives the new row's
						// ServiceId.
						pstmt = con.prepareStatement("Select @@IDENTITY");
						pstmt.execute();
						rset = pstmt.getResultSet();
						if (rset != null) {
							if (rset.next()) {
								serviceId = rset.getInt(1);
								rset.close();
							}
						}
						rset = null;
						break;

					case WFSUtil.POSTGRES:
						if (serviceType.equalsIgnoreCase("Process Server"))
							psId = processServer_Id;
						else {
							if (pstmt != null) pstmt.close();
							// The PSID sequence's last_value is taken as the id of the
							// registration row just inserted.
							pstmt = con.prepareStatement("select last_value from psid");
							pstmt.execute();
							rset = pstmt.getResultSet();
							if (rset != null) {
								if (rset.next()) {
									psId = rset.getInt(1);
									rset.close();
								}
							}
							rset = null;
						}
						if (pstmt != null) pstmt.close();
						pstmt = con.prepareStatement(
								"insert into WFSystemServicesTable(PSID, ServiceName, ServiceType, ProcessDefId, EnableLog, MonitorStatus, SleepTime, DateFormat, UserName, Password, RegInfo,AppServerId) values (?,?,?,?,?,?,?,?,?,?,?,?)");
						pstmt.setInt(1, psId);
						pstmt.setString(2, serviceName);
						pstmt.setString(3, serviceType);
						pstmt.setInt(4, processDefId);
						pstmt.setString(5, enableLog);
						pstmt.setString(6, monitorStatus);
						pstmt.setInt(7, sleepTime);
						pstmt.setString(8, dateFormat);
						pstmt.setString(9, userName);
						pstmt.setString(10, password);
						pstmt.setCharacterStream(11, new StringReader(regInfo), regInfo.length());
						pstmt.setString(12, appServerId);
						pstmt.executeUpdate();

						if (pstmt != null) pstmt.close();
						// ServiceId is filled by the table's own sequence, so its last_value is
						// read back after the insert.
						pstmt = con.prepareStatement("select last_value from wfsystemservicestable_serviceid_seq");
						pstmt.execute();
						rset = pstmt.getResultSet();
						if (rset != null) {
							if (rset.next()) {
								serviceId = rset.getInt(1);
								rset.close();
							}
						}
						rset = null;
						break;
					}

				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			// serviceId is written as an int, so a branch that never set it reports 0.
			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFRegisterService"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");

				outputXML.append("<ServiceId>");
				outputXML.append(serviceId);
				outputXML.append("</ServiceId>");

				outputXML.append("<ServiceName>");
				outputXML.append(serviceName);
				outputXML.append("</ServiceName>");

				outputXML.append(gen.closeOutputFile("WFRegisterService"));

				// Commit and restore autocommit, so the rollback in finally no longer applies.
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}

			}
		}

		catch (SQLException e) {

			WFSUtil.printErr(engineName, "", e);

			// Database errors are FATAL with code 15/801, and the driver message is appended to
			// the description.
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();

			errType = "FATAL";
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Cleanup errors are swallowed so they cannot hide the result already chosen; rollback
			// runs only if commit was not reached.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception e) {
			}
		}

		// Every failure path, including an invalid session and a 606 from the remote call, is
		// returned as error XML rather than thrown.
		if (mainCode != 0) {
			return WFSUtil.generalError("WFRegisterService", engineName, gen, mainCode, subCode, errType, subject,
					descr);
		}
		return outputXML.toString();
	}

	/**
	 * Deletes services and their PSRegisterationTable rows. The ServiceIds XML is turned into an
	 * SQL IN list, the list is used to find the PSIDs, and the rows are then removed from both
	 * tables.
	 */
	private String WFUnregisterService(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		int sessionID = 0;

		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer serviceIdList = new StringBuffer(500);
		StringBuffer psIdList = new StringBuffer(500);
		String strServiceId = null;

		try {
			engineName = parser.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			sessionID = parser.getIntOf("SessionId", 0, false);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				String strServiceIdsXML = parser.getValueOf("ServiceIds", "", false);
				XMLParser serviceIdsParser = new XMLParser();
				serviceIdsParser.setInputXML(strServiceIdsXML);
				int noOfServiceIds = serviceIdsParser.getNoOfFields("ServiceId");
				// For ServiceIds "<ServiceId>3</ServiceId><ServiceId>7</ServiceId>" the loop
				// builds "(3,7)"; a value such as "3a" throws NumberFormatException before it is
				// appended.
				serviceIdList.append("(");
				// Each id is parsed only to reject non-numeric input before it goes into the query
				for (int i = 1; i <= noOfServiceIds; i++) {

					if (i == 1) {
						strServiceId = serviceIdsParser.getFirstValueOf("ServiceId");
						Integer.parseInt(strServiceId);
						serviceIdList.append(strServiceId);
					} else {
						strServiceId = serviceIdsParser.getNextValueOf("ServiceId");
						Integer.parseInt(strServiceId);
						serviceIdList.append(",");
						serviceIdList.append(strServiceId);
					}
				}

				serviceIdList.append(")");

				stmt = con.createStatement();

				// The PSIDs are collected first because the service rows that hold them are
				// deleted next.
				rs = stmt.executeQuery("select PSID from WFSystemServicesTable "
						+ WFSUtil.getTableLockHintStr(dbType) + "  where ServiceId In " + serviceIdList);
				int firstRow;
				// The PSIDs are joined the same way, for example "(12,15)", and repeats are kept.
				// No matching row throws NumberFormatException, which is reported as 400/802 just
				// like a non-numeric id.
				if (rs != null && rs.next()) {
					firstRow = 1;
					psIdList.append("(");

					while (true) {
						if (firstRow == 1) {
							psIdList.append(rs.getString(1));
							firstRow = 0;

						} else {
							psIdList.append(",");
							psIdList.append(rs.getString(1));
						}
						if (!rs.next())
							break;
					}
					psIdList.append(")");
				} else
					throw new NumberFormatException();

				if (rs != null)
					rs.close();

				if (mainCode == 0) {

					// Both deletes use the same Statement; the counts are only logged and do not
					// affect the reply.
					int deletedServices = stmt.executeUpdate("Delete from  WFSystemServicesTable where ServiceId In " + serviceIdList);
					int deletedRegistrations = stmt.executeUpdate("Delete from PSREGISTERATIONTABLE where PSID in" + psIdList);
					WFSUtil.printOut(engineName, "No of Rows Deleted from WFSystemServicesTable :: " + deletedServices);
					WFSUtil.printOut(engineName, "No of Rows Deleted from PSREGISTERATIONTABLE :: " + deletedRegistrations);

					if (stmt != null) {
						stmt.close();
						stmt = null;
					}

					outputXML.append(gen.createOutputFile("WFUnregisterService"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXML.append(gen.closeOutputFile("WFUnregisterService"));
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException e) {

			WFSUtil.printErr(engineName, "", e);

			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (NumberFormatException e) {

			// Covers both non-numeric ids and ids with no service row, and is reported without
			// logging a stack trace.
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (Exception e) {
			WFSUtil.printErr(engineName, "", e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {

				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			stmt = null;
		}
		if (mainCode != 0) {
			return WFSUtil.generalError("WFUnregisterService", engineName, gen, mainCode, subCode, errType, subject,
					descr);
		}
		return outputXML.toString();

	}

	/**
	 * Lists every service whose AppServerId equals the request's value or is NULL or empty. Each
	 * row becomes one Service element that includes its RegInfo text.
	 */
	private String WFGetRegisteredService(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		ResultSet rs = null;
		String engine = null;
		int sessionID = 0;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;

		String errType = "TEMPORARY";
		try {
			StringBuffer servicesXml = new StringBuffer();
			engine = parser.getValueOf("EngineName");
			sessionID = parser.getIntOf("SessionId", 0, false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			String appServerId = parser.getValueOf("AppServerId", "", false);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				PreparedStatement pstmt = con.prepareStatement("Select ServiceId, ServiceName, ServiceType, RegInfo  From WFSystemServicesTable "
						+ WFSUtil.getTableLockHintStr(dbType) + " WHERE AppServerId = ?"
						+ " OR AppserverId IS NULL OR AppserverId = ''");
				// Kept in stmt so the finally block closes it whatever path is taken.
				stmt = pstmt;
				pstmt.setString(1, appServerId);
				rs = pstmt.executeQuery();

				// No matching rows leave servicesXml empty, and the reply then holds an empty
				// Services element.
				while (rs != null && rs.next()) {
					servicesXml.append("<Service>");
					int iServiceId = rs.getInt("ServiceId");
					servicesXml.append(gen.writeValueOf("ServiceId", String.valueOf(iServiceId)));

					servicesXml.append(gen.writeValueOf("ServiceName", rs.getString("ServiceName")));
					servicesXml.append(gen.writeValueOf("ServiceType", rs.getString("ServiceType")));

					Object[] result = null;
					// RegInfo is read through WFSUtil.getBIGData, and the first element of the
					// returned array is used as the text.
					result = WFSUtil.getBIGData(con, rs, "RegInfo", dbType, null);
					servicesXml.append(gen.writeValueOf("RegServiceInfo", (String) result[0]));

					servicesXml.append("</Service>");
				}
				if (rs != null)
					rs.close();

				stmt.close();
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// outputXML is built only on success; on failure the finally block throws before the
			// return is reached.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetRegisteredService"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<Services>");
				outputXML.append(servicesXml);
				outputXML.append("</Services>");
				outputXML.append(gen.closeOutputFile("WFGetRegisteredService"));
			}
		} catch (SQLException e) {

			WFSUtil.printErr(engine, "", e);

			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// With a zero vendor error code the description is taken from the SQL state only when
			// it is 08S01; a non-zero code uses the driver's message.
			if (e.getErrorCode() == 0) {

				if (e.getSQLState().equalsIgnoreCase("08S01")) {

					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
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
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			// Throwing here, after the resources are closed, is how every failure leaves this
			// method.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Updates one service row in a transaction. The row is first read to confirm it exists and to
	 * get its ServiceType. An UPDATE is then built from only the fields given, and if the type is
	 * File Upload Utility the upload table can also be created.
	 */
	private String WFChangeServiceProperties(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		int serviceId = 0;
		int sessionID = 0;

		int sleepTime = 0;
		int count = 0;

		ResultSet rs = null;
		Statement stmt = null;

		String engineName = null;
		String serviceName = null;
		String regInfo = null;
		String serviceType = null;
		String enableLog = null;
		String monitorStatus = null;
		String dateFormat = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer updateQuery = null;
		PreparedStatement pstmt = null;

		StringBuffer outputXML = new StringBuffer(100);

		try {
			engineName = parser.getValueOf("EngineName", "", false);
			serviceId = parser.getIntOf("ServiceId", 0, false);
			sessionID = parser.getIntOf("SessionId", 0, false);
			serviceName = parser.getValueOf("ServiceName", "", true);
			enableLog = parser.getValueOf("EnableLog", "", true);
			monitorStatus = parser.getValueOf("MonitorStatus", "", true);
			dateFormat = parser.getValueOf("DateFormat", "", true);
			regInfo = parser.getValueOf("RegServiceInfo", "", true);
			sleepTime = parser.getIntOf("SleepTime", 0, true);
			String appServerId = parser.getValueOf("AppServerId", "", true);

			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				// Autocommit is turned off only after the session check, so an invalid session
				// never opens a transaction.
				if (con.getAutoCommit())
					con.setAutoCommit(false);

				stmt = con.createStatement();

				// serviceId is an int parsed from the request, so only a number is joined into
				// this query.
				rs = stmt.executeQuery("select * from WFSystemServicesTable " + WFSUtil.getTableLockHintStr(dbType)
						+ "  where ServiceId = " + serviceId);
				// An unknown ServiceId sets 400/802 and skips the update; the finally block then
				// throws it.
				if (rs != null && rs.next()) {
					serviceType = rs.getString("ServiceType");
				} else {
					mainCode = 400;
					subCode = 802;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
					descr = WFSErrorMsg.getMessage(subCode);
				}
				if (rs != null)
					rs.close();
				if (mainCode == 0) {
					updateQuery = new StringBuffer(500);
					// count marks that a column has already been added, so every later column is
					// preceded by a comma.
					updateQuery.append("Update WFSystemServicesTable set");
					updateQuery.append(" ");
					// Empty or missing values leave the column unchanged. For example, ServiceName
					// "Q1" with SleepTime 30 gives "set ServiceName =<Q1 as formatted by
					// TO_STRING>,SleepTime =30 where ServiceId = 5".
					if (serviceName != null && !serviceName.equals("")) {
						updateQuery.append(
								"ServiceName =" + WFSUtil.TO_STRING(serviceName, true, dbType));
						count = 1;
					}
					if (enableLog != null && !enableLog.equals("")) {
						if (count == 1)
							updateQuery.append(",");
						updateQuery.append("EnableLog =" + WFSUtil.TO_STRING(enableLog, true, dbType));
						count = 1;
					}
					if (monitorStatus != null && !monitorStatus.equals("")) {
						if (count == 1)
							updateQuery.append(",");
						updateQuery.append(
								"MonitorStatus = " + WFSUtil.TO_STRING(monitorStatus, true, dbType));
						count = 1;
					}
					if (dateFormat != null && !dateFormat.equals("")) {
						if (count == 1)
							updateQuery.append(",");
						updateQuery.append("DateFormat =" + WFSUtil.TO_STRING(dateFormat, true, dbType));
						count = 1;
					}

					// Oracle gets an empty CLOB here that is filled in after the update
					if (regInfo != null && !regInfo.equals("")) {

						if (count == 1)
							updateQuery.append(",");

						// Outside Oracle, RegInfo is the statement's only placeholder, so it is
						// bound as parameter 1 below.
						if (dbType != WFSUtil.ORACLE)
							updateQuery.append(" RegInfo =  ? ");
						else
							updateQuery.append(" RegInfo = EMPTY_CLOB() ");

						count = 1;
					}

					// A SleepTime of 0 means no change, so a sleep time of exactly zero cannot be
					// set here.
					if (sleepTime != 0) {
						if (count == 1)
							updateQuery.append(",");

						updateQuery.append("SleepTime =" + sleepTime);
						count = 1;
					}

					// AppServerId is always the last column, so count is not updated after it.
					if (appServerId != null && !appServerId.equals("")) {
						if (count == 1)
							updateQuery.append(",");

						updateQuery.append("AppServerId = ").append(WFSUtil.TO_STRING(appServerId, true, dbType));
					}

					updateQuery.append(" ");
					updateQuery.append("where ServiceId = " + serviceId);
					// The RegInfo placeholder is bound only when one was added, matching the
					// condition used when building the query.
					if (dbType != WFSUtil.ORACLE) {
						pstmt = con.prepareStatement(updateQuery.toString());
						if (regInfo != null && !regInfo.equals(""))
							pstmt.setCharacterStream(1, new StringReader(regInfo), regInfo.length());
						pstmt.executeUpdate();
					} else {

						// On Oracle the update first sets an empty CLOB, and writeOracleCLOB then
						// writes regInfo into the row with that ServiceId.
						stmt.executeUpdate(updateQuery.toString());
						WFSUtil.writeOracleCLOB(con, stmt, "WFSystemServicesTable", "RegInfo", " ServiceId = "
								+ serviceId, regInfo);
					}

					// serviceType comes from the stored row, not from the request, because the
					// request cannot change the type.
					if (serviceType.equalsIgnoreCase("File Upload Utility")) {
						String FileIsUnique = parser.getValueOf("FileIsUnique", "", false);
						if (FileIsUnique.equalsIgnoreCase("Yes"))
							WFSUtil.createTableForFileUpload(con, parser, dbType);
					}

					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					// Committing restores autocommit, so the rollback in finally is skipped on
					// success.
					if (!con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
					outputXML.append(gen.createOutputFile("WFChangeServiceProperties"));
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
					outputXML.append(gen.closeOutputFile("WFChangeServiceProperties"));
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

		} catch (SQLException e) {

			WFSUtil.printErr(engineName, "", e);

			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {

				if (e.getSQLState().equalsIgnoreCase("08S01")) {

					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {

			WFSUtil.printErr(engineName, "", e);

			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {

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
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// Any failure before the commit leaves autocommit off, so the partial update is
				// rolled back here.
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}

			} catch (Exception e) {
			}
			// Failures are thrown from finally after cleanup rather than returned as error XML.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}

		}
		return outputXML.toString();
	}

	/**
	 * Returns the stored settings of one service, with RegInfo read through getBIGData. An unknown
	 * ServiceId is logged and reported as 400/802.
	 */
	private String WFGetServiceProperty(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement stmt = null;
		ResultSet rs = null;
		String engine = null;
		int sessionID = 0;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;

		String errType = "TEMPORARY";
		int iServiceId = 0;
		try {
			StringBuffer servicePropertiesXml = new StringBuffer();
			engine = parser.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engine);
			sessionID = parser.getIntOf("SessionId", 0, false);
			iServiceId = parser.getIntOf("ServiceId", 0, false);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {
				stmt = con.createStatement();

				// iServiceId is an int parsed from the request, so only a number is joined into
				// this query.
				rs = stmt.executeQuery("Select * From WFSystemServicesTable "
						+ WFSUtil.getTableLockHintStr(dbType) + "  where ServiceId = " + iServiceId);
				// Only the first matching row is read, and the ServiceId written back is the
				// requested value.
				if (rs != null && rs.next()) {
					servicePropertiesXml.append(gen.writeValueOf("ServiceId", String.valueOf(iServiceId)));

					servicePropertiesXml.append(gen.writeValueOf("ServiceName", rs.getString("ServiceName")));
					servicePropertiesXml.append(gen.writeValueOf("ServiceType", rs.getString("ServiceType")));
					servicePropertiesXml.append(gen.writeValueOf("EnableLog", rs.getString("EnableLog")));
					servicePropertiesXml.append(gen.writeValueOf("MonitorStatus", rs.getString("MonitorStatus")));
					// SleepTime is read as a string, so the database's text form of the number is
					// what gets written.
					servicePropertiesXml.append(gen.writeValueOf("SleepTime", rs.getString("SleepTime")));
					servicePropertiesXml.append(gen.writeValueOf("DateFormat", rs.getString("DateFormat")));

					Object[] result = null;
					result = WFSUtil.getBIGData(con, rs, "RegInfo", dbType, null);
					servicePropertiesXml.append(gen.writeValueOf("RegServiceInfo", (String) result[0]));

					if (rs != null)
						rs.close();

					stmt.close();
				} else {
					// The log line says WFStartService, so searches of the log for this method
					// should use that tag.
					WFSUtil.printOut(engine, "[WFStartService] Invalid serviceId found : " + iServiceId);
					mainCode = 400;
					subCode = 802;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// On success the properties are written straight under the output root without a
			// wrapping element.
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetServiceProperty"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(servicePropertiesXml);
				outputXML.append(gen.closeOutputFile("WFGetServiceProperty"));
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
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			// Every failure, including an unknown ServiceId, leaves this method as a WFSException
			// thrown after the statement and result set are closed.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return outputXML.toString();
	}
}
