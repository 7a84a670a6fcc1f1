/*
 * Serves the server's administrative requests: each public method takes a request XML string and
 * returns a reply XML string, or throws JTSException. Most methods find a cabinet by walking the
 * CabinetInfo blocks of the server XML from ServerXML.getXML, decode its stored database password
 * and open a JDBC connection with that cabinet's driver and URL. Services acting on cabinet users
 * first hash the caller's password and compare it with PDBUser. Configuration edits rewrite slices
 * of the server XML and save them through ServerXML.setServerXML, while category edits rewrite
 * ObjectPool.xml. Most services reset the shared fields adminError and strErrorMessage first and
 * turn a nonzero adminError into a JTSException in their finally block.
 */
package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JDBCConnectionPool;
import com.garlevel.omni.jts.srvr.ServicePoolProperty;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import com.garlevel.omni.jts.admin.CabinetCreation.Create;
import java.io.FileWriter;
import org.apache.log4j.PropertyConfigurator;
import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.admin.CabinetCreation.GetCDKey;
import com.garlevel.omni.jts.admin.CabinetCreation.GetNoOfUsersLic;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.management.ManagementFactory;
import com.garlevel.omni.jts.srvr.DatabaseInfo;
import com.garlevel.omni.jts.srvr.NGTxnSrvr;
import java.util.Enumeration;

/**
 * Apart from PropPath, the only state kept between calls is the pair of result fields below. Every
 * service that uses them overwrites them at its start, so they only ever describe the call in
 * progress. Replies of the simple services come from generateXML, and the others build their own
 * output element with XMLGenerator in the same createOutputFile, Status, content, closeOutputFile
 * order.
 */
public class AdminService {

    /**
     * Error code of the service call in progress, where 0 means success. The finally blocks throw
     * a JTSException carrying this code whenever it is nonzero, and that throw replaces the
     * method's normal return. The code -1001 marks a caught exception whose own message is kept,
     * and any other code gets its text from JTSAdminError.
     */
    int adminError = 0;

    /**
     * Text for that JTSException. A catch block fills it from the caught exception together with
     * -1001. For every other code the finally block replaces it, so a value set before an error
     * code is raised is not what the caller sees.
     */
    String strErrorMessage = null;
	/**
	 * Base directory for DatabaseDriver.xml and PatchDetails.xml, which both sit below the
	 * server's IniPath, and for ngdbini/log4j.properties. It is set once by the constructor and
	 * stays null if that setup threw.
	 */
	private String PropPath;


	/**
	 * Takes the base directory from OmniConfigLocator when the locator reports a true status, and
	 * falls back to the JVM working directory (user.dir) otherwise. Every later file path in this
	 * class starts from the value chosen here.
	 */
	public AdminService(){

		try{
			OmniConfigLocator configInstance =OmniConfigLocator.getInstance();

			if(configInstance.getStatus()){
				PropPath = configInstance.getLocation("Omni_Config_Location");		
			}else{
				PropPath = System.getProperty("user.dir");
			}
		}catch(Exception ex){
			// A failure is only logged. The instance is still created, with PropPath left null.
			DatabaseTransactionServer.writeErrorLog(null, null,"", ex);
		}
	}

	/**
	 * Associates a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning cabinetname as name, server name and location and
	 *            server user name and password
	 * @return XML contaning output of the operation
	 */
	public String AssociateCabinet(String strInputXML) throws JTSException {

		// Clears the result of any earlier call on this instance, so a code left over from that
		// call cannot be thrown from this one.
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			// An empty RACFlag counts as 'N'. Otherwise only the first character after trimming is
			// used, so "Yes" acts as 'Y' and "No" as 'N'. Only the Oracle URL below looks at this
			// flag.
			char rac = (cabparser.getValueOf("RACFlag")).equals("") ? 'N'
					: cabparser.getValueOf("RACFlag").trim().charAt(0);
			// Working copy of the server XML. The new cabinet block is inserted into this builder
			// and saved only after the connection test and the version check have passed.
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int ch = 0;
			BufferedReader br = null;
			String line = null;

			int startIndex = 0;
			String existingCabinet;

			// Scans the CabinetInfo blocks, each search starting at the previous match. The loop
			// stops either at the first CabinetName equal to cabName ignoring case, or when
			// getStartIndex returns -1 because no further block exists. The same search, with the
			// same -1 test, opens most of the services below.
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			// A match means the cabinet is already associated, which is reported as -1018 and
			// leaves the server XML as it is.
			if (startIndex != -1) {
				adminError = -1018;
			} else {
				StringBuilder driverBuff = new StringBuilder();
				// DatabaseDriver.xml is read from PropPath joined with the server's IniPath. A
				// missing file raises FileNotFoundException, and the call ends as -1001 with the
				// file message.
				br = new BufferedReader(
						new FileReader(PropPath + System.getProperty("file.separator")
								+ ServerProperty.getReference().getIniPath()
								+ System.getProperty("file.separator") + "DatabaseDriver.xml"));

				// Copies the whole file into driverBuff, adding a newline after each line and one
				// more after the last read. The parser therefore sees the entries no matter how
				// they are split across lines.
				do {
					line = br.readLine();
					if (line != null) {
						driverBuff.append(line);
					}
					driverBuff.append("\n");
				} while (line != null);

				br.close();
				br = null;

				XMLParser driverParser = new XMLParser(driverBuff.toString());

				// Number of DriverInfo entries in the file. With none, strDriverName stays null,
				// so Class.forName below throws and the call ends as -1001.
				int noOfFields = driverParser.getNoOfFields("DriverInfo");

				String strDriverName = null;
				String strDriverURL = null;
				String strDriverType = null;
				String strOdbcDriverName = null;
				String strUserName = cabparser.getValueOf("UserName").trim();
				String strUserSecretWord = cabparser.getValueOf("UserPassword").trim();
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();
				String strComment = cabparser.getValueOf("Comment").trim();
				// CabinetType must not be empty, since charAt(0) on an empty string throws and the
				// call ends as -1001. The stored block later writes the trimmed text, not this
				// character.
				char cabinetType = (cabparser.getValueOf("CabinetType")).trim().charAt(0);

				if (noOfFields > 0) {
					int startDriverIndex = 0;
					int endDriverIndex = 0;
					// setting ODBC DriverName
					if (strDatabaseType.equals("mssql")) {
						strOdbcDriverName = "SQL Server";
					} else if (strDatabaseType.equals("oracle")) {
						strOdbcDriverName = "";
					} else if (strDatabaseType.equals("postgres")) {
						strOdbcDriverName = "";
					}

					// Takes the first DriverInfo whose ServerType equals the requested database
					// type, ignoring case. Entries of other types are skipped with continue, and
					// the break after a match means later entries of the same type are never read.
					while (noOfFields-- > 0) {
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);

						if (!driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex)
								.equalsIgnoreCase(strDatabaseType)) {
							continue;
						}

						strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
						strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
						strDriverType = driverParser.getValueOf("DriverType", startDriverIndex,
								endDriverIndex);

						// DriverType 3 reaches the database through a DSN named after the cabinet.
						// Any old DSN is deleted first, then a new one is created from the
						// request's IP, user name and password. A false result from createDSN sets
						// -1026, which skips the mssql URL step and the version check below.
						if (strDriverType.equals("3")) {
							// Delete DSN
							DSNOperation.deleteDSN(cabName, strOdbcDriverName);

							// Create DSN
							boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName,
									cabparser.getValueOf("IP").trim(),
									cabparser.getValueOf("UserName").trim(),
									cabparser.getValueOf("UserPassword".trim()));
							if (!finalStatus) {
								adminError = -1026;
							}
						}

						break;
					}

					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						if (strDriverType.equals("4")) {
							String matchingString = "servername";

							int index = strDriverURL.toLowerCase().indexOf(matchingString);
							if (index != -1) {
								String prefixString = strDriverURL.substring(0, index);

								String suffixString = strDriverURL.substring(index + matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim()
										+ suffixString;
							}
						} else {
							// Other mssql driver types append the cabinet name straight onto the
							// template.
							strDriverURL = strDriverURL + cabName;
						}
					} else if (strDatabaseType.equals("oracle")) {
						// With RACFlag 'Y' the Oracle URL ends with "@" and the TNSNAME field.
						// Otherwise it ends with "@IP:Port/Service", as "@dbhost:1521/svc".
						if (rac == 'Y') {
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("TNSNAME").trim();
						} else {
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":"
									+ cabparser.getValueOf("Port").trim() + "/"
									+ cabparser.getValueOf("Service").trim();
						}
					} else if (strDatabaseType.equals("postgres")) {
						// A postgres URL gets "//IP:Port/" followed by the cabinet name in lower
						// case, using the English locale. Cabinet Docs on host dbhost and port
						// 5432 therefore adds "//dbhost:5432/docs".
						strDriverURL = strDriverURL + "//"
								+ cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/"
								+ cabName.toLowerCase(Locale.ENGLISH);
					}

				}
				// Loads the JDBC driver class named in DatabaseDriver.xml so that DriverManager
				// can find it. A missing class ends the call as -1001.
				Class.forName(strDriverName);
				Connection con = null;
				try {
					// mssql receives the cabinet name as the DatabaseName connection property,
					// while the other types rely on the database named in the URL itself.
					if (strDatabaseType.equals("mssql")) {
						Properties connectionInfo = new Properties();
						connectionInfo.put("user", strUserName);
						connectionInfo.put("password", strUserSecretWord);
						connectionInfo.put("DatabaseName", cabName);
						con = DriverManager.getConnection(strDriverURL, connectionInfo);

					} else {
						con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
					}
					if (con == null) {
						// A null connection and any exception from the attempt both become -1021,
						// which the finally block pairs with a fixed connection message instead of
						// the exception text.
						adminError = -1021;
					}
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(null, null, "",e);
					adminError = -1021;
				}
				try {
					// For mssql, checks that the Comment chosen for the cabinet matches the
					// server. A version string that contains "Azure" needs the Comment azure, and
					// any other version string needs the Comment mssql, both compared ignoring
					// case. A mismatch sets -1033 and nothing is saved.
					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						Statement stmt = con.createStatement();
						ResultSet rsVersion = stmt.executeQuery("SELECT @@VERSION");

						if (rsVersion.next()) {
							String strVersion = rsVersion.getString(1);

							if (strVersion.indexOf("Azure") > -1) {
								if (!strComment.equalsIgnoreCase("azure")) {
									adminError = -1033;
								}
							} else {
								if (!strComment.equalsIgnoreCase("mssql")) {
									adminError = -1033;
								}
						    }
							
						}
						rsVersion.close();
						stmt.close();
					}
				} catch (SQLException e) {
					DatabaseTransactionServer.writeErrorLog(null, null,"", e);
				}
				
				
				// The test connection is closed before the configuration changes. The server later
				// reaches the cabinet through the pool created below.
				if (con != null) {
					con.close();
				}

				if (adminError == 0) {
					StringBuilder strOutputXml = new StringBuilder();
					XMLGenerator generator = new XMLGenerator();
					// The new block goes where CabinetList ends, so GetCabinetList, which returns
					// everything inside CabinetList, lists the new cabinet last.
					int endIndex = toParse.getEndIndex("CabinetList", 0, 0);

					strOutputXml.append("<CabinetInfo>\n");
					strOutputXml.append(generator.writeValueOf("CabinetName", cabName));

					strOutputXml.append(generator.writeValueOf("UserName",
							cabparser.getValueOf("UserName").trim()));

					// The password is stored as the output of JTSSecurity.encode wrapped by
					// EncodeImage.encodeImageData. Every reader in this class reverses it with
					// decodeImageData followed by JTSSecurity.decode, so the two steps must stay
					// paired and in this order.
					StringBuffer strBufTemp = EncodeImage.encodeImageData(
							JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
					strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));

					strOutputXml.append(generator.writeValueOf("MaxDBConnections",
							cabparser.getValueOf("MaxDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("MinDBConnections",
							cabparser.getValueOf("MinDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("Querytimeout",
							cabparser.getValueOf("Querytimeout").trim()));
					strOutputXml.append(generator.writeValueOf("CabinetType",
							cabparser.getValueOf("CabinetType").trim()));
					strOutputXml
							.append(generator.writeValueOf("DatabaseType", strDatabaseType));
					strOutputXml.append(generator.writeValueOf("IP",
							cabparser.getValueOf("IP").trim()));
					strOutputXml.append(generator.writeValueOf("Port",
							cabparser.getValueOf("Port").trim()));
					strOutputXml.append(generator.writeValueOf("Service",
							cabparser.getValueOf("Service").trim()));

					// Comment is stored in lower case. GetSpaceInfoForMSDE and
					// ShrinkDatabaseForMSDE compare it ignoring case later on.
					strOutputXml.append(generator.writeValueOf("Comment",
							cabparser.getValueOf("Comment").trim().toLowerCase()));

					// DriverName and DriverURL hold the resolved driver class and the finished
					// URL. Later services connect from these two fields without reading
					// DatabaseDriver.xml again.
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
					strOutputXml.append(generator.writeValueOf("TNSNAME",
							cabparser.getValueOf("TNSNAME").trim()));

					strOutputXml.append("\n</CabinetInfo>\n");

					if (adminError == 0) {
						// Inserting into svrXml keeps the rest of the configuration text
						// unchanged. setServerXML then replaces the stored server XML with the
						// result.
						svrXml.insert(endIndex, strOutputXml.toString());
						ServerXML.setServerXML(svrXml.toString());	
					}
					StringBuilder cabNameXml = new StringBuilder();
					cabNameXml.append(generator.writeValueOf("CabinetName", cabName));
					// Records the patch described in PatchDetails.xml inside the newly associated
					// cabinet. SetPatchDetails finds the cabinet in the server XML itself, so it
					// has to run after setServerXML. It only logs its own file and SQL failures.
					SetPatchDetails(cabNameXml.toString());
					String sport =null;
					try{
						sport = cabparser.getValueOf("Port", "0", true);
					}catch(JTSException ex){
						DatabaseTransactionServer.writeErrorLog(null, null,"", ex);
					}
					try{
						// The cabinet table is read again from the Server.xml just written, and the
						// new cabinet gets its connection pool and logger.
						ServerProperty.getReference().setReference();
						ServicePoolProperty.getReference().setConnectionPool(cabName, new JDBCConnectionPool(cabName));
						DatabaseTransactionServer.loadCabinetLogger(cabName);
					}
					catch(Exception e){
						// A failure while reloading the settings, creating the pool or loading the
						// logger is only logged. The association still counts as done and the
						// reply reports status 0.
						DatabaseTransactionServer.writeErrorLog(null, null,"Ignored exeception in associatecabinet ",e);
					}
				}				
			}

		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			// Error mapping: -1021 gets a fixed connection message, -1001 keeps the caught
			// exception's message, and any other code takes its text from JTSAdminError. Throwing
			// here replaces the normal return.
			if (adminError != 0) {
				if (adminError == -1021) {
					strErrorMessage = "Error in connecting to the specified cabinet";
				} else if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		// The success reply carries only Status 0. The stored cabinet block is not echoed back.
		return generateXML("AssociateCabinet");
	}

	/**
	 * Dissociates a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning cabinetname in name tag
	 * @return XML contaning output of the operation
	 */
	public String DissociateCabinet(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int startIndex = 0;
			String existingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			// -1019 means no CabinetInfo block has that name, which differs from
			// AssociateCabinet's -1018 for a name that already exists.
			if (startIndex == -1) {
				adminError = -1019;
			} else {
				// endIndex is where the block's closing tag begins, which is why 14 is added below
				// to step past it.
				int endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);

				String newXML = svrXml.toString();
				// Cuts out the whole block together with its tags. startIndex - 13 steps back over
				// "<CabinetInfo>", which is 13 characters, and endIndex + 14 moves past
				// "</CabinetInfo>", which is 14. Both remaining parts are trimmed and joined by a
				// single newline.
				newXML = newXML.substring(0, (startIndex - 13)).trim() + "\n" + newXML.substring(endIndex + 14).trim();

				// Only the stored server XML changes. This method opens no database connection and
				// deletes no DSN.
				ServerXML.setServerXML(newXML);
			}

		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("DissociateCabinet");
	}

	/**
	 * Changes properties of a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning updated cabinet properties
	 * @return XML contaning output of the operation
	 */
	public String ChangeCabinetProperty(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		strInputXML = cabparser.getValueOf("CabinetInfo").trim();
		String strDriverType = null;
		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int ch = 0;
			BufferedReader br = null;
			String line = null;

			int startIndex = 0;
			String existingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			// Unlike AssociateCabinet, this service needs the cabinet to exist already, and a
			// missing name gives -1019.
			if (startIndex == -1) {
				adminError = -1019;
			} else {
				// The new block holds only what the request supplies. Fields of the old block are
				// not read or carried over, so the request must repeat every field that should
				// stay.
				StringBuilder strOutputXml = new StringBuilder();
				XMLGenerator generator = new XMLGenerator();
				int endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();

				strOutputXml.append("<CabinetInfo>\n");
				strOutputXml.append(generator.writeValueOf("CabinetName", cabName));

				strOutputXml.append(generator.writeValueOf("UserName",
						cabparser.getValueOf("UserName").trim()));

				// The password is encoded with the same two steps as in AssociateCabinet, so
				// GetCabinetProperty and the login services can decode it.
				StringBuffer strBufTemp = EncodeImage.encodeImageData(
						JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
				strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));

				strOutputXml.append(generator.writeValueOf("MaxDBConnections",
						cabparser.getValueOf("MaxDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("MinDBConnections",
						cabparser.getValueOf("MinDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("Querytimeout",
						cabparser.getValueOf("Querytimeout").trim()));
				strOutputXml.append(generator.writeValueOf("CabinetType",
						cabparser.getValueOf("CabinetType").trim()));
				strOutputXml.append(generator.writeValueOf("DatabaseType", strDatabaseType));
				strOutputXml.append(
						generator.writeValueOf("IP", cabparser.getValueOf("IP").trim()));
				strOutputXml.append(
						generator.writeValueOf("Port", cabparser.getValueOf("Port").trim()));
				strOutputXml.append(generator.writeValueOf("Service",
						cabparser.getValueOf("Service").trim()));
				// Comment is written as given, without the lower-casing that AssociateCabinet
				// applies. No connection test or Azure check runs here.
				strOutputXml.append(generator.writeValueOf("Comment",
						cabparser.getValueOf("Comment").trim()));

				StringBuilder driverBuff = new StringBuilder();
				br = new BufferedReader(
						new FileReader(PropPath + System.getProperty("file.separator")
								+ ServerProperty.getReference().getIniPath()
								+ System.getProperty("file.separator") + "DatabaseDriver.xml"));

				do {
					line = br.readLine();
					if (line != null) {
						driverBuff.append(line);
					}

					driverBuff.append("\n");
				} while (line != null);

				br.close();
				br = null;

				XMLParser driverParser = new XMLParser(driverBuff.toString());
				int noOfFields = driverParser.getNoOfFields("DriverInfo");
				String strDriverName = null;
				String strDriverURL = null;
				String strOdbcDriverName = null;

				if (noOfFields > 0) {
					int startDriverIndex = 0;
					int endDriverIndex = 0;
					// setting ODBC DriverName
					if (strDatabaseType.equals("mssql")) {
						strOdbcDriverName = "SQL Server";
					} else if (strDatabaseType.equals("oracle")) {
						strOdbcDriverName = "";
					} else if (strDatabaseType.equals("postgres")) {
						strOdbcDriverName = "";
					}
					// Driver lookup works as in AssociateCabinet: the first DriverInfo of the
					// matching ServerType wins, and DriverType 3 rebuilds the DSN. A failed DSN
					// create sets -1026.
					while (noOfFields-- > 0) {
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);

						if (!driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex)
								.equalsIgnoreCase(strDatabaseType)) {
							continue;
						}

						strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
						strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
						strDriverType = driverParser.getValueOf("DriverType", startDriverIndex,
								endDriverIndex);
						if (strDriverType.equals("3")) {
							DSNOperation.deleteDSN(cabName, strOdbcDriverName);

							// Create DSN
							boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName,
									cabparser.getValueOf("IP").trim(),
									cabparser.getValueOf("UserName").trim(),
									cabparser.getValueOf("UserPassword".trim()));
							if (!finalStatus) {
								adminError = -1026;
							}
						}

						break;
					}
					// The URL rules match AssociateCabinet with two differences. Oracle always
					// uses "@IP:Port/Service" whatever the RAC setting, and postgres keeps the
					// cabinet name's case.
					if (strDatabaseType.equals("mssql")) {
						if (strDriverType.equals("4")) {
							String matchingString = "servername";

							int index = strDriverURL.toLowerCase().indexOf(matchingString);
							if (index != -1) {
								String prefixString = strDriverURL.substring(0, index);

								String suffixString = strDriverURL.substring(index + matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim()
										+ suffixString;
							}
						} else {
							strDriverURL = strDriverURL + cabName;
						}

					} else if (strDatabaseType.equals("oracle")) {
						strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/"
								+ cabparser.getValueOf("Service").trim();
					} else if (strDatabaseType.equals("postgres")) {
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/" + cabName;
					}
					// DriverName and DriverURL are written only when DatabaseDriver.xml has
					// DriverInfo entries. Otherwise the new block has neither field.
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));

				}
				strOutputXml.append("\n</CabinetInfo>\n");
				// A DSN failure (-1026) leaves the stored server XML untouched, because the
				// finally block throws before anything is saved.
				if (adminError == 0) {
					String newXML = svrXml.toString();
					// Swaps the old block for the rebuilt one using the same 13 and 14 character
					// tag offsets as DissociateCabinet. strOutputXml carries its own opening and
					// closing tags.
					newXML = newXML.substring(0, (startIndex - 13)).trim() + "\n" + strOutputXml.toString()
							+ newXML.substring(endIndex + 14).trim();

					ServerXML.setServerXML(newXML);
				}
			}
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("ChangeCabinetProperty");
	}


	/**
	 * Reports cabinet lists, cabinet properties and server settings as XML.
	 */

    public String GetCabinetList(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try {
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            
            // Copies the inner text of CabinetList into the reply unchanged, so every stored field
            // appears, including each password in its encoded form. The request content is not
            // read.
            outputXML.append(generator.createOutputFile("GetCabinetList", 'A'));
            outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
            outputXML.append("<CabinetList>");
            outputXML.append(toParse.getValueOf("CabinetList"));
            outputXML.append("</CabinetList>\n");
            outputXML.append(generator.closeOutputFile("GetCabinetList"));
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
        	if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
	            throw new JTSException(adminError, strErrorMessage);
            } 
        }

        return outputXML.toString();
    }

    public String GetCabinetProperty(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String cabName = null;

        try {
            // Returns one cabinet's stored fields with the password decoded, plus the password
            // algorithm read live from the cabinet's PDBLicense table.
            XMLParser cabparser = new XMLParser(strInputXML);
            cabName = cabparser.getValueOf("CabinetName").trim();
            
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String existingCabinet;

            // Walk the CabinetInfo entries until the requested cabinet is found
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

            if (startIndex == -1) {
            	adminError = -1019;
            } else {
                // A short-lived connection is opened only to read PasswordAlgorithm, and it is
                // closed in the inner finally whatever happens.
                Connection con = null;
                Statement stmt = null;
                ResultSet rs = null;
                String strUserName, strUserSecretWord;
                String strDriverName, strDriverURL, strDatabaseType;
                String strSecretWordAlgorithm = null;

                try {
                    strUserName = toParse.getValueOf("UserName", startIndex, 0);
                    String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                    // Reverses the storage encoding written by AssociateCabinet: decodeImageData
                    // first, then JTSSecurity.decode, read as UTF-8.
                    strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                    strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                    strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                    strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                    Class.forName(strDriverName);

                    if (strDatabaseType.equalsIgnoreCase("mssql")) {
                        Properties props = new Properties();
                        props.put("user", strUserName);
                        props.put("password", strUserSecretWord);
                        // The charSet property passes DatabaseTransactionServer.charSet to mssql
                        // drivers along with the cabinet name as DatabaseName.
                        props.put("charSet", DatabaseTransactionServer.charSet);
                        props.put("DatabaseName", cabName);
                        con = DriverManager.getConnection(strDriverURL, props);
                    } else {
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    }

                    stmt = con.createStatement();
                    rs = stmt.executeQuery("SELECT PasswordAlgorithm " +
                            "FROM PDBLicense");

                    // If PDBLicense holds several rows, only the first row's algorithm is used
                    // here.
                    if (rs != null && rs.next()) {
                        strSecretWordAlgorithm = rs.getString(1);
                    }
                } catch (SQLException e) {
        	        // Any SQLException, including one from opening the connection, yields an empty
        	        // algorithm instead of an error. The reply still lists the stored properties.
        	        // A driver class that cannot load is not an SQLException and ends as -1001.
        	        strSecretWordAlgorithm = "";
            	} finally {
            		// Result set, statement and connection are closed in reverse order of opening
            		// and set to null, even when the query failed.
            		if (rs != null) {
		                rs.close();
		                rs = null;
            		}
            		
            		if (stmt != null) {
		        	    stmt.close();
		        	    stmt = null;
            		}
            		
	                if (con != null) {
            			con.close();
            			con = null;
	                }
            	}

                // Step back over the opening <CabinetInfo> tag
                startIndex = (startIndex - 13);
                XMLGenerator generator = new XMLGenerator();

                outputXML.append(generator.createOutputFile("GetCabinetProperty", 'A'));
                outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
                outputXML.append("<CabinetInfo>");
                
                // startIndex now points at the opening tag, so getFirstValueOf returns this
                // cabinet's block content. alterCabinetProperty then swaps the encoded password
                // for its decoded text before it goes into the reply.
                outputXML.append(alterCabinetProperty(toParse, toParse.getFirstValueOf("CabinetInfo", startIndex)));
                // PasswordAlgorithm comes after the stored fields. It is empty when the lookup
                // failed, and reads as the text "null" when the licence table had no rows, since
                // concatenating a null String gives "null".
                outputXML.append("<PasswordAlgorithm>" + strSecretWordAlgorithm + "</PasswordAlgorithm>");
                outputXML.append("</CabinetInfo>\n");
                outputXML.append(generator.closeOutputFile("GetCabinetProperty"));
            }
        } catch (Exception e) {
        	DatabaseTransactionServer.writeErrorLog(cabName, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
                throw new JTSException(adminError, strErrorMessage);
            } 
        }
        
        return outputXML.toString();
    }

    public String GetServerProperty(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try {
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();

            Properties pLog4j = new Properties();
            // Reads log4j.properties from PropPath/ngdbini. Try-with-resources closes the stream
            // even when load throws.
            try (FileInputStream log4jIn = new FileInputStream(PropPath + File.separator + "ngdbini" + File.separator + "log4j.properties")) {
                pLog4j.load(log4jIn);
            }

            String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
            String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
            String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
            // Logger values have the form level,appender, so the second token names the error
            // appender whose MaxFileSize and MaxBackupIndex are reported. A value with only one
            // token makes nextToken throw, and the call ends as -1001.
            StringTokenizer token = new StringTokenizer(errorLogger, ",");
            token.nextToken();
            
            String errorName = token.nextToken();
            String errorFileSize = pLog4j.getProperty("log4j.appender." + errorName + ".MaxFileSize");
            
            // Strips a trailing MB so the reply holds a plain number, as "10MB" gives "10". Other
            // units are returned as written.
            if (errorFileSize.endsWith("MB")) {
            	errorFileSize = errorFileSize.substring(0, errorFileSize.length() - 2);
            }

            String errorBackupIndex = pLog4j.getProperty(("log4j.appender." + errorName + ".MaxBackupIndex"));

            outputXML.append(generator.createOutputFile("GetServerProperty", 'A'));
            outputXML.append(generator.writeValueOf("Status", String.valueOf(0)));
            outputXML.append("<ServerInfo>");
            // Port, timeout and batch settings come from the ServerInfo fields of the server XML,
            // while the three log flags come from log4j.properties.
            outputXML.append(generator.writeValueOf("DataSourceUrl", toParse.getValueOf("DataSourceUrl")));
            outputXML.append(generator.writeValueOf("IniPath", toParse.getValueOf("IniPath")));
            outputXML.append(generator.writeValueOf("ServerPort", toParse.getValueOf("ServerPort")));
            outputXML.append(generator.writeValueOf("AdminPort", toParse.getValueOf("AdminPort")));
            outputXML.append(generator.writeValueOf("SocketTimeout", toParse.getValueOf("SocketTimeout")));
            outputXML.append(generator.writeValueOf("BatchSize", toParse.getValueOf("BatchSize")));
            outputXML.append("<Debug>");

            // A logger whose value starts with OFF is reported as disabled. Any other level counts
            // as enabled.
            if (xmlLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("XMLLog", "False"));
            else
                outputXML.append(generator.writeValueOf("XMLLog", "True"));

            // ConnectionLog is not a log4j setting; it is read from the server XML.
            outputXML.append(generator.writeValueOf("ConnectionLog", toParse.getValueOf("ConnectionLog")));

            if (transLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("TransactionLog", "false"));
            else
                outputXML.append(generator.writeValueOf("TransactionLog", "True"));

            if (errorLogger.startsWith("OFF"))
                outputXML.append(generator.writeValueOf("ErrorLog", "false"));
            else
                outputXML.append(generator.writeValueOf("ErrorLog", "True"));

            outputXML.append(generator.writeValueOf("ErrorLogSize", errorFileSize));
            outputXML.append(generator.writeValueOf("LogCount", errorBackupIndex));
            outputXML.append("</Debug>");
            outputXML.append(generator.writeValueOf("CharacterSet", toParse.getValueOf("CharacterSet")));
            outputXML.append("</ServerInfo>");
            outputXML.append(generator.closeOutputFile("GetServerProperty"));
        } catch (Exception e) {
        	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
        } finally {
        	if (adminError != 0) {
            	if (adminError != -1001) {
            		strErrorMessage = new JTSAdminError(adminError).getMessage();
            	}
	            throw new JTSException(adminError, strErrorMessage);
            } 
        }
        
        return outputXML.toString();
    }


	/**
	 * Changes the logging and server properties given in the input XML and returns the generated output XML.
	 * @param strInputXML as input
	 * @return strOutputXML as output
	 * @throws JTSException 
	 */
	/*
	The log4j properties (pLog4j and propLog4jAll) are updated from strInputXML: appender file sizes and backup counts,
	and the level of the transaction, error and xml loggers is set to OFF or DEBUG while keeping their appender.
	pLog4j is stored to log4j.properties and propLog4jAll is applied through DatabaseTransactionServer.configureProperty.
	Then the ServerInfo section of the server XML is rebuilt and set back with ServerXML.setServerXML.
	 */
	public String ChangeServerProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			StringBuilder svrXml = ServerXML.getXML(); 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			// pLog4j mirrors log4j.properties on disk, and propLog4jAll is the set handed to the
			// running logging system. Both are shared static state in DatabaseTransactionServer,
			// and every change below is made to both.
			String xmlLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");

			StringTokenizer st = null;
			//capture the existing appender names
			st = new StringTokenizer (transLogger,",");
			// Each value has the form level,appender, so calling nextToken twice leaves the
			// appender name, as "DEBUG,xmlAppender" gives "xmlAppender". Of the three names
			// captured here, only xmlLogger is used later, to read back the log count.
			transLogger = st.nextToken();
			transLogger = st.nextToken();

			st = new StringTokenizer (errorLogger,",");
			errorLogger = st.nextToken();
			errorLogger = st.nextToken();

			st = new StringTokenizer (xmlLogger,",");
			xmlLogger= st.nextToken();
			xmlLogger= st.nextToken();		
			
				// A non-empty ErrorLogSize is applied to the MaxFileSize of every appender, not
				// only the error appender, with MB appended, so 10 becomes "10MB". Keys are
				// compared after trimming and upper-casing in the English locale, so the case of
				// the keys in the file does not matter.
				if(!cabparser.getValueOf("ErrorLogSize").equalsIgnoreCase("")){
				java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while(propertyNames.hasMoreElements()) {
					String strKey = (String)propertyNames.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE"))
							DatabaseTransactionServer.pLog4j.put(strKey, cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
				// The same change is made in propLog4jAll, so the running loggers pick it up when
				// configureProperty is called below.
				java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while(allPropertyNames.hasMoreElements()) {
					String strKey = (String)allPropertyNames.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE"))
							DatabaseTransactionServer.propLog4jAll.put(strKey, cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
			}
				

			// A non-empty LogCount sets MaxBackupIndex on every appender in both property sets,
			// keeping the number of rolled files the same for all logs.
			if(!cabparser.getValueOf("LogCount").equalsIgnoreCase("")){
				java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while(propertyNames.hasMoreElements()) {
					String strKey = (String)propertyNames.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX"))
							DatabaseTransactionServer.pLog4j.put(strKey, cabparser.getValueOf("LogCount"));
					}
				}
				java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while(allPropertyNames.hasMoreElements()) {
					String strKey = (String)allPropertyNames.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX"))
							DatabaseTransactionServer.propLog4jAll.put(strKey, cabparser.getValueOf("LogCount"));
					}
				}
			}
			
				// TransactionLog False or True rewrites every key that starts with
				// log4j.logger.transactionlog to OFF or DEBUG followed by the key's current
				// appender. Any other value, including an empty one, leaves the level alone.
				if(cabparser.getValueOf("TransactionLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							// The current value must hold at least two comma-separated tokens.
							// Otherwise nextToken throws and the call ends as -1001, after earlier
							// edits to the in-memory properties have already been made.
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("TransactionLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}

				// ErrorLog uses the same OFF or DEBUG rewrite for keys starting with
				// log4j.logger.errorlog, keeping each key's appender.
				if(cabparser.getValueOf("ErrorLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("ErrorLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}

				// XMLLog uses the same rewrite for keys starting with log4j.logger.xmllog.
				// EnableDisableXML changes the same logger through the file alone.
				if(cabparser.getValueOf("XMLLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("XMLLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration allPropertyNames = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(allPropertyNames.hasMoreElements()) {
						String strKey = (String)allPropertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}
				
			// Saves pLog4j over log4j.properties and then applies propLog4jAll through
			// configureProperty. Both happen on every call, even when the request changes no
			// logging field.
			DatabaseTransactionServer.pLog4j.store(new FileOutputStream(this.PropPath + File.separator + "ngdbini" + File.separator +"log4j.properties"), null);
			DatabaseTransactionServer.configureProperty(DatabaseTransactionServer.propLog4jAll);		
			XMLGenerator generator = new XMLGenerator();	
			
			// Rebuilds ServerInfo: each of the fields below takes the request value when it is
			// non-empty and the current server XML value otherwise. DataSourceUrl, IniPath and
			// AdminPort always keep their old values, because the request is never read for them.
			outputXML.append("<ServerInfo>\n");
																			
			outputXML.append(generator.writeValueOf("DataSourceUrl", toParse.getValueOf("DataSourceUrl")));
			
			outputXML.append(generator.writeValueOf("IniPath", toParse.getValueOf("IniPath")));
			
			outputXML.append(generator.writeValueOf("ServerPort", (!"".equals(cabparser.getValueOf("ServerPort")) ? cabparser.getValueOf("ServerPort") : toParse.getValueOf("ServerPort"))));
			
			outputXML.append(generator.writeValueOf("AdminPort", toParse.getValueOf("AdminPort")));
			
			outputXML.append(generator.writeValueOf("SocketTimeout", (!"".equals(cabparser.getValueOf("SocketTimeout")) ? cabparser.getValueOf("SocketTimeout") : toParse.getValueOf("SocketTimeout"))));
			
			outputXML.append(generator.writeValueOf("BatchSize", (!"".equals(cabparser.getValueOf("BatchSize")) ? cabparser.getValueOf("BatchSize") : toParse.getValueOf("BatchSize"))));
			
			// ThresholdTime is carried over only when the old section has a value for it, so the
			// rebuilt section does not gain an empty element.
			if(!toParse.getValueOf("ThresholdTime").equals("")) {
			outputXML.append(generator.writeValueOf("ThresholdTime", toParse.getValueOf("ThresholdTime")));
			}
			
			if(!toParse.getValueOf("CabinetSpecificLogging").equals("")) {}
			outputXML.append(generator.writeValueOf("CabinetSpecificLogging", toParse.getValueOf("CabinetSpecificLogging")));
			
			outputXML.append("<Debug>");
															
				////Start XML Log
				String loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
				// The debug flags are read back from pLog4j after the edits above, so the saved
				// section reflects the levels now in force, not the request text.
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("XMLLog", "False"));
				else
					outputXML.append(generator.writeValueOf("XMLLog", "True"));
				////End XML Log

				////Start Transaction Log
				loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("TransactionLog","False"));
				else
					outputXML.append(generator.writeValueOf("TransactionLog", "True"));
				////End Transaction Log

				////Start Error Log
				loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("ErrorLog", "False"));
				else
					outputXML.append(generator.writeValueOf("ErrorLog", "True"));
				////End Error Log

				outputXML.append(generator.writeValueOf("ConnectionLog", (!"".equals(cabparser.getValueOf("ConnectionLog")) ? cabparser.getValueOf("ConnectionLog") : toParse.getValueOf("ConnectionLog"))));

				// ErrorLogSize falls back to the value stored in the server XML when the request
				// leaves it empty, matching the way the appender sizes were left alone above.
				outputXML.append(generator.writeValueOf("ErrorLogSize", (!"".equals(cabparser.getValueOf("ErrorLogSize")) ? cabparser.getValueOf("ErrorLogSize") : toParse.getValueOf("ErrorLogSize"))));

				// LogCount is read from the xml appender's MaxBackupIndex. The LogCount branch
				// above sets that value along with all other appenders.
				String backupIndex = DatabaseTransactionServer.pLog4j.getProperty("log4j.appender." + xmlLogger + ".MaxBackupIndex");
				outputXML.append(generator.writeValueOf("LogCount", backupIndex));
			
			outputXML.append("</Debug>");

			// An empty or missing CharacterSet is written as UTF-8 instead of keeping the old
			// value.
			String JTSCharSet  = cabparser.getValueOf("CharacterSet");			
			if(JTSCharSet!=null && !JTSCharSet.trim().equals(""))
			{
				outputXML.append(generator.writeValueOf("CharacterSet",JTSCharSet.trim()));
			}
			else
			{
				outputXML.append(generator.writeValueOf("CharacterSet","UTF-8"));
			}

														
			// UnicodeSupport and BinaryClassName follow the same rule: a non-empty request value
			// wins and the stored one is kept otherwise.
			outputXML.append(generator.writeValueOf("UnicodeSupport", (!"".equals(cabparser.getValueOf("UnicodeSupport")) ? cabparser.getValueOf("UnicodeSupport") : toParse.getValueOf("UnicodeSupport"))));
			
			outputXML.append(generator.writeValueOf("BinaryClassName", (!"".equals(cabparser.getValueOf("BinaryClassName")) ? cabparser.getValueOf("BinaryClassName") : toParse.getValueOf("BinaryClassName"))));
			
			if(!toParse.getValueOf("ReportBatchSize").equals("")) {
			outputXML.append(generator.writeValueOf("ReportBatchSize", toParse.getValueOf("ReportBatchSize")));
			}
			if(!toParse.getValueOf("ReportQueryTimeout").equals("")) {
			outputXML.append(generator.writeValueOf("ReportQueryTimeout", toParse.getValueOf("ReportQueryTimeout")));
			}
			
			if(!toParse.getValueOf("ThesaurusName").equals(  "" ) ){
				outputXML.append(generator.writeValueOf("ThesaurusName", toParse.getValueOf("ThesaurusName")));
			}	
			
			// The other settings of the old section (SAPJCoVersion and the like) stay as they are.
			java.util.regex.Matcher setting = java.util.regex.Pattern.compile("(?s)<(\\w+)>.*?</\\1>").matcher(toParse.getValueOf("ServerInfo"));
			// The pattern matches each element whose closing tag repeats its opening name, across
			// lines and as short as possible. An element is appended only when its opening tag is
			// not in the rebuilt section yet, so an old <SAPJCoVersion>3</SAPJCoVersion> survives
			// while a rewritten <ServerPort> is not doubled.
			while(setting.find()) {
				if(outputXML.indexOf("<" + setting.group(1) + ">") == -1)
					outputXML.append(setting.group());
			}
			
			outputXML.append("\n</ServerInfo>\n");
			
			// startIndex and endIndex bound the old section's content. Below, startIndex - 12
			// steps back over "<ServerInfo>", which is 12 characters, and endIndex + 13 moves past
			// "</ServerInfo>", which is 13.
			int startIndex =  toParse.getStartIndex( "ServerInfo", 0, 0);

			int endIndex   =  toParse.getEndIndex( "ServerInfo", startIndex, 0);		

			// replace the old ServerInfo section with the rebuilt one
			String newXML =  svrXml.toString();
			// outputXML already carries its own ServerInfo tags, so the splice swaps the whole old
			// element for the rebuilt one.
			newXML =  newXML.substring(0, startIndex-12).trim() + outputXML.toString() + newXML.substring(endIndex+13).trim();

			ServerXML.setServerXML(newXML);			
			
		}catch (java.io.FileNotFoundException fnf)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", fnf);
			adminError = -1001;
			strErrorMessage = fnf.getMessage();
		}
		catch (java.io.IOException io)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", io);
			adminError = -1001;
			strErrorMessage = io.getMessage();

		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}

		finally
		{
			if (adminError != 0)
			{		
				if(adminError != -1001)	
				{
					JTSAdminError error = new JTSAdminError (adminError);
					strErrorMessage = error.getMessage();	
				}
				throw (new JTSException (adminError, strErrorMessage));	

			}
		}
		return generateXML("ChangeServerProperty");
	}

	/**
	 * Checks a cabinet user's name and password. The cabinet's stored database account only opens
	 * the connection, and the password check runs against the PDBUser table.
	 */
	public String AuthenticateUser(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		new StringBuilder();
		String strCabinetName = null;
		try
		{
			XMLParser cabparser = new XMLParser(strInputXML);
			String strLoginUserName = cabparser.getValueOf("UserName");
            		String strSecretWord = cabparser.getValueOf("Password");
			strCabinetName = cabparser.getValueOf("CabinetName");
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCabinet;

			// Look up the requested cabinet in the server configuration
			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			}
			while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1)
				adminError = -1019;
			else
			{				
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
            			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);

            			String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

				Class.forName(strDriverName);

				// mssql gets user, password, charSet and the cabinet name as DatabaseName. The
				// other types pass user and password to getConnection directly.
				if(strDatabaseType.equalsIgnoreCase("mssql"))
				{
					Properties props = new Properties();
                    			props.put("user", strUserName);
					props.put("password", strUserSecretWord);
                    			props.put("charSet", DatabaseTransactionServer.charSet);
			    	    		props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				Statement stmt = con.createStatement();
				ResultSet rs = null;
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;

				// PwdSensitivity and PasswordAlgorithm control how the typed password is hashed.
				// With several licence rows, the last row read wins.
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");

				if(rs != null)
				{
					while(rs.next())
					{
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}

					rs.close();
				}

				// Names match after trimming and upper-casing both sides, so " admin " and "ADMIN"
				// find the same row. The name is bound as a parameter.
				PreparedStatement pstmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				pstmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = pstmt.executeQuery();

                		if(rs.next())
				{
					byte[] storedSecret = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();					
					// The typed password is hashed with the licence algorithm, the row's salt or
					// key, the sensitivity setting and the server character set. The result must
					// equal the stored bytes exactly.
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;

					// A wrong password and an unknown user both give -1020, so the reply does not
					// tell the two apart.
					if(!Arrays.equals(storedSecret,bytSecr))
						adminError = -1020;
				}
                		else
					adminError = -1020;

				rs.close();
				pstmt.close();
				stmt.close();
				con.close();
			}
		}
		catch(SQLException e)
		{			
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("AuthenticateUser");
	}


	public String FetchLocks(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null;
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			// Runs the same login check as AuthenticateUser, then lists the lock holders in the
			// cabinet. TargetUserName, when set, narrows the list to one holder, and Flag chooses
			// which kinds of object are listed.
			String strLoginUserName = cabparser.getValueOf("UserName");
			String strSecretWord = cabparser.getValueOf("Password");
			String strTargetUserName = cabparser.getValueOf("TargetUserName");
			String strFlag = cabparser.getValueOf("Flag");
			strCabinetName = cabparser.getValueOf("CabinetName");
			Statement stmt_path = null;
			ResultSet rs_path = null;
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCabinet;
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
			if (startIndex == -1)
				adminError = -1019;
			else {
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				// 1 = MSSQL, 2 = Oracle, 3 = Postgres
				int dbType = 0;
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				Class.forName(strDriverName);
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				} else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				Statement stmt = con.createStatement();
				ResultSet rs = null;
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
					rs.close();
				}
				// Here the login name goes into the SQL text with its single quotes doubled. mssql
				// gets an N prefix so the literal is treated as Unicode.
				if (dbType == 1)
					rs = stmt
							.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
									+ strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
				else
					rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
							+ strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
				if (rs.next()) {
					byte[] storedSecret = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
							strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(storedSecret, bytSecr))
						adminError = -1020;
				} else
					adminError = -1020;
				rs.close();
				// After a failed login the connection is closed at once and no lock XML is built.
				if (adminError != 0)
					con.close();
				if (adminError == 0) {
					XMLGenerator generator = new XMLGenerator();
					String sqlQuery = null;
					String chkstr = null;
					outputXML.append(generator.createOutputFile("FetchLocks", 'A'));
					outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
					outputXML.append("<Locks>\n");
					// Flag positions: 0 = folders, 1 = documents, 2 = forms, 3 = document versions
					for (int flag = 0; flag < 4; flag++) {
						// Flag needs at least four characters, one per position given above, and a
						// '1' includes that kind, so "1100" lists folders and documents. A shorter
						// Flag makes charAt throw and the call ends as -1001.
						if (strFlag.charAt(flag) == '1') {
							switch (dbType) {
								case 1:
									// Counts the table PDBFoldDocLockStatus among the user tables.
									// When it exists (count 1), the folder and document queries
									// add a sixth column with the lock time, and chkstr remembers
									// this for the output loop.
									sqlQuery = "select count(*) as val"
											+ " from dbo.sysobjects where id = object_id(N'[dbo].[PDBFoldDocLockStatus]') and OBJECTPROPERTY(id, N'IsUserTable') = 1";
									rs = stmt.executeQuery(sqlQuery);
									rs.next();
									chkstr = rs.getString(1);
									if (chkstr.equals("1")) {
										if (flag == 0) {
											// LockByUser is read as userIndex#objectIndex,... The
											// part before '#' is the locking user, and the part
											// between '#' and ',' must equal the folder's own
											// index. For example "12#345,..." on folder 345 is a
											// lock held by user 12.
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.Folderindex) LockedDatetime FROM PDBFolder A, PDBUser B "
													+ "WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) "
													+ "AND\tB.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
										} else if (flag == 1) {
											// A document is listed only when the part between '#'
											// and ',' is -1, as "12#-1,...", and the document is
											// not checked out.
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B "
													+ "WHERE A.DocumentLock = 'Y' AND -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											// Forms and document versions keep the locking user's
											// index directly in LockByUser, so a plain join with
											// PDBUser is enough.
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									} else {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name  "
													+ "FROM PDBFolder A, PDBUser B "
													+ " WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) "
													+ "AND\tB.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name  FROM PDBDocument A, PDBUser B "
													+ "WHERE A.DocumentLock = 'Y' and  -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									}
									break;
								case 2:
									// Oracle looks for the lock-time table through TAB and does
									// the same LockByUser parsing with SUBSTR, INSTR and
									// TO_NUMBER.
									sqlQuery = " SELECT COUNT(*) AS VAL FROM TAB WHERE TNAME LIKE'PDBFOLDDOCLOCKSTATUS'";
									rs = stmt.executeQuery(sqlQuery);
									rs.next();
									chkstr = rs.getString(1);
									if (chkstr.equals("1")) {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name ,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.fOLDERindex) LockedDatetime "
													+ "FROM PDBFolder A, PDBUser B WHERE A.FolderLock \t"
													+ "= 'Y'  And  A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) "
													+ "AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime "
													+ "FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' "
													+ "  AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									} else {
										if (flag == 0) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name "
													+ "FROM PDBFolder A, PDBUser B "
													+ "WHERE A.FolderLock \t"
													+ "= 'Y' AND   A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) "
													+ "AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
										} else if (flag == 1) {
											sqlQuery = "SELECT "
													+ "\tRTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name  FROM PDBDocument A, PDBUser B  "
													+ "WHERE A.DocumentLock = 'Y'  "
													+ "AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))"
													+ " AND A.CheckOutStatus='N'";
										} else if (flag == 2) {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
										} else {
											sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
										}
									}
									break;
								case 3:
									// Postgres uses one set of queries with no existence check.
									// Folders and documents are selected through the user index
									// before '#' and a parent folder whose LockByUser is null.
									if (flag == 0) {
										sqlQuery = "SELECT "
												+ "\tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo "
												+ "FROM PDBFolder A, PDBUser B, PDBFolder C "
												+ "WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, STRPOS(A.LockByUser, '#') - 1)), '9999999999') AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
									} else if (flag == 1) {
										sqlQuery = "SELECT "
												+ "\tRTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G "
												+ "WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, STRPOS(C.LockByUser, '#') - 1)), '9999999999') AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex "
												+ "AND G.LockByUser IS NULL AND C.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									break;
							}
							// The target filter is appended to whichever query was chosen above,
							// with the name upper-cased, trimmed and its quotes doubled.
							if (!strTargetUserName.equals("")) {
								if (dbType == 1)
									sqlQuery += " AND UPPER(RTRIM(UserName)) = N'"
											+ strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
								else
									sqlQuery += " AND UPPER(RTRIM(UserName)) = '"
											+ strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
							}
							rs = stmt.executeQuery(sqlQuery);
							while (rs.next()) {
								outputXML.append("<Lock>");
								outputXML.append(generator.writeValueOf("UserName", rs.getString(1)));
								String objectIndex = rs.getString(2);
								outputXML.append(generator.writeValueOf("ObjectIndex", objectIndex));
								String type = rs.getString(3);
								outputXML.append(generator.writeValueOf("Type", type));
								outputXML.append(generator.writeValueOf("VersionNo", rs.getString(4)));
								outputXML.append(generator.writeValueOf("Name", rs.getString(5)));
								// LockedDateTime is written only when the lock-time table exists,
								// so replies from cabinets without that table have one element
								// fewer per lock.
								if (chkstr.equals("1")) {
									outputXML.append(generator.writeValueOf("LockedDateTime", rs.getString(6)));
								}
								String folderpath = null;
								stmt_path = con.createStatement();
								// Documents and versions start their path at the owning folder,
								// which is the PDBDOCUMENTCONTENT row with RefereceFlag 'O' for
								// that document.
								if (type.equalsIgnoreCase("Document") || type.equalsIgnoreCase("DocumentVersion")) {
									sqlQuery = "SELECT PARENTFOLDERINDEX FROM PDBDOCUMENTCONTENT WHERE DOCUMENTINDEX = "
											+ Integer.parseInt(objectIndex.trim()) + " AND RefereceFlag = 'O'";
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									objectIndex = rs_path.getString(1);
									rs_path.close();
								}
								// Walk up the parent folders to build the full path
								do {
									// Each step prepends the folder's name and moves on to its
									// parent, stopping once the parent index is negative. A
									// document in folder B, whose parent A has parent -1, gives
									// the path "A/B".
									sqlQuery = "SELECT RTRIM(NAME) name ," + "parentfolderindex" + " FROM PDBFOLDER WHERE folderindex = "
											+ Integer.parseInt(objectIndex.trim());
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									if (folderpath == null)
										folderpath = rs_path.getString(1);
									else
										folderpath = rs_path.getString(1) + "/" + folderpath;
									objectIndex = rs_path.getString(2);
								} while (rs_path.getInt(2) >= 0);
								rs_path.close();
								stmt_path.close();
								outputXML.append(generator.writeValueOf("FolderPath", folderpath));
								outputXML.append("</Lock>\n");
							}
							rs.close();
						}
					}
					stmt.close();
					con.close();
					// Statement and connection are closed before the list is finished. Every lock
					// element is complete by then.
					outputXML.append("</Locks>\n");
					outputXML.append(generator.closeOutputFile("FetchLocks"));
				}
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}


    /**
     * This method processes the locks listed in the input XML for the cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String ProcessLocks(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        
        StringBuilder svrXml = new StringBuilder();
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String encodedSecret = null;
        String strSecretWordAlgorithm = null;
        String strSecretWordSalt = null;
        String strSecretWordSensitivity = null;
        byte[] bytSecr = null;
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        int dbType = 0;
        int lockCount = 0;
        int start = 0;
        int end = 0;
        int seqNo = 0;
        String lockValue = null;
        CallableStatement cstmt1 = null;
        CallableStatement cstmt2 = null;
        PreparedStatement cstmt3 = null;
        int i;
        byte[] storedSecret = null;
        
        try {
            // Runs the same login check as AuthenticateUser, opens a session in the cabinet and
            // then passes each <Lock> in the request to the cabinet's PRTProcessLocks procedure.
            XMLParser cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");

            svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet))&&(startIndex != -1));

            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                }else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
        
                Class.forName(strDriverName);
                if (dbType == 1) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }

                // User names match after trimming and upper-casing, and the name is bound as a
                // parameter.
                PreparedStatement userStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
                userStmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = userStmt.executeQuery();

                if (rs.next()) {
                    storedSecret = rs.getBytes(1);
                    strSecretWordSalt = rs.getString(2);
                    JTSSecurity jtsSec = new JTSSecurity();
                    bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;

                    if (!Arrays.equals(storedSecret, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                // The licence and login statements are closed here. The connection stays open for
                // the procedure calls.
                rs.close();
                userStmt.close();
                stmt.close();
                if (adminError == 0) {
                    // Each <Lock> in the request is handled once. With none, no procedure is
                    // called and the reply is still status 0.
                    lockCount = cabParser.getNoOfFields("Lock");
                    seqNo = 0;
                    
                    if(lockCount > 0) {
                        switch (dbType) {
                            case 1:
                                // Before any lock is processed, PRTConnectCabinet registers a
                                // session under a random sequence number and this server's host
                                // name. Every PRTProcessLocks call below passes the same seqNo and
                                // host name, so the two steps must stay in this order and share
                                // those values.
                                cstmt1 = con.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

                                cstmt1.setString(1, strLoginUserName);
                                // An empty typed password sends NULL. Otherwise the bytes stored
                                // in PDBUser, not the typed text, go to the procedure, which is
                                // why the login row was kept.
                                if (strSecretWord.equals("")) {
                                    cstmt1.setNull(2, java.sql.Types.VARBINARY);
                                } else {
                                    cstmt1.setBytes(2, storedSecret);
                                }
                                cstmt1.setNull(3, java.sql.Types.CHAR);
                                cstmt1.setNull(4, java.sql.Types.CHAR);
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt1.setInt(5, seqNo);
                                cstmt1.setString(6, DatabaseTransactionServer.hostName);
                                cstmt1.setShort(7, (short) 0);
                                cstmt1.setString(8, "S");
                                cstmt1.setNull(9, java.sql.Types.CHAR);
                                cstmt1.setNull(10, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(11, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(12, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(13, java.sql.Types.INTEGER);
                                cstmt1.registerOutParameter(14, java.sql.Types.INTEGER);
                                cstmt1.setNull(15, java.sql.Types.CHAR);
                                cstmt1.setString(16, "Y");
                                cstmt1.registerOutParameter(17, java.sql.Types.CHAR);
                                cstmt1.registerOutParameter(18, java.sql.Types.CHAR);
                                cstmt1.setNull(19, java.sql.Types.CHAR);
                                cstmt1.setNull(20, java.sql.Types.CHAR);

                                cstmt1.execute();
                                cstmt1.close();
                                break;
                                
                            case 2:
                                // Oracle's PRTConnectCabinet takes 23 parameters, several returned
                                // as cursors. The integer at position 11 is read after execution.
                                cstmt2 = con.prepareCall("{call PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

                                cstmt2.setString(1, strLoginUserName);
                                if (strSecretWord.equals("")) {
                                    cstmt2.setNull(2, java.sql.Types.VARBINARY);
                                } else {
                                    cstmt2.setBytes(2, storedSecret);
                                }
                                cstmt2.setNull(3, java.sql.Types.CHAR);
                                cstmt2.setNull(4, java.sql.Types.CHAR);
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt2.setInt(5, seqNo);
                                cstmt2.setString(6, DatabaseTransactionServer.hostName);
                                cstmt2.setShort(7, (short) 0);
                                cstmt2.setString(8, "S");
                                cstmt2.registerOutParameter(9, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(10, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(11, java.sql.Types.INTEGER);
                                cstmt2.registerOutParameter(12, oracle.jdbc.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(13, oracle.jdbc.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(14, oracle.jdbc.OracleTypes.CURSOR);
                                cstmt2.registerOutParameter(15, oracle.jdbc.OracleTypes.CURSOR);
                                cstmt2.setNull(16, java.sql.Types.CHAR);
                                cstmt2.setNull(17, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(18, java.sql.Types.INTEGER);
                                cstmt2.setNull(19, java.sql.Types.CHAR);
                                cstmt2.setString(20, "Y");
                                cstmt2.setNull(21, java.sql.Types.CHAR);
                                cstmt2.registerOutParameter(22, oracle.jdbc.OracleTypes.CURSOR);
                                cstmt2.setNull(23, java.sql.Types.CHAR);

                                cstmt2.execute();
                                int outStatus1 = cstmt2.getInt(11);
                                cstmt2.close();
                                break;
                                
                            case 3:
                                // Postgres runs with auto-commit off. The commit near the end
                                // makes the session and all lock changes permanent together.
                                con.setAutoCommit(false);
                                cstmt3 = con.prepareStatement("select PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?)");
                                cstmt3.setString(1,strLoginUserName);
                                if(strSecretWord.equals(""))
                                    cstmt3.setNull(2, java.sql.Types.CHAR);
                                else
                                    cstmt3.setString(2, strSecretWord);
                                cstmt3.setNull(3, java.sql.Types.CHAR);
                                cstmt3.setNull(4, java.sql.Types.CHAR); 
                                seqNo = (new SecureRandom()).nextInt();
                                cstmt3.setInt(5, seqNo);
                                cstmt3.setString(6, DatabaseTransactionServer.hostName);
                                cstmt3.setShort(7, (short)0);
                                cstmt3.setString(8, "S");
                                cstmt3.setNull(9, java.sql.Types.CHAR);
                                cstmt3.setNull(10, java.sql.Types.CHAR);
                                cstmt3.execute();
                                rs = cstmt3.getResultSet();
                                if(rs != null && rs.next())
                                {
                                    String rc = rs.getString(1);
                                    if(!rc.equals(""))
                                    {
                                        // The result text is split on the character U+00FF, and
                                        // its first token is parsed as an integer code.
                                        StringTokenizer st = new StringTokenizer(rc, "\u00FF");
                                        int errCode = Integer.parseInt(st.nextToken().trim());
                                    }
                                }
                                rs.close();
                                break;
                        }

                        // start and end bound the first <Lock> element. After each item they move
                        // to the next element, searching from the previous end.
                        start = cabParser.getStartIndex("Lock", 0, 0);
                        end = cabParser.getEndIndex("Lock", start, 0);

                        for (i = 0; i < lockCount; ++i) {
                            switch (dbType) {
                                case 1:
                                    cstmt1 = con.prepareCall("exec PRTProcessLocks ?,?,?,?,?,?,?,?");

                                    cstmt1.setInt(1, seqNo);
                                    cstmt1.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt1.setNull(3, java.sql.Types.CHAR);
                                    lockValue = cabParser.getValueOf("VersionNo", start, end);
                                    // VersionNo is cut to one digit after the dot, so "1.25"
                                    // becomes "1.2", and an empty value means 0.0. The result goes
                                    // to the procedure as a BigDecimal.
                                    lockValue = (lockValue.equals("")) ? "0.0" : lockValue.substring(0, lockValue.indexOf('.') + 2);
                                    cstmt1.setBigDecimal(4, new BigDecimal(lockValue));
                                    lockValue = cabParser.getValueOf("ObjectType", start, end);
                                    // ObjectType S or A goes in parameter 5 with parameter 6 set
                                    // to NULL. Any other type sends 'N' in parameter 5 and the
                                    // type itself in parameter 6.
                                    if (lockValue.equalsIgnoreCase("S") || lockValue.equalsIgnoreCase("A")) {
                                        cstmt1.setString(5, lockValue);
                                        cstmt1.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt1.setString(5, "N");
                                        cstmt1.setString(6, lockValue);
                                    }
                                    // ObjectIndex must be a plain integer. Otherwise parseInt
                                    // throws and the call ends as -1001.
                                    cstmt1.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt1.setNull(8, java.sql.Types.CHAR);
                                    cstmt1.execute();
                                    cstmt1.close();
                                    break;
                                case 2:
                                    cstmt2 = con.prepareCall("{call PRTProcessLocks(?,?,?,?,?,?,?,?,?,?,?)}");
                                    cstmt2.setInt(1, seqNo);
                                    cstmt2.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt2.setNull(3, java.sql.Types.CHAR);
                                    lockValue = cabParser.getValueOf("VersionNo", start, end);
                                    lockValue = (lockValue.equals("")) ? "0.0" : lockValue.substring(0, lockValue.indexOf('.') + 2);
                                    cstmt2.setBigDecimal(4, new BigDecimal(lockValue));
                                    lockValue = cabParser.getValueOf("ObjectType", start, end);
                                    if (lockValue.equalsIgnoreCase("S") || lockValue.equalsIgnoreCase("A")) {
                                        cstmt2.setString(5, lockValue);
                                        cstmt2.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt2.setString(5, "N");
                                        cstmt2.setString(6, lockValue);
                                    }
                                    cstmt2.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt2.registerOutParameter(8, java.sql.Types.INTEGER);
                                    cstmt2.setNull(9, java.sql.Types.CHAR);
                                    cstmt2.registerOutParameter(10, java.sql.Types.INTEGER);
                                    cstmt2.registerOutParameter(11, java.sql.Types.CHAR);
                                    cstmt2.execute();
                                    cstmt2.close();
                                    break;
                                case 3:
                                    cstmt3 = con.prepareStatement("Select PRTProcessLocks(?,?,?,?,?,?,?,?)");
                                    cstmt3.setInt(1, seqNo);
                                    cstmt3.setString(2, DatabaseTransactionServer.hostName);
                                    cstmt3.setNull(3,java.sql.Types.CHAR);
                                    lockValue = cabParser.getValueOf("VersionNo", start, end);
                                    lockValue = (lockValue.equals("")) ? "0.0" : lockValue.substring(0, lockValue.indexOf('.') + 2);
                                    cstmt3.setBigDecimal(4, new BigDecimal(lockValue));
                                    lockValue = cabParser.getValueOf("ObjectType", start, end);
                                    if (lockValue.equalsIgnoreCase("S") || lockValue.equalsIgnoreCase("A")) {
                                        cstmt3.setString(5, lockValue);
                                        cstmt3.setNull(6, java.sql.Types.CHAR);
                                    } else {
                                        cstmt3.setString(5, "N");
                                        cstmt3.setString(6, lockValue);
                                    }
                                    cstmt3.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
                                    cstmt3.setNull(8, java.sql.Types.CHAR);
                                    cstmt3.execute();
                                    cstmt3.close();
                                    break;
                            }
                            start = cabParser.getStartIndex("Lock", end, 0);
                            end = cabParser.getEndIndex("Lock", start, 0);
                        }
                    }
                }
                // Only postgres needs an explicit commit, because only there was auto-commit
                // switched off.
                if(dbType == 3)
                    con.commit();
                
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        return generateXML("ProcessLocks");
    }

    /**
     * This method will check connectivity for the cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String TestCabinet(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        
        StringBuilder svrXml = new StringBuilder();
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String encodedSecret = null;
        Connection con = null;
        try {
            XMLParser cabParser = new XMLParser(strInputXML);
            // Connectivity check only: the stored credentials are decoded, the driver is loaded
            // and a connection is opened and closed. No query runs.
            strCabinetName = cabParser.getValueOf("CabinetName");

            svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet) )&&(startIndex != -1));

            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                // A driver or connection failure throws before this point and is reported as -1001
                // with the driver's message.
                if(con == null)
                    adminError = -1021;

                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        return generateXML("TestCabinet");
    }

    /**
     * This method returns a status response for the TestClientSocket call.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String TestClientSocket(String strInputXML) throws JTSException {
        // Answers with Status 0 without reading the request, so a client can see that a reply
        // arrives over the admin channel.
        return generateXML("TestClientSocket");
    }

    /**
     * This method returns the list of all the users from the Cabinet.
     *
     * @param strInputXML Standard XML
     * @return output XML
     * @exception JTSException if the request fails
     */
    public String GetUserList(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        
        String strCabinetName = null;
        String strUserName = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String encodedSecret = null;
        String strSecretWordAlgorithm = null;
        String strSecretWordSalt = null;
        String strSecretWordSensitivity = null;
        int dbType = 0;
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        
        StringBuilder outputXML = new StringBuilder();
        
        try {
            // Runs the same login check as AuthenticateUser, then lists every cabinet user.
            XMLParser cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");

            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet))&&(startIndex != -1));

            if (startIndex == -1) {
                adminError = -1019;
            } else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);

                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                }else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
        
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    Properties props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }

                // User names match after trimming and upper-casing, and the name is bound as a
                // parameter.
                PreparedStatement userStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
                userStmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = userStmt.executeQuery();

                if (rs.next()) {
                    byte[] storedSecret = rs.getBytes(1);
                    strSecretWordSalt = rs.getString(2);
                    JTSSecurity jtsSec = new JTSSecurity();
                    byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;

                    if (!Arrays.equals(storedSecret, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                userStmt.close();

                if (adminError == 0) {
                    XMLGenerator generator = new XMLGenerator();
                    // Lists every PDBUser row with its index and trimmed name. This reuses the
                    // first statement, which stayed open after the licence query.
                    rs = stmt.executeQuery("SELECT UserIndex, RTRIM(UserName) FROM PDBUser");
                    
                    outputXML.append(generator.createOutputFile("GetUserList", 'A'));
                    // adminError is always 0 at this point, so Status is 0.
                    outputXML.append("\n"+generator.writeValueOf("Status", String.valueOf(adminError))+"\n");
                    outputXML.append("<Users>\n");
                    while(rs.next()){
                        outputXML.append("<User>");
                        outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)));
                        outputXML.append(generator.writeValueOf("UserName", rs.getString(2)));
                        outputXML.append("</User>\n");
                    }
                    outputXML.append("</Users>\n");
                    outputXML.append(generator.closeOutputFile("GetUserList"));
                    rs.close();
                }
                stmt.close();
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    JTSAdminError adminErrorNo = new JTSAdminError(adminError);
                    strErrorMessage = adminErrorNo.getMessage();
                }
                throw (new JTSException(adminError, strErrorMessage));
            }
        }
        return outputXML.toString();
    }


	public String CreateCabinet(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuilder strOutputXML = new StringBuilder();
		try{
			XMLParser cabParser = new XMLParser(strInputXML);
			// The database type comes from the DataBaseType tag, spelled with a capital B, unlike
			// the DatabaseType tag read by the other services. An unknown type gives dbType 0.
			String strDatabaseType = cabParser.getValueOf("DataBaseType");
			int dbType = 0;
			if(strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if(strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;
			// Create does the database work. This method only maps request fields and fills in
			// defaults.
			Create ceateDb = new Create(dbType);
			boolean intStatus = false ;				
			// Defaults for empty fields: DatabaseSize and LogSize 0, AutoVersion and EnableFts
			// 'N', SecurityLevel 2, Port 0, MaxNoOfLoginUsers 25, RACFlag 'N' and
			// PasswordAlgorithm "PC1". CabinetUserName and CabinetUserPassword fall back to the
			// cabinet name. A non-numeric number throws and ends as -1001.
			intStatus = ceateDb.createCab(cabParser.getValueOf("CabinetName").trim(),
									 cabParser.getValueOf("CabinetType").trim().charAt(0),
									 cabParser.getValueOf("DatabaseSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("DatabaseSize").trim()),
									 cabParser.getValueOf("LogSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("LogSize").trim()),
									 cabParser.getValueOf("AutoVersion").equals("")?'N':cabParser.getValueOf("AutoVersion").trim().charAt(0),
									 cabParser.getValueOf("EnableFts").equals("")?'N':cabParser.getValueOf("EnableFts").trim().charAt(0),
									 cabParser.getValueOf("SecurityLevel").equals("")?2:Integer.parseInt(cabParser.getValueOf("SecurityLevel").trim()),
						 			 cabParser.getValueOf("IP").trim(), 
						 			 cabParser.getValueOf("Port").equals("")?0:Integer.parseInt(cabParser.getValueOf("Port").trim()), 
									 cabParser.getValueOf("UserName").trim(), 
									 cabParser.getValueOf("UserPassword").trim(),
									 cabParser.getValueOf("PhysicalLocation").trim(),
									 cabParser.getValueOf("Service").trim(),
						 			 cabParser.getValueOf("CDKey").trim(),
						 			 cabParser.getValueOf("MaxNoOfLoginUsers").equals("")?25:Integer.parseInt(cabParser.getValueOf("MaxNoOfLoginUsers").trim()),
						 			 cabParser.getValueOf("Comment").trim(),
						 			 cabParser.getValueOf("RACFlag").equals("")?'N':cabParser.getValueOf("RACFlag").trim().charAt(0),
						 			 cabParser.getValueOf("TNSNAME").trim(),
						 			 cabParser.getValueOf("PasswordAlgorithm").equals("")?"PC1":cabParser.getValueOf("PasswordAlgorithm").toUpperCase(),
						 			 cabParser.getValueOf("CabinetUserName").trim().equals("")?cabParser.getValueOf("CabinetName").trim():cabParser.getValueOf("CabinetUserName").trim(),
						 			 cabParser.getValueOf("CabinetUserPassword").trim().equals("")?cabParser.getValueOf("CabinetName").trim():cabParser.getValueOf("CabinetUserPassword"),
						 			 cabParser.getValueOf("SupervisorPassword").trim());		
			// A false result takes its message from Create's error log. One exact message is
			// mapped to -1002, and both -1001 and -1002 keep that message in the finally block.
			if(!intStatus) {
				adminError=-1001;				
				strErrorMessage = ceateDb.getErrorLog();
				if(strErrorMessage.equalsIgnoreCase("Cannot create cabinet. The database in which cabinet is being created is not the same as the database specified for the cabinet.")){
					adminError=-1002;
				}
			}
		} catch(JTSException e) {
			// A JTSException from Create is passed on unchanged, with its own code and message.
			throw e;
			
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001 && adminError != -1002)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("CreateCabinet");
	}
	
	public String DeleteCabinet(String strInputXML) throws JTSException {
		// Replies with Status 0 without reading the request or changing anything.
		return generateXML("DeleteCabinet");
	}

	public String AssociateCategory(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		StringBuilder outputBuff = new StringBuilder();
		try {
			String categoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuilder svrXml = new StringBuilder();
			// The category services read and write ObjectPool.xml by a relative path, so the file
			// is found from the process working directory, not from PropPath.
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0, startIndex = 0, endIndex;
			String line, existingCategory;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			do {
				startIndex = toParse.getStartIndex("Category",startIndex,0);
				existingCategory = toParse.getValueOf("CategoryName",startIndex,0);
			}while(!categoryName.equalsIgnoreCase(existingCategory) && startIndex != -1);
			// An existing category with that name, compared ignoring case, gives -1022.
			if(startIndex != -1)
				adminError = -1022;
			else {
				// The request's Category content is wrapped in a new element with tab indentation
				// and inserted where CategoryList ends. The whole file is then rewritten.
				endIndex = toParse.getEndIndex("CategoryList",0,0);
				strInputXML = cabparser.getValueOf("Category").trim();
				strInputXML = "<Category>\n\t\t\t"+ strInputXML + "\n\t\t</Category>\n";
				svrXml.insert(endIndex,strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("AssociateCategory");
	}

	public String DissociateCategory(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		try {
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuilder svrXml = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0, startIndex = 0, endIndex, noOfCategory, currentCategory;
			String line, strExistingCategory;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			startIndex = 0;
			// This search counts blocks instead of testing for -1. The loop ends at a match or
			// after noOfCategory steps, and currentCategory greater than noOfCategory means not
			// found, giving -1023.
			noOfCategory = toParse.getNoOfFields("Category");
			currentCategory = 0;
			do {
				startIndex = toParse.getStartIndex("Category",startIndex,0);
				strExistingCategory = toParse.getValueOf("CategoryName",startIndex,0);
				currentCategory++;
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && currentCategory <= noOfCategory);
			if(currentCategory > noOfCategory)
				adminError = -1023;
			else {
				endIndex = toParse.getEndIndex("Category",startIndex,0);
				String newXML = svrXml.toString();
				// startIndex - 10 and endIndex + 11 cover "<Category>" and "</Category>". The last
				// or only category is joined with a newline, and any other with a newline and two
				// tabs, keeping the indentation of the entry that follows.
				if(noOfCategory == 1 || currentCategory == noOfCategory)
					newXML = newXML.substring(0,startIndex-10).trim() + "\n" + newXML.substring(endIndex+11).trim();
				else
					newXML = newXML.substring(0,startIndex-10).trim() + "\n\t\t" + newXML.substring(endIndex+11).trim();
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(newXML);
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("DissociateCategory");
	}

	public String GetCategoryList(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		try {
			StringBuilder svrXml = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int startIndex = 0, endIndex;
			String line, existingCategory = null;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());	
			// Looks for the category named Reserved, ignoring case. If it is absent, the call
			// fails with -1023.
			do {
				startIndex = toParse.getStartIndex("Category",startIndex,0);
				existingCategory = toParse.getValueOf("CategoryName",startIndex,0);
			}while(!existingCategory.equalsIgnoreCase("Reserved") && startIndex != -1);
			if(startIndex == -1)
				adminError = -1023;
			if(adminError == 0) {
				endIndex = toParse.getEndIndex("Category",startIndex,0);
				String newXML = svrXml.toString();
				// Reserved is cut from a copy and the parser is pointed at that copy, so the reply
				// leaves it out while ObjectPool.xml keeps it.
				newXML = newXML.substring(0,startIndex-10).trim() + "\n" + newXML.substring(endIndex+11).trim();
				toParse.setInputXML(newXML);
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryList",'A'));
				outputXML.append("\n"+generator.writeValueOf("Status",String.valueOf(0))+"\n");
				outputXML.append("<CategoryList>");
				outputXML.append(toParse.getValueOf("CategoryList"));
				outputXML.append("</CategoryList>");
				outputXML.append(generator.closeOutputFile("GetCategoryList"));
			}
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}

	public String GetCategoryProperty(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			// Returns one category's stored content from ObjectPool.xml, matched by name ignoring
			// case, or -1023 when no category has that name.
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuilder svrXml = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int startIndex = 0;
			String line, strExistingCategory;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());	
			startIndex = 0;
			do {
				startIndex = toParse.getStartIndex("Category",startIndex,0);
				strExistingCategory = toParse.getValueOf("CategoryName",startIndex,0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1023;
			else {
				// Steps back over "<Category>", which is 10 characters, so getFirstValueOf starts
				// at the element itself.
				startIndex = startIndex - 10;
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryProperty",'A'));
				outputXML.append(generator.writeValueOf("Status",String.valueOf(0))+"\n");
				outputXML.append("\t\t<Category>");
				outputXML.append(toParse.getFirstValueOf("Category",startIndex));
				outputXML.append("</Category>");
				outputXML.append(generator.closeOutputFile("GetCategoryProperty"));
			}
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}

	public String ChangeCategoryProperty(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		// The request's Category content is wrapped in a new element before the search, with the
		// same tab indentation AssociateCategory uses.
		strInputXML = cabparser.getValueOf("Category").trim();
		strInputXML = "<Category>\n\t\t\t"+ strInputXML + "\n\t\t</Category>";
		try {
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuilder svrXml = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0, startIndex = 0, endIndex, endCatIndex;
			String line, strExistingCategory;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());	
			do {
				startIndex = toParse.getStartIndex("Category",startIndex,0);
				strExistingCategory = toParse.getValueOf("CategoryName",startIndex,0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1023;
			else {
				endIndex = toParse.getEndIndex("Category",startIndex,0);
				// the new properties, then the category's own Transaction entries, in its place
				endCatIndex = strInputXML.lastIndexOf("</Category>");
				// When the stored category has Transaction entries, the text from the first
				// <Transaction> to the end of the old content is spliced in before the new closing
				// tag. Editing properties therefore keeps the category's transactions.
				int startTranIndex = toParse.getTagStartIndex("Transaction",startIndex,endIndex);
				strInputXML = strInputXML.substring(0,endCatIndex) + 
								(startTranIndex == -1 ? "" : svrXml.substring(startTranIndex,endIndex)) +
								strInputXML.substring(endCatIndex);
				// Replaces the old element, tags included, using the 10 and 11 character offsets,
				// with the rebuilt one.
				svrXml.replace(startIndex-10,endIndex+11,strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("ChangeCategoryProperty");
	}

	public String MoveTransactions(String strInputXML) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		StringBuilder moveTranBuff = new StringBuilder();
		XMLGenerator generator = new XMLGenerator();
		try {
			StringBuilder svrXml = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0, startIndex, endIndex, endCatIndex, startCatIndex, noOfCategory, 
				noOfTransactions, startGivenTranIndex, endGivenTranIndex, startExistingTranIndex,
				endExistingTranIndex;
			String line, strExistingCategory, strGivenCategory, strExistingTransaction, 
				strGivenTransaction, strGivenTransactionPath;
			do {
				line = br.readLine();
				if(line != null) {
					 svrXml.append(line);
				}
				svrXml.append("\n");
			}while(line != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());	
			// The request lists source categories, each with the Transaction names to move, plus a
			// TargetCategoryName. The file is written only after every transaction has been found
			// and removed in memory, so any error leaves ObjectPool.xml unchanged.
			noOfCategory = cabparser.getNoOfFields("Category");
			if(noOfCategory > 0) {
				startCatIndex = cabparser.getStartIndex("Category",0,0);
				endCatIndex = cabparser.getEndIndex("Category",startCatIndex,0);
				for(int i = 0; i < noOfCategory && adminError == 0; i++) {
					strGivenCategory = cabparser.getValueOf("CategoryName",startCatIndex,endCatIndex);				
					startIndex = 0;
					do {
						startIndex = toParse.getStartIndex("Category",startIndex,0);
						strExistingCategory = toParse.getValueOf("CategoryName",startIndex,0);
					}while(!strGivenCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
					if(startIndex == -1) {
						adminError = -1023;
					}
					else {
						endIndex = toParse.getEndIndex("Category",startIndex,0);
						noOfTransactions = cabparser.getNoOfFields("Transaction",startCatIndex,endCatIndex);
						if(noOfTransactions > 0) {
							startGivenTranIndex = cabparser.getStartIndex("Transaction",startCatIndex,endCatIndex);
							endGivenTranIndex = cabparser.getEndIndex("Transaction",startGivenTranIndex,endCatIndex);
							for(int j = 0; j < noOfTransactions; j ++) {
								strGivenTransaction = cabparser.getValueOf("Name",startGivenTranIndex,endGivenTranIndex);
								strGivenTransactionPath = cabparser.getValueOf("Path",startGivenTranIndex,endGivenTranIndex);
								startExistingTranIndex = startIndex;			
								do {
									// Searches the source category's Transaction entries from its
									// start. A missing name gives -1025 and stops handling this
									// category.
									startExistingTranIndex = toParse.getStartIndex("Transaction",startExistingTranIndex,endIndex);
									strExistingTransaction = toParse.getValueOf("Name",startExistingTranIndex,endIndex);
								}while(!strGivenTransaction.equalsIgnoreCase(strExistingTransaction) && startExistingTranIndex != -1);
								if(startExistingTranIndex == -1) {
									adminError = -1025;
									break;
								}
								// The moved entry is rebuilt from the request's Name and Path, not
								// copied from the file.
								moveTranBuff.append("<Transaction>");
								moveTranBuff.append(generator.writeValueOf("Name",strGivenTransaction));
								moveTranBuff.append(generator.writeValueOf("Path",strGivenTransactionPath));
								moveTranBuff.append("</Transaction>");
								endExistingTranIndex = toParse.getEndIndex("Transaction",startExistingTranIndex,0);								
								String newXML = svrXml.toString();
								// Cuts from "<Transaction>", which is 13 characters, through
								// "</Transaction>", which is 14, then reparses so later searches
								// see positions in the shortened text.
								newXML = newXML.substring(0,startExistingTranIndex-13).trim() + newXML.substring(endExistingTranIndex+14).trim();
								toParse.setInputXML(newXML);
								svrXml = new StringBuilder(newXML);
								startGivenTranIndex = cabparser.getStartIndex("Transaction",endGivenTranIndex,endCatIndex);
								endGivenTranIndex = cabparser.getEndIndex("Transaction",startGivenTranIndex,endCatIndex);
							}
						}
					}
					// Moves on to the next source category in the request, searching from the end
					// of the current one.
					startCatIndex = cabparser.getStartIndex("Category",endCatIndex,0);
					endCatIndex = cabparser.getEndIndex("Category",startCatIndex,0);
				}
				if(adminError == 0) {					
					String strTargetCategory = cabparser.getValueOf("TargetCategoryName").trim();
					startIndex = 0;
					do {
						startIndex = toParse.getStartIndex("Category",startIndex,0);
						strExistingCategory = toParse.getValueOf("CategoryName",startIndex,0);
					}while(!strTargetCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
					if(startIndex == -1) 
						adminError = -1023;
					else {
						endIndex = toParse.getEndIndex("Category",startIndex,0);
						// All collected entries are inserted just before the target category's
						// closing tag. The target is looked up in the text that no longer holds
						// them.
						svrXml.insert(endIndex, moveTranBuff.toString());
						FileWriter fileWriter = new FileWriter("ObjectPool.xml");
						fileWriter.write(svrXml.toString());
						fileWriter.flush();
						fileWriter.close();
						fileWriter = null;
					}
				}
			} 
		} catch(FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch(Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if(adminError != 0) {
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("MoveTransactions");
	}


    public String GetListOfLoginUsers(String strInputXML) throws JTSException {

        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String strCabinetName = null;

        XMLParser cabParser = null;
        XMLParser toParse = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        StringBuilder svrXml = null;
        String encodedSecret = null;
        String strExistingCabinet = null;
        String strUserType = null;

        try {
            cabParser = new XMLParser(strInputXML);
            strLoginUserName = cabParser.getValueOf("UserName");
            strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");
            strUserType = cabParser.getValueOf("UserType");
            // UserType All becomes the SQL list ('U', 'S'). Any other value becomes a one-item
            // list with its quotes doubled, so S gives ('S').
            if (strUserType.equals("All")) {
                strUserType = "('U',";
                strUserType += " '" + 'S' + "'" + ")";
            } else {
                strUserType = "('" + strUserType.replace("'", "''") + "'" + ")";
            }
            svrXml = ServerXML.getXML();
            toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                Connection con = null;
                String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Properties props = null;
                int dbType = 0;
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                } else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    dbType = 3;
                }
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                Statement stmt = con.createStatement();
                ResultSet rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;
                byte[] storedSecret = null;
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    // The login name goes into the SQL text with its single quotes doubled, with
                    // an N prefix on mssql.
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                } else {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                }
                if (rs.next()) {
                    storedSecret = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    byte[] bytSecr = null;
                    JTSSecurity jtsSec = new JTSSecurity();
                    bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    if (!Arrays.equals(storedSecret, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                rs = null;

                if (adminError == 0) {
                    XMLGenerator generator = new XMLGenerator();
                    // Joins PDBUser with PDBConnection, so only users with a connection row
                    // appear. RandomNumber is returned as UserDBId, the value DisconnectUsers
                    // expects for each user.
                    rs = stmt.executeQuery("SELECT A.UserIndex, RTRIM(A.UserName), RandomNumber, RTRIM(HostName),"
                            + "UserLoginTime,AccessDateTime,usertype,RTRIM(ApplicationName),RTRIM(ApplicationInfo)"
                            + " FROM PDBUser A, PDBConnection B WHERE A.UserIndex = B.UserIndex and usertype in  " + strUserType);
                    outputXML.append(generator.createOutputFile("GetListOfLoginUsers", 'A'));
                    outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
                    outputXML.append("<Users>\n");
                    while (rs.next()) {
                        outputXML.append("<User>");
                        outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)));
                        outputXML.append(generator.writeValueOf("UserName", rs.getString(2)));
                        outputXML.append(generator.writeValueOf("UserDBId", rs.getString(3)));
                        outputXML.append(generator.writeValueOf("HostName", rs.getString(4)));
                        outputXML.append(generator.writeValueOf("UserLoginTime", rs.getString(5)));
                        outputXML.append(generator.writeValueOf("AccessDateTime", rs.getString(6)));
                        outputXML.append(generator.writeValueOf("UserType", rs.getString(7)));
                        outputXML.append(generator.writeValueOf("ApplicationName", rs.getString(8)));
                        outputXML.append(generator.writeValueOf("ApplicationInfo", rs.getString(9)));
                        outputXML.append("</User>\n");
                    }
                    outputXML.append("</Users>\n");
                    outputXML.append(generator.closeOutputFile("GetListOfLoginUsers"));
                    rs.close();
                }
                stmt.close();
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                }
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return outputXML.toString();
    }

    public String DisconnectUsers(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        Connection con = null;
        String strCabinetName = null;
        XMLParser cabParser = null;
        try {
            cabParser = new XMLParser(strInputXML);
            String strLoginUserName = cabParser.getValueOf("UserName");
            String strSecretWord = cabParser.getValueOf("Password");
            strCabinetName = cabParser.getValueOf("CabinetName");
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String hostName = null;
            String strExistingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Properties props = null;
                Class.forName(strDriverName);
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                } else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                Statement stmt = con.createStatement();
                int dbType = 0;
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    dbType = 1;
                } else if (strDatabaseType.equalsIgnoreCase("oracle")) {
                    dbType = 2;
                } else if (strDatabaseType.equalsIgnoreCase("postgres")) {
                    // Postgres turns auto-commit off. The commit after the loop applies all
                    // disconnects together.
                    con.setAutoCommit(false);
                    dbType = 3;
                }
                ResultSet rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;
                byte[] storedSecret = null;
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                if (dbType == 1) {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                } else {
                    rs = stmt.executeQuery("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
                            + strLoginUserName.trim().toUpperCase().replace("'", "''") + "'");
                }
                if (rs.next()) {
                    storedSecret = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    byte[] bytSecr = null;
                    JTSSecurity jtsSec = new JTSSecurity();
                    bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    if (!Arrays.equals(storedSecret, bytSecr)) {
                        adminError = -1020;
                    }
                } else {
                    adminError = -1020;
                }
                rs.close();
                stmt.close();

                if (adminError == 0) {
                    // Each <User> must carry a numeric UserDBId, as returned by
                    // GetListOfLoginUsers. An empty HostName stands for this server's own host
                    // name.
                    int noOfUsers = cabParser.getNoOfFields("User");
                    if (noOfUsers > 0) {
                        CallableStatement cstmt = null;
                        PreparedStatement pstmt = null;
                        int start = cabParser.getStartIndex("User", 0, 0);
                        int end = cabParser.getEndIndex("User", start, 0);
                        // Calls PRTDisconnectCabinet once per user, with exec on mssql, a call
                        // escape on Oracle and a select on postgres. start and end then move to
                        // the next <User> element.
                        for (int i = 0; i < noOfUsers; i++) {
                            switch (dbType) {
                                case 1:
                                    cstmt = con.prepareCall("exec PRTDisconnectCabinet ?,?");
                                    hostName = cabParser.getValueOf("HostName", start, end);
                                    hostName = (hostName.equals("")) ? DatabaseTransactionServer.hostName : hostName.trim();
                                    cstmt.setString(1, hostName);
                                    cstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    cstmt.execute();
                                    cstmt.close();
                                    break;
                                case 2:
                                    cstmt = con.prepareCall("{call PRTDisconnectCabinet(?,?)}");
                                    hostName = cabParser.getValueOf("HostName", start, end);
                                    hostName = (hostName.equals("")) ? DatabaseTransactionServer.hostName : hostName.trim();
                                    cstmt.setString(1, hostName);
                                    cstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    cstmt.execute();
                                    cstmt.close();
                                    break;
                                case 3:
                                    pstmt = con.prepareStatement("select PRTDisconnectCabinet(?,?)");
                                    hostName = cabParser.getValueOf("HostName", start, end);
                                    hostName = (hostName.equals("")) ? DatabaseTransactionServer.hostName : hostName.trim();
                                    pstmt.setString(1, hostName);
                                    pstmt.setInt(2, Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
                                    pstmt.execute();
                                    pstmt.close();
                                    break;
                            }
                            start = cabParser.getStartIndex("User", end, 0);
                            end = cabParser.getEndIndex("User", start, 0);
                        }
                    }
                }
                if (dbType == 3) {
                    con.commit();
                }
                con.close();
            }
        } catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        } finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                }
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("DisconnectUsers");
    }

    public String Compile(String strInputXML) throws JTSException {
        boolean status = false;
        try {
            adminError = 0;
            XMLParser cabparser = new XMLParser(strInputXML);
            cabparser.getValueOf("CabinetName").trim();
            // Compiles the procedures named in ProcedureList on the named cabinet. A false result
            // becomes -1027 and is thrown from the finally block.
            status = new Compile().compileProcedures(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("ProcedureList"));
            if (!status) {
                adminError = -1027;
            }
        } catch (JTSException e) {
            throw e;
        } finally {
            if (adminError != 0) {
                throw new JTSException(adminError, new JTSAdminError(adminError).getMessage());
            }
        }
        return generateXML("Compile");
    }

    public String RunScript(String strInputXML) throws JTSException {
        boolean status = false;
        try {
            adminError = 0;
            XMLParser cabparser = new XMLParser(strInputXML);
            cabparser.getValueOf("CabinetName").trim();
            // Passes the request's Script text to RunScript for the named cabinet.
            status = new RunScript().runUpdateScript(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("Script"));
            if (!status) {
                adminError = -1029;
            }
        } catch (JTSException e) {
            throw e;
        }
        return generateXML("RunScript");
    }

    public String GetGlobalProcedureList(String strInputXML) throws JTSException {
        StringBuilder outputXML = new StringBuilder(100);
        try {
            XMLParser cabparser = new XMLParser(strInputXML);
            // The list depends only on the database type and the first character of CabinetType,
            // so no cabinet is opened. An empty CabinetType makes charAt throw, and that exception
            // is passed on to the caller.
            String outputList = new GetProcedureList(cabparser.getValueOf("DatabaseType"),
                    cabparser.getValueOf("CabinetType").charAt(0)).getAllProcList();
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetGlobalProcedureList", 'A'));
            outputXML.append(generator.writeValueOf("Status", "0"));
            outputXML.append(generator.writeValueOf("Procedures", outputList));
            outputXML.append(generator.closeOutputFile("GetGlobalProcedureList"));
        } catch (JTSException e) {
            throw e;
        }
        return outputXML.toString();
    }

    public String GetExistingProcedureList(String strInputXML) throws JTSException {
        StringBuilder outputXML = new StringBuilder(100);
        try {
            XMLParser cabparser = new XMLParser(strInputXML);
            // Lists the procedures that already exist in the named cabinet. The cabinet access
            // happens inside GetProcedureList.
            String outputList = new GetProcedureList(cabparser.getValueOf("CabinetName")).getExistProcList();
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetExistingProcedureList", 'A'));
            outputXML.append(generator.writeValueOf("Status", "0"));
            outputXML.append(generator.writeValueOf("Procedures", outputList));
            outputXML.append(generator.closeOutputFile("GetExistingProcedureList"));
        } catch (JTSException e) {
            throw e;
        }
        return outputXML.toString();
    }


    public String UpgradeCabinet(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        XMLParser cabparser = new XMLParser(strInputXML);
        try {
            String cabName = cabparser.getValueOf("CabinetName").trim();
            StringBuilder svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            BufferedReader br = null;
            String line = null;
            int startIndex = 0;
            String existingCabinet;
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while (!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
            if (startIndex == -1) {
                adminError = -1019;
            } else {
                StringBuilder driverBuff = new StringBuilder();
                br = new BufferedReader(new FileReader(PropPath + File.separator + ServerProperty.getReference().getIniPath() + File.separator + "DatabaseDriver.xml"));
                do {
                    line = br.readLine();
                    if (line != null)
                        driverBuff.append(line);
                    driverBuff.append("\n");
                } while (line != null);
                br.close();
                br = null;
                XMLParser driverParser = new XMLParser(driverBuff.toString());
                int noOfFields = driverParser.getNoOfFields("DriverInfo");
                String strDriverName = null;
                String strDriverURL = null;
                String strDriverType = null;
                String strOdbcDriverName = null;
                // ConnectionHandler supplies the cabinet's stored user, password, database type,
                // cabinet type, IP, driver and URL. The request gives only the name.
                ConnectionHandler conHandler = new ConnectionHandler(cabName);
                String strUserName = conHandler.dbInfo.getUserName().trim();
                String strUserSecretWord = conHandler.dbInfo.getPassword().trim();
                // The database type is lower-cased in the English locale so the equals checks
                // below match stored values in any case.
                String strDatabaseType = conHandler.dbInfo.DatabaseType.trim().toLowerCase(Locale.ENGLISH);
                char chCabinetType = conHandler.dbInfo.CabinetType;
                if (noOfFields > 0) {
                    int startDriverIndex = 0;
                    int endDriverIndex = 0;
                    if (strDatabaseType.equals("mssql"))
                        strOdbcDriverName = "SQL Server";
                    else if (strDatabaseType.equals("oracle"))
                        strOdbcDriverName = "";
                    else if (strDatabaseType.equals("postgres"))
                        strOdbcDriverName = "";
                    // Same driver lookup as AssociateCabinet: the first DriverInfo of the matching
                    // ServerType decides whether the DSN is rebuilt.
                    while (noOfFields-- > 0) {
                        startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
                        endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);
                        if (!(driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex).equalsIgnoreCase(strDatabaseType))) continue;
                        strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex);
                        // For DriverType 3, the DSN named after the cabinet is deleted and
                        // recreated from the stored IP and credentials. A failed create sets
                        // -1026, which skips the upgrade scripts below.
                        if (strDriverType.equals("3")) {
                            DSNOperation.deleteDSN(cabName, strOdbcDriverName);
                            boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName, conHandler.dbInfo.IP.trim(), strUserName, strUserSecretWord);
                            if (!(finalStatus))
                                adminError = -1026;
                        }
                        break;
                    }
                }
                // The cabinet's own driver and URL, as the server's pools open it.
                strDriverName = conHandler.dbInfo.driverName;
                strDriverURL = conHandler.dbInfo.driverURL;
                Class.forName(strDriverName);
                Connection con = null;
                try {
                    if (strDatabaseType.equals("mssql")) {
                        Properties connectionInfo = new Properties();
                        connectionInfo.put("user", strUserName);
                        connectionInfo.put("password", strUserSecretWord);
                        connectionInfo.put("DatabaseName", cabName);
                        con = DriverManager.getConnection(strDriverURL, connectionInfo);
                    } else
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    if (con == null)
                        adminError = -1021;
                    else {
                        if (adminError == 0) {
                            // Cabinet types R, B and 7 run the PRT scripts. The Pre script runs
                            // with its failures ignored, then PRTUpdateScript, whose false result
                            // gives -1029, and then the Post script only after that main script
                            // succeeded.
                            if (chCabinetType == 'R' || chCabinetType == 'B' || chCabinetType == '7') {
                                boolean status = false;
                                try {
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPre", 'R', 'N', "~");
                                } catch (Exception exp) {
                                }
                                try {
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPre", 'R', 'N', "~");
                                } catch (Exception exp) {
                                }
                                status = new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScript", 'R', 'Y');
                                if (!(status))
                                    adminError = -1029;
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPost", 'R', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "PRTUpdateScriptPost", 'R', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                            }
                        }
                        if (adminError == 0) {
                            // Types I, B and 7 run the SQL scripts in the same Pre, main, Post
                            // order. For B and 7 they run only if the PRT scripts succeeded,
                            // because of the adminError check.
                            if (chCabinetType == 'I' || chCabinetType == 'B' || chCabinetType == '7') {
                                boolean status = false;
                                try {
                                    new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScriptPre", 'I', 'N', "~");
                                } catch (Exception exp) {
                                }
                                status = new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScript", 'I', 'Y');
                                if (!(status))
                                    adminError = -1029;
                                if (status) {
                                    try {
                                        new UpgradeCabinet().runUpdateScript(con, strDatabaseType, "SQLUpdateScriptPost", 'I', 'N', "~");
                                    } catch (Exception exp) {
                                    }
                                }
                            }
                        }
                    }
                } catch (JTSException jtsE) {
                    // A JTSException keeps its own error code and message. Any other failure is
                    // logged and reported as -1021, the connection error.
                    adminError = jtsE.getErrorCode();
                    strErrorMessage = jtsE.getMessage();
                } catch (Exception exp) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
                    adminError = -1021;
                }
                // The connection is closed whether the scripts succeeded or not.
                if (con != null)
                    con.close();
            }
        } catch (FileNotFoundException fileE) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", fileE);
            adminError = -1001;
            strErrorMessage = fileE.getMessage();
        } catch (IOException ioE) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", ioE);
            adminError = -1001;
            strErrorMessage = ioE.getMessage();
        } catch (Exception exp) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
            adminError = -1001;
            strErrorMessage = exp.getMessage();
        } finally {
            if (adminError != 0) {
                // Error mapping matches AssociateCabinet: -1021 gets its fixed message and -1001
                // keeps the exception text.
                if (adminError == -1021)
                    strErrorMessage = "Error in connecting to the specified cabinet";
                else if (adminError != -1001)
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }

        }
        return generateXML("UpgradeCabinet");
    }

    public String UnlockUser(String strInputXML) throws JTSException
	{
		adminError=0;
		strErrorMessage=null;
		ResultSet rs=null;
		Statement stmt=null;
        StringBuilder outputXML=new StringBuilder();
	  try
	  {
		XMLParser cabParser = new XMLParser(strInputXML);
		String strCabinetName = cabParser.getValueOf("CabinetName");
		// UserName and UserPassword here belong to the cabinet user being unlocked, who must prove
		// the password. The cabinet's own database account comes from the server XML.
		String strUserNameIn=cabParser.getValueOf("UserName");
		String strUserSecretWordIn=cabParser.getValueOf("UserPassword");

        StringBuilder svrXml = ServerXML.getXML();
        XMLParser toParse = new XMLParser(svrXml.toString());
		int startIndex = 0;
        String strExistingCabinet;
		do{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
		  }while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

		if(startIndex==-1)
		{ 
			adminError = -1019;
		}
		else
		{
			Connection con = null;
			String strUserName = toParse.getValueOf("UserName", startIndex, 0);
			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
            byte[] decodedArray = EncodeImage.decodeImageData(encodedSecret);
            String strUserSecretWord = new String(JTSSecurity.decode(decodedArray), "UTF-8");
            String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
			String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
			String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			byte[] storedSecret;
			Class.forName(strDriverName);
			if(strDatabaseType.equalsIgnoreCase("mssql"))
			{
				Properties props = new Properties();
      	       	props.put("user", strUserName);
       	     	props.put("password", strUserSecretWord);
       	     	props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName",strCabinetName);
				con=DriverManager.getConnection(strDriverURL,props);
			}
			else
				con=DriverManager.getConnection(strDriverURL,strUserName,strUserSecretWord);
			if(con == null){
				adminError = -1021;	// no connection to the cabinet
			}

        	int UserIndex = -1;
			stmt=con.createStatement();
			rs=null;
			String strSecretWordSensitivity=null;
			String strSecretWordAlgorithm=null;
			if(strDatabaseType.equalsIgnoreCase("mssql"))
			{
                // Fetches the user's index, stored hash, salt or key and personal algorithm in one
                // query, with the name's quotes doubled.
                rs=stmt.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'" + strUserNameIn.trim().toUpperCase().replace("'","''") + "'");
			}
			else
			{
                rs=stmt.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '" + strUserNameIn.trim().toUpperCase().replace("'","''") + "'");
			}

			if(rs.next())
			{
				UserIndex = rs.getInt(1);
				storedSecret = rs.getBytes(2);
				String strSecretWordSalt = rs.getString(3);
				strSecretWordAlgorithm = rs.getString(4);
                // Licence rows supply the sensitivity setting and, when the user has no algorithm
                // of their own, the default algorithm.
                rs=stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");	
				if(rs!=null)
                {
					while(rs.next())
                    {
						strSecretWordSensitivity = rs.getString(1); 
						// the user's own algorithm wins over the licence default
						if("".equals(strSecretWordAlgorithm) || strSecretWordAlgorithm==null)
						{
							strSecretWordAlgorithm = rs.getString(2);
						}
                    }
					rs.close();
                }
                JTSSecurity jtsSec=new JTSSecurity();
                byte[] bytSecr = jtsSec.encode(strUserSecretWordIn, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                jtsSec=null;
			   rs.close();
				stmt.close();
               // On a match, usersecurity is reset: the user is unlocked, the failed-attempt count
               // goes to 0 and LastUnlockTime is stamped with a time expression chosen by database
               // type.
               if(!(Arrays.equals(storedSecret,bytSecr)))
					adminError = -1020;	// invalid user name or password
				else{
						if(strDatabaseType.equalsIgnoreCase("mssql")){
						stmt=con.createStatement();
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0,LastUnlockTime=GetDate() where UserIndex = " + UserIndex);
					}
					else if(strDatabaseType.equalsIgnoreCase("oracle")){
						stmt=con.createStatement();
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0,LastUnlockTime=SYSDATE1 where UserIndex = " + UserIndex);
					}else{
						stmt=con.createStatement();
						stmt.executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0, LastUnlockTime=NOW() where UserIndex = " + UserIndex);
				}               
            }
			}
			else
			 	adminError = -1020;	// invalid user name
		  // The connection is closed on every path that reaches here, whether or not the password
		  // matched.
		  con.close();
		}
		}
		catch(SQLException sq){
            DatabaseTransactionServer.writeErrorLog(null, null, "", sq);
            adminError=-1001;
            strErrorMessage=sq.getMessage();
        }catch(Exception e){
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError=-1001;
        	strErrorMessage=e.getMessage();
        }finally{
        	if(adminError!=0){
                if(adminError!=-1001)
	                strErrorMessage=new JTSAdminError(adminError).getMessage();
            	throw new JTSException(adminError,strErrorMessage);
        	}
        }
		return generateXML("UnlockUser");
	}
	public String EnableDisableXML(String strInputXML)throws JTSException{
		String outputList;       
        StringBuilder outputXML=new StringBuilder(100);
		try{
			String xmlLogger;            
            XMLParser cabparser = new XMLParser(strInputXML);
			outputList = cabparser.getValueOf("EnableDisableFlag");                                            			
            StringBuilder svrXml = ServerXML.getXML();
            String newXML=null;
            XMLParser toParse = new XMLParser(svrXml.toString());			
			int startIndex = 0;
           	// startIndex and endIndex bound the text inside the first XMLLog element of the server
           	// XML.
           	startIndex = toParse.getStartIndex("XMLLog", startIndex, 0);
            int endIndex = toParse.getEndIndex("XMLLog", startIndex, 0);	                                  
            Properties prop=new Properties();
            prop.load(new FileInputStream(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties"));
            xmlLogger=prop.getProperty("log4j.logger.xmllog");
            StringTokenizer token=new StringTokenizer(xmlLogger,",");	
            token.nextToken();
            // The appender name is kept so only the level part of the logger value changes.
            String appenderName=token.nextToken();
                	// Y sets the xml logger to DEBUG and XMLLog to True, and N sets OFF and False.
                	// Any other flag changes neither, yet the file is still saved and reloaded.
                	if(outputList.equalsIgnoreCase("Y")){                	
						prop.put("log4j.logger.xmllog","DEBUG,"+appenderName);
                    	// The slice keeps the tags and swaps only their content. Trimming removes
                    	// any whitespace at the cut points.
                    	newXML=svrXml.toString().substring(0, startIndex).trim() + "True" +svrXml.toString().substring(endIndex).trim(); 
                    	ServerXML.setServerXML(newXML);
					}
                    if(outputList.equalsIgnoreCase("N")){					
                    	prop.put("log4j.logger.xmllog","OFF,"+appenderName);
                    	newXML=svrXml.toString().substring(0, startIndex).trim() + "False" +svrXml.toString().substring(endIndex).trim(); 
                    	ServerXML.setServerXML(newXML);					
					}
			prop.store(new FileOutputStream(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties"),null);
    		// PropertyConfigurator reloads log4j from the saved file, so the new level takes
    		// effect in the running server. DatabaseTransactionServer's in-memory copies used by
    		// ChangeServerProperty are not updated here.
    		PropertyConfigurator.configure(this.PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties");				
            XMLGenerator generator=new XMLGenerator();
        	outputXML.append(generator.createOutputFile("EnableDisableXML",'A'));
        	outputXML.append(generator.writeValueOf("Status","0"));
        	outputXML.append(generator.closeOutputFile("EnableDisableXML"));
		}catch(Exception e){
			// Any failure is thrown at once as -1001 with the exception message.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            adminError=-1001;
            strErrorMessage=e.getMessage();
            throw new JTSException(adminError, strErrorMessage);
		}
		return outputXML.toString();	
	}
	/**
	 * Builds the standard success reply, the service's output element holding Status 0. A failure
	 * is only logged, and whatever was built so far is returned.
	 */
	public String generateXML(String serviceName){
		StringBuilder outputXML=new StringBuilder();
		try{
			XMLGenerator generator=new XMLGenerator();
            outputXML.append(generator.createOutputFile(serviceName,'A'));
            outputXML.append(generator.writeValueOf("Status",String.valueOf(0)));
            outputXML.append(generator.closeOutputFile(serviceName));
		}catch(Exception ex){
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		}
		return outputXML.toString();
	}


	public String EnableDisableTrace(String strInputXML) throws JTSException {
		adminError = 0;
		Connection con = null;
		strErrorMessage = null;
		CallableStatement cstmt = null;
		StringBuilder outputXML = new StringBuilder();
		try {
			XMLParser cabParser = new XMLParser(strInputXML);
			String strCabinetName = cabParser.getValueOf("CabinetName");
			String EnableDisableFlag = cabParser.getValueOf("EnableDisableFlag");
			String DBUserDumpDest = cabParser.getValueOf("DBUserDumpDest");
			// An empty TraceId becomes "0", since the disable call parses it as an integer.
			String TraceId = cabParser.getValueOf("TraceId");
			if (TraceId.equals(""))
				TraceId = "0";
			// Get the Cab info & con info from server
			StringBuilder svrXml = ServerXML.getXML(); // DB
														// Transaction
														// server
			XMLParser toParse = new XMLParser(svrXml.toString()); // DB
																	// Transaction
																	// server
			int startIndex = 0;
			String strExistingCabinet;
			int dbType = 0;
			String strValue = null;
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if (startIndex == -1)
				adminError = -1019;
			else {
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);

				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),
						"UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);// driver
																						// name
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);// driver
																						// url
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				Class.forName(strDriverName);
				// Only mssql and oracle cabinets get a connection here.
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				if (dbType == 2) {
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				}
				if (adminError == 0) {
					if (dbType == 1) {
						// For mssql, flag Y calls EnableTrace and reports the status, the new
						// trace id and any error text from its output parameters. Flag N calls
						// DisableTrace for TraceId and reads the status from the first result set
						// and the error text from the second.
						if (EnableDisableFlag.equalsIgnoreCase("Y")) {
							cstmt = con.prepareCall("exec EnableTrace ?,?,?,?,?");
							if (strCabinetName.equals(""))
								cstmt.setNull(1, java.sql.Types.CHAR);
							else
								cstmt.setString(1, strCabinetName);

							cstmt.setString(2, EnableDisableFlag);
							cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
							cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
							cstmt.registerOutParameter(5, java.sql.Types.CHAR);
							cstmt.execute();
							int dbStatus = cstmt.getInt(3);
							int traceIndex = cstmt.getInt(4);
							String TraceError = cstmt.getString(5);
							XMLGenerator generator = new XMLGenerator();
							outputXML.append(generator.createOutputFile("EnableDisableTrace", 'A'));
							outputXML.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
							outputXML.append(generator.writeValueOf("TraceId", String.valueOf(traceIndex)));
							outputXML.append(generator.writeValueOf("TraceError", TraceError));
							outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
							cstmt.close();
						} else if (EnableDisableFlag.equalsIgnoreCase("N")) {
							cstmt = con.prepareCall("exec DisableTrace ?,?,?");
							if (strCabinetName.equals(""))
								cstmt.setNull(1, java.sql.Types.CHAR);
							else
								cstmt.setString(1, strCabinetName);

							cstmt.setString(2, EnableDisableFlag);
							cstmt.setInt(3, Integer.parseInt(TraceId));
							cstmt.execute();
							ResultSet rs = cstmt.getResultSet();

							XMLGenerator generator = new XMLGenerator();
							outputXML.append(generator.createOutputFile("EnableDisableTrace", 'A'));
							if (rs != null && rs.next()) {
								int dbStatus = rs.getInt(1);
								outputXML.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
							}
							if (cstmt.getMoreResults()) {
								rs = cstmt.getResultSet();
								if (rs.next()) {
									String TraceError = rs.getString(1);
									outputXML.append(generator.writeValueOf("TraceError", TraceError));
								}
							}
							outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
							rs.close();
							cstmt.close();
						}
					}
				}
				if (adminError == 0) {
					// Oracle calls EnableTrace with the flag and DBUserDumpDest for both Y and N,
					// and reports the status returned in parameter 4.
					if (dbType == 2) {
						cstmt = con.prepareCall("{call EnableTrace(?,?,?,?)}");

						cstmt.setString(1, strCabinetName);
						cstmt.setString(2, EnableDisableFlag);
						cstmt.setString(3, DBUserDumpDest);

						cstmt.registerOutParameter(4, java.sql.Types.INTEGER);

						cstmt.execute();

						int dbStatus = cstmt.getInt(4);

						XMLGenerator generator = new XMLGenerator();
						outputXML.append(generator.createOutputFile("EnableDisableTrace", 'A'));
						outputXML.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
						outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
						cstmt.close();
					}
				}
				con.close();
			}

		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		// The reply's Status is the procedure's own code, not adminError, so a failing trace call
		// can still return normally.
		return (outputXML.toString());
	}

	public String UpgradeLicense(String strInputXML) throws JTSException, ParseException {
		adminError = 0;
		strErrorMessage = null;
		int dbType = 0;
		int flag = 1;

		int startIndex = 0;
		String strExistingCabinet, strDatabaseType = null;

		XMLParser cabParser = new XMLParser(strInputXML);
		// The CD key is decrypted first. Every licence count and name below is then read from the
		// decrypted key through GetNoOfUsersLic.
		String CDValue = cabParser.getValueOf("CDKey");
		// Get the Cab info & con info from server
		StringBuilder svrXml = ServerXML.getXML();
		XMLParser toParse = new XMLParser(svrXml.toString());

		String strCabinetName = cabParser.getValueOf("CabinetName");
		GetNoOfUsersLic GNOofUser = new GetNoOfUsersLic();
		CDValue = GetCDKey.decryptCDKey(CDValue);
		Date currentDate = new Date();

		// Expiry text is parsed as day/month/year followed directly by hours:minutes:seconds. Text
		// that cannot be parsed raises ParseException, which this method declares.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");

		String expiryDate = new GetNoOfUsersLic().getExpiryDate(CDValue); // fetching
																			// Expiry
																			// Date
																			// for
																			// given
																			// CDkey;

		Date expiry = null;
		expiry = dateFormat.parse(expiryDate);
		// A key whose expiry is already past fails with -1047 before any cabinet is looked up.
		if (currentDate.compareTo(expiry) > 0) {
			throw new JTSException(-1047, new JTSAdminError(-1047).getMessage());

		}
		int NoOfLicenses = GNOofUser.getNoOfUsers(CDValue);
		// No of Concurrent Users
		int MaxLogUsers = GNOofUser.GetConUser(CDValue);
		// No of Fixed Users
		int FixedNoOfUsers = GNOofUser.GetFixedUser(CDValue);
		// For the optional counts, -3333 from the key is replaced by a default: 0 for most counts
		// and 5 for default system users.
		if (FixedNoOfUsers == -3333)
			FixedNoOfUsers = 0;

		// No of SystemType User
		int SNoOfUsers = GNOofUser.GetSTypeUser(CDValue);
		if (SNoOfUsers == -3333)
			SNoOfUsers = 0;

		// No of External Portal User
		int noOfExternalPortalUser = GNOofUser.GetExternalPortalUser(CDValue);
		if (noOfExternalPortalUser == -3333)
			noOfExternalPortalUser = 0;

		// No of Internal Portal User
		int noOfInternalPortalUser = GNOofUser.GetInternalPortalUser(CDValue);
		if (noOfInternalPortalUser == -3333)
			noOfInternalPortalUser = 0;

		// No of Default System Users
		int noOfDefaultSystemUser = GNOofUser.GetDefaultSystemUser(CDValue);
		if (noOfDefaultSystemUser == -3333)
			noOfDefaultSystemUser = 5;

		// Max No Of Concurrent System Type Users
		int concurrentSTypeLic = GNOofUser.GetMaxConcurrentSTypeUser(CDValue);
		if (concurrentSTypeLic == -3333)
			concurrentSTypeLic = 0;

		// Max No Of Concurrent External Portal User
		int concurrentExtPortalUserLic = GNOofUser.GetMaxConcurrentExtPortalUser(CDValue);
		if (concurrentExtPortalUserLic == -3333)
			concurrentExtPortalUserLic = 0;

		// Max No Of Concurrent Internal Portal User
		int concurrentIntPortalUserLic = GNOofUser.GetMaxConcurrentIntPortalUser(CDValue);
		if (concurrentIntPortalUserLic == -3333)
			concurrentIntPortalUserLic = 0;

		// Flexibility Count
		int flexibilityCount = GNOofUser.GetFlexibilityCount(CDValue);
		if (flexibilityCount == -3333)
			flexibilityCount = 0;

		// Trail
		int noOfTrailDays = GNOofUser.GetEvaluation(CDValue);

		String clientName = GNOofUser.getClientName(CDValue);

		String envType = new GetNoOfUsersLic().getEnvironmentType(CDValue);

		// -3333 as the client name becomes null before it is passed on.
		if ("-3333".equals(clientName)) {
			clientName = null;
		}

		String appName = new GetNoOfUsersLic().getApplicationName(CDValue);

		// Any negative count, or -2222 or -3333 in the client name, application name or
		// environment type, rejects the key with -1031. A -3333 client name was already turned
		// into null and passes. The trial-day count must also be non-negative.
		if (NoOfLicenses >= 0 && MaxLogUsers >= 0 && FixedNoOfUsers >= 0 && SNoOfUsers >= 0
				&& noOfExternalPortalUser >= 0 && noOfInternalPortalUser >= 0 && noOfDefaultSystemUser >= 0
				&& concurrentSTypeLic >= 0 && concurrentExtPortalUserLic >= 0 && concurrentIntPortalUserLic >= 0
				&& flexibilityCount >= 0 && noOfTrailDays >= 0 && !"-2222".equals(clientName)
				&& !"-2222".equals(appName) && !"-3333".equals(appName) && !"-3333".equals(envType)
				&& !"-2222".equals(envType)) {
			StringBuilder outputXML = new StringBuilder();
			try {
				// Get the cabinet info from server
				startIndex = 0;
				do {
					startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
					strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
				} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
				if (startIndex == -1)
					adminError = -1019;
				else {
					String strUserName = toParse.getValueOf("UserName", startIndex, 0);
					String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);

					// IP address and port of the server
					String strsrvrport = toParse.getValueOf("Port", startIndex, 0);
					int srvrport = 0;
					if (!strsrvrport.equals(""))
						srvrport = Integer.parseInt(strsrvrport);

					String srvrip = toParse.getValueOf("IP", startIndex, 0);
					strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
					String strValue = null;
					{
						Connection con = null;
						String strUserSecretWord = new String(
								JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
						// Get dbType
						dbType = 0;
						if (strDatabaseType.equalsIgnoreCase("mssql"))
							dbType = 1;
						else if (strDatabaseType.equalsIgnoreCase("oracle"))
							dbType = 2;
						else if (strDatabaseType.equalsIgnoreCase("postgres"))
							dbType = 3;

						// CreateLicense writes the licence into the cabinet using the stored IP,
						// port and credentials. An empty Port is passed as 0.
						CreateLicense CLic = new CreateLicense(dbType);
						CLic.createLicenses(strCabinetName, NoOfLicenses, srvrip, srvrport, strUserName,
								strUserSecretWord, MaxLogUsers, FixedNoOfUsers, SNoOfUsers, noOfExternalPortalUser,
								noOfInternalPortalUser, noOfDefaultSystemUser, concurrentSTypeLic,
								concurrentExtPortalUserLic, concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays,
								DatabaseTransactionServer.charSet, clientName, appName, envType);
					}
				}

				// A missing cabinet has already set -1019, which the finally block throws in place
				// of this reply.
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("UpgradeLicense", 'A'));
				outputXML.append(generator.writeValueOf("Status", "0"));
				outputXML.append(generator.closeOutputFile("UpgradeLicense"));
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				adminError = -1001;
				strErrorMessage = e.getMessage();
			} finally {
				if (adminError != 0) {
					if (adminError != -1001)
						strErrorMessage = new JTSAdminError(adminError).getMessage();
					throw new JTSException(adminError, strErrorMessage);
				}
			}
			return (outputXML.toString());
		} else {
			adminError = -1031;
			strErrorMessage = new JTSAdminError(adminError).getMessage();
			throw new JTSException(adminError, strErrorMessage);
		}
	}

	/**
	 * Replaces the text between the first <UserPassword> and the first </UserPassword> in input
	 * with that password decoded. For example,
	 * "<A><UserPassword>x</UserPassword></A>" becomes "<A><UserPassword>" + decoded +
	 * "</UserPassword></A>".
	 */
	public String alterCabinetProperty(XMLParser toParse, String input) {
		String initialString = null;
		String finalString = null;
		String newStr = null;
		String startSecretTag = "<UserPassword>";
		String endSecretTag = "</UserPassword>";

		// Returns null when input has no <UserPassword> tag, and returns input unchanged when
		// decoding throws.
		String secret = new XMLParser(input).getValueOf("UserPassword");
		try {
			int startIndex = input.indexOf(startSecretTag);
			if (startIndex > -1) {
				initialString = input.substring(0, startIndex + startSecretTag.length());

				int endIndex = input.indexOf(endSecretTag);
				finalString = input.substring(endIndex);
				newStr = initialString + new String(JTSSecurity.decode(EncodeImage.decodeImageData(secret)), "UTF-8")
						+ finalString;
			}
			return newStr;
		} catch (Exception ex) {
			return input;
		}
	}



	/**
	 * Copies the patch described in PatchDetails.xml into the named cabinet's PDBPatchDetails
	 * table, unless a row with that patch name already exists.
	 */
	public String SetPatchDetails(String strInputXML) throws JTSException
	{
		BufferedReader br = null;

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser= new XMLParser(strInputXML);

		try
		{
			int dbType = 0;
			String strCabinetName = cabparser.getValueOf("CabinetName").trim();
			String strDriverName = null;
			String strDriverURL = null;
			String strDatabaseType = null;
			String strUserName = null;
			String encodedSecret = null;
			String strUserSecretWord = null;

			// PatchDetails.xml sits beside DatabaseDriver.xml, under PropPath and the server's
			// IniPath.
			br = new BufferedReader(new FileReader(PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "PatchDetails.xml"));

			String line;
			StringBuilder ptchXml = new StringBuilder();
			do {
				line = br.readLine();
				if (line != null) {
					ptchXml.append(line);
				}
				ptchXml.append("\n");
			} while (line != null);
			
			br.close();
			br=null;
			
			XMLParser ptchParse= new XMLParser(ptchXml.toString());
			
			// Only the first value of each field is read, so the file describes a single patch.
			String PatchName=ptchParse.getValueOf("PatchName");
			String PatchReleasedDate =ptchParse.getValueOf("PatchReleasedDate");
			String PatchApplicationDate =ptchParse.getValueOf("PatchApplicationDate");
			String PatchContents =ptchParse.getValueOf("PatchContents");
			String PatchDescription =ptchParse.getValueOf("PatchDescription");

			StringBuilder svrXml = ServerXML.getXML();

			XMLParser toParse= new XMLParser(svrXml.toString());
	
			int startIndex = 0;
		
			String strExistingCabinet;

			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));

			if (startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName = toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			if (strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if (strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			Class.forName(strDriverName);

			Connection con = null;
			ResultSet rs = null;
			
			if (dbType == 1)
			{
				Properties props = new Properties();
				props.put("user",strUserName);
				props.put("password",strUserSecretWord);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", strCabinetName);
				con = DriverManager.getConnection(strDriverURL, props);
			}
			else
			{
				con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
			}

			if (con == null)
			{
				adminError = -1021;
			}
				
			Statement stmt=con.createStatement();

			if (strDatabaseType.equalsIgnoreCase("mssql"))
			{
				// The duplicate check compares trimmed, upper-cased names, so associating the same
				// cabinet again does not add a second row.
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// mssql inserts the date texts as given and supplies no PatchId.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values "+""
							+ "('"+PatchName.replace("'", "''")+"'"
							+","+"'"+PatchReleasedDate.replace("'", "''")+"'"
							+","+"'"+PatchApplicationDate.replace("'", "''")+"'"
							+","+"'"+PatchContents.replace("'", "''")+"'"
							+","+"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
					
			}
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
			{
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// Oracle takes PatchId from PATCHSEQ.NEXTVAL and converts both dates with the
					// pattern YYYY-MM-DD HH24:MI:SS, so PatchDetails.xml must use that form.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchId,PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values " + ""
							+ "(PATCHSEQ.NEXTVAL"
							+","+"'"+PatchName.replace("'", "''")+"'"
							+","+"TO_DATE(" + "'"+PatchReleasedDate.replace("'", "''")+"'"
							+","+"'YYYY-MM-DD HH24:MI:SS')"
							+","+"TO_DATE(" + "'"+PatchApplicationDate.replace("'", "''")+"'"
							+","+"'YYYY-MM-DD HH24:MI:SS')"
							+","+"'"+PatchContents.replace("'", "''")+"'"
							+","+"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
			}
			else
			{
				rs=stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+ PatchName.trim().toUpperCase().replace("'", "''")+"'");
				
				if(rs.next() == false)
				{
					// Postgres takes PatchId from nextval('PatchSeq') and reads both dates with
					// TO_TIMESTAMP and the same pattern.
					stmt.executeUpdate("Insert into PDBPatchDetails(PatchId,PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription)values " + ""
							+ "(nextval('PatchSeq')"
							+ "," +"'"+PatchName.replace("'", "''")+"'"
							+ "," + "TO_TIMESTAMP(" + "'"+PatchReleasedDate.replace("'", "''")+"'"
							+ "," +"'YYYY-MM-DD HH24:MI:SS')"
							+ "," +"TO_TIMESTAMP(" + "'"+PatchApplicationDate.replace("'", "''")+"'"
							+ "," +"'YYYY-MM-DD HH24:MI:SS')"
							+ "," +"'"+PatchContents.replace("'", "''")+"'"
							+ "," +"'"+PatchDescription.replace("'", "''")+"'"+")");
				}
			}
				
			if (con != null)
			{
				rs.close();
				stmt.close();
				con.close();
			}

		} catch (FileNotFoundException e) {
			// Caught exceptions are logged without setting adminError. Only the -1019 or -1021 set
			// earlier makes this method throw, so file or SQL errors do not fail AssociateCabinet.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		finally
		{	
			
			if (adminError != 0)
			{
				if (adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("SetPatchDetails");
		
	}
	
	
	public String GetPatchDetails(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;

		XMLParser cabparser= new XMLParser(strInputXML);
		StringBuilder outputXML = new StringBuilder();
			
	
		try {
			
			int dbType = 0;
			String strCabinetName = cabparser.getValueOf("CabinetName").trim();
			
			String strDriverName = null;
			String strDriverURL = null;
			String strDatabaseType = null;
			String strUserName = null;
			String encodedSecret = null;
			String strUserSecretWord = null;
			
			StringBuilder svrXml = ServerXML.getXML();
			
			XMLParser toParse = new XMLParser(svrXml.toString());
	
			int startIndex = 0;
		
			String strExistingCabinet;

			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));

			if (startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName = toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),"UTF-8");
				strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			if (strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if (strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if (strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			Class.forName(strDriverName);

			Connection con = null;
					
			ResultSet rs = null;
			
			if (dbType == 1)
			{
				Properties props = new Properties();
				props.put("user",strUserName);
				props.put("password",strUserSecretWord);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", strCabinetName);
				con = DriverManager.getConnection(strDriverURL, props);
			}
			else
				{
				con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
	
			if (con == null)
			{
				adminError = -1021;
			}
			Statement stmt=con.createStatement();

				if (adminError == 0)
				{
					
					XMLGenerator generator = new XMLGenerator();
					// Lists every patch row. The total count and the build version follow as
					// separate elements after the list.
					String sqlquery =("SELECT PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription From PDBPatchDetails");
					rs=stmt.executeQuery(sqlquery);

					// This is the single-argument createOutputFile, unlike the two-argument form
					// with 'A' used elsewhere.
					outputXML.append(generator.createOutputFile("GetPatchDetails"));
					outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0))+"\n");
					outputXML.append("<Patches>\n");

						while (rs.next())
						{
						
							outputXML.append("<Patch>\n");
							
							String PatchName =rs.getString(1);
							// wasNull after each getString sends null for a NULL column, so trim
							// is never called on a null value.
							outputXML.append(generator.writeValueOf("PatchName", rs.wasNull() ? null : PatchName.trim()));
							outputXML.append("\n");
							
							String PatchReleasedDate=rs.getString(2);
							outputXML.append(generator.writeValueOf("PatchReleasedDate", rs.wasNull() ? null : PatchReleasedDate.trim()));
							outputXML.append("\n");
							
							String PatchApplicationDate =rs.getString(3);
							outputXML.append(generator.writeValueOf("PatchApplicationDate", rs.wasNull() ? null : PatchApplicationDate.trim()));
							outputXML.append("\n");
							
							String PatchContents =rs.getString(4);
							outputXML.append(generator.writeValueOf("PatchContents", rs.wasNull() ? null : PatchContents.trim()));
							outputXML.append("\n");
							
							String PatchDescription=rs.getString(5);
							outputXML.append(generator.writeValueOf("PatchDescription", rs.wasNull() ? null : PatchDescription.trim()));
							outputXML.append("\n");
						
							outputXML.append("</Patch>\n");
						}
						outputXML.append("</Patches>\n");
						
						//Getting total number of patch details.
						rs=stmt.executeQuery("SELECT Count(*) From PDBPatchDetails");

						if (rs != null && rs.next())
						{
							rs.getInt(1);
							outputXML.append(generator.writeValueOf("TotalNoOfPatches", String.valueOf(rs.getInt(1))));
							outputXML.append("\n");
						}
						
						//Getting Build Version details.
								 
						rs=stmt.executeQuery("SELECT BuildVersion From PDBCabinet");
						if (rs != null && rs.next())
						{
							
							String BuildVersion =rs.getString(1);
							outputXML.append(generator.writeValueOf("BuildVersion", rs.wasNull() ? null : BuildVersion.trim()));
							outputXML.append("\n");
						}
												
						outputXML.append(generator.closeOutputFile("GetPatchDetails"));
						rs.close();
		}
		if (con != null)
		{
		rs.close();	
		stmt.close();
		con.close();
		}

		}
		
		catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} 
		
		catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		
		finally
		{
			if (adminError != 0)
			{
				if (adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		
		}
			return	outputXML.toString();
	
	}

    /** Reports the JVM heap sizes and the peak thread count.
    */
    
   
    public String getJVMDetails(String inputXML) throws JTSException
    {
        			
    	String strOutputBuffer = null;
		
    	XMLParser parser = null;
    	XMLGenerator generator = null;  
    	generator=new XMLGenerator(); //Generate the output XML
        parser = new XMLParser(inputXML);
        //Open the output element for the service
        String serviceName= parser.getServiceName('A');      
        strOutputBuffer = generator.createOutputFile(serviceName);
        												
		try {
					
		strOutputBuffer += "<JvmDetails>\n";
			//Total, maximum and free memory of the Java virtual machine
			strOutputBuffer += generator.writeValueOf("HeapSpace", String.valueOf(Runtime.getRuntime().totalMemory()));	
			strOutputBuffer += generator.writeValueOf("MaxHeapSize", String.valueOf(Runtime.getRuntime().maxMemory()));
			strOutputBuffer += generator.writeValueOf("FreeHeapSpace", String.valueOf(Runtime.getRuntime().freeMemory()));
			// This is the peak thread count of the JVM, not the number of threads alive now.
			strOutputBuffer += generator.writeValueOf("NoOfThreads", String.valueOf(ManagementFactory.getThreadMXBean().getPeakThreadCount ()));
		strOutputBuffer += "</JvmDetails>\n";
		strOutputBuffer += generator.writeValueOf("Status", String.valueOf(0));
				
		} catch(Exception e) {
			// Errors are written into the reply as Error and errorcode elements instead of being
			// thrown.
			strOutputBuffer += generator.writeValueOf("Error", "Error in getting log details");
			strOutputBuffer += generator.writeValue("errorcode", e.getMessage());
		}

		
        strOutputBuffer += generator.closeOutputFile(serviceName);
        generator = null;

        return strOutputBuffer;

    }

	// ---- Server control and MSDE services, taken from the older 011 copy of this class ----

	// Stop JTS Server
	public String StopServer(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;

		DatabaseTransactionServer omniDocsTxnSrvrObject;
		
		try {
			// -1007 is set when no running server object is registered.
			omniDocsTxnSrvrObject = NGTxnSrvr.getServerObject();
			if (omniDocsTxnSrvrObject == null) {
				adminError = -1007;
			} else {
				XMLParser xmlParser = new XMLParser(strInput);
				String clientXMLReqFlag = xmlParser.getValueOf("StopForceFully");
				// Unless StopForceFully is Y, every configured cabinet is queried, and the server
				// refuses to stop while any user, system or process connection exists.
				if (!clientXMLReqFlag.equalsIgnoreCase("Y")) { // If Stop
																// Forcefully is
																// N
					ServerProperty  serverProperty;
					Enumeration cabList;
					int userConnection = 0;
					int systemConnection = 0;
					int processConnection = 0;
					serverProperty=ServerProperty.getReference();
					cabList = serverProperty.getCabinetList().keys();
					String databaseType = null;
					ResultSet rs = null;
					Connection con = null;
					while (cabList.hasMoreElements()) {
						String name = (String) cabList.nextElement();
						DatabaseInfo cabProperty;
						cabProperty = serverProperty.getCabinetProperty(name);
						databaseType = serverProperty.getDatabaseType(name);
						// A cabinet that cannot be reached is skipped after its stack trace is
						// printed, so it adds nothing to the counts.
						try {
							Class.forName(cabProperty.getDriverName());
							if (databaseType.equalsIgnoreCase("mssql")) {
								Properties props = new Properties();
								props.put("user", cabProperty.getUserID());
								props.put("password", cabProperty.getPassword());
								props.put("charSet", DatabaseTransactionServer.charSet);
								props.put("DatabaseName", name);
								con = DriverManager.getConnection(cabProperty.getDriverURL(), props);
							} else {
								con = DriverManager.getConnection(cabProperty.getDriverURL(), cabProperty.getUserID(), cabProperty
										.getPassword());
							}
							Statement stmt = con.createStatement();
							// Counts PDBConnection rows of type U and of type S, and process rows
							// in PSRegisterationTable that have a session id. Totals add up over
							// all cabinets.
							rs = stmt.executeQuery("Select Count(*) from PDBConnection where UserType = 'U'");
							if (rs.next())
								userConnection = userConnection + rs.getInt(1);
							rs = stmt.executeQuery("Select Count(*) from PDBConnection where UserType = 'S'");
							if (rs.next())
								systemConnection = systemConnection + rs.getInt(1);
							rs = stmt.executeQuery("Select Count(*) from PSRegisterationTable where Type = 'P' and SessionID is not null");
							if (rs.next())
								processConnection = processConnection + rs.getInt(1);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (con != null)
									con.close();
							} catch (SQLException se) {
							}
							con = null;
						}
					}//while loop ends
					int connections = userConnection + systemConnection + processConnection;
					if (connections > 0) {
						// The -1032 message lists the three totals, with JTSAdminError codes 1 and
						// 2 supplying the wording after the user and system counts.
						throw (new JTSException(-1032, userConnection + " " + new JTSAdminError(1).getMessage() + " " + processConnection + " Process server(s)" + " " + systemConnection + " " + new JTSAdminError(2).getMessage()));
					}
				}
				System.out.println("Omnidocs Server is going to stop...");
				// After stopping, the server object is cleared so that StartServer can create a
				// new one.
				omniDocsTxnSrvrObject.stopServer();
				NGTxnSrvr.setServerObject(null);
				System.out.println("Omnidocs Server has been stopped.");
			}
		} catch (JTSException jtsexp) {
			throw jtsexp;
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return generateXML("StopServer");
	}

	// Start JTS Server
	public String StartServer(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;

		DatabaseTransactionServer omniDocsTxnSrvrObject;
		
		try {
			// -1016 is set when a server object is already registered.
			if (NGTxnSrvr.getServerObject() == null) {
				System.out.println("OmniDocs Transaction Server is going to start...");
				omniDocsTxnSrvrObject = new DatabaseTransactionServer();
				// Server.xml is read again, so that init, the trial check and the pools see its current settings.
				ServerProperty.getReference().setReference();
				omniDocsTxnSrvrObject.init();
				// A trial counts on, and one whose hours are gone does not start, as at the first start.
				if (omniDocsTxnSrvrObject.isTrial())
					omniDocsTxnSrvrObject.startTrialChecker();
				omniDocsTxnSrvrObject.startServer(false);
				System.out.println("OmniDocs Transaction Server started.");
				// The object is registered only after startServer returns, so a start that throws
				// leaves none and StartServer can be called again.
				NGTxnSrvr.setServerObject(omniDocsTxnSrvrObject);// Need to create object and set the object to NGTxnSrvr.
			} else {
				adminError = -1016;
			}

		} catch (JTSException jtsexp) {
			throw jtsexp;
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return generateXML("StartServer");
	}

	public String GetSpaceInfoForMSDE(String strInput) throws JTSException {
		Connection connection = null;
		Statement stmt = null;
		ResultSet rstSet = null;
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String cabinetName = new XMLParser(strInput).getValueOf("CabinetName");

			StringBuilder strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			// The search stops at a matching CabinetName ignoring case, or at -1, in the same way
			// as the other services.
			if (startCabinet == -1) { // Cabinet does not exist in the driver file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so get the username and the
				// password to the cabinet
				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);
				String strDatabaseVersion = objServerXMLParser.getValueOf("Comment", startCabinet, 0);
				// Only cabinets whose stored Comment is msde are served. Any other gets -1028 with
				// its own message.
				if (!strDatabaseVersion.equalsIgnoreCase("msde")) {
					throw (new JTSException(-1028, "This service is not Supported."));
				}

				Class.forName(strCabinetDriver);
				Properties props = new Properties();
				props.put("user", strCabinetAdminUserName);
				props.put("password", strCabinetUserPassword);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", cabinetName);

				connection = DriverManager.getConnection(strCabinetDriverURL, props);
				stmt = connection.createStatement();
				// returns space in MB
				rstSet = stmt.executeQuery("SELECT CAST(((SIZE)*0.0078125) AS DECIMAL(15,2)) FROM dbo.sysfiles WHERE groupid = (SELECT u.groupid FROM dbo.sysfilegroups u WHERE u.groupname = N'PRIMARY') and (status & 0x40) = 0");
				XMLGenerator objXMLGenerator = new XMLGenerator();
				strOutputXML.append(objXMLGenerator.createOutputFile("GetSpaceInfoForMSDE", 'A'));
				strOutputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(0)));
				if (rstSet.next()) {
					strOutputXML.append(objXMLGenerator.writeValueOf("DatabaseSize", rstSet.getString(1)));
				}
				strOutputXML.append(objXMLGenerator.closeOutputFile("GetSpaceInfoForMSDE"));
				rstSet.close();
				stmt.close();
				connection.close();
			}
		} catch (SQLException se) {
			se.printStackTrace();
			adminError = -1001;
			strErrorMessage = se.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			try {
				// Closes whatever is still open and ignores close errors, before any error is
				// thrown.
				if (rstSet != null)
					rstSet.close();
				if (stmt != null)
					stmt.close();
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return strOutputXML.toString();
	}

	public String ShrinkDatabaseForMSDE(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		Connection connection = null;
		Statement stmt = null;
		ResultSet rstSet = null;
		try {
			String cabinetName = new XMLParser(strInput).getValueOf("CabinetName");

			StringBuilder strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so get the username and the
				// password to the cabinet
				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);
				String strDatabaseVersion = objServerXMLParser.getValueOf("Comment", startCabinet, 0);
				if (!strDatabaseVersion.equalsIgnoreCase("msde")) {
					throw (new JTSException(-1028, "This service is not Supported."));
				}

				Class.forName(strCabinetDriver);
				Properties props = new Properties();
				props.put("user", strCabinetAdminUserName);
				props.put("password", strCabinetUserPassword);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", cabinetName);

				connection = DriverManager.getConnection(strCabinetDriverURL, props);
				stmt = connection.createStatement();

				// All file names are joined with ':' and split again, and DBCC SHRINKFILE runs
				// once per name with informational messages suppressed.
				rstSet = stmt.executeQuery("SELECT name FROM dbo.sysfiles ");//Returns name from all the files
				String databaseFiles = null;
				if (rstSet.next()) {
					databaseFiles = rstSet.getString(1);
				}
				while (rstSet.next()) {
					databaseFiles = databaseFiles + ':' + rstSet.getString(1);
				}
				if (rstSet != null) {
					rstSet.close();
				}
				StringTokenizer token = new StringTokenizer(databaseFiles, ":");
				while (token.hasMoreTokens()) {
					stmt.execute(" DBCC SHRINKFILE (N'" + token.nextToken().trim() + "') WITH NO_INFOMSGS");
				}
				stmt.close();
				connection.close();
			}
		} catch (SQLException se) {
			se.printStackTrace();
			adminError = -1001;
			strErrorMessage = se.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			try {
				// Resources are closed again here for the paths that threw before the closes
				// above.
				if (rstSet != null)
					rstSet.close();
				if (stmt != null)
					stmt.close();
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return generateXML("ShrinkDatabaseForMSDE");
	}
}
