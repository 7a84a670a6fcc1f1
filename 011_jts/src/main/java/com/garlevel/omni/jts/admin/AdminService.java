/*
 * Serves administrative requests for a transaction server: each public method takes an XML
 * request, acts on server start/stop, cabinet settings, category files or a cabinet database, and
 * returns an XML reply or throws JTSException. Cabinet methods find a CabinetInfo block in the
 * server XML from ServerXML by a case-insensitive name scan, decode its stored password, open a
 * JDBC connection and, for user-facing work, check an admin name and password against PDBUser
 * first. Setting changes splice text into the server XML and save it through
 * ServerXML.setServerXML; category methods read and rewrite ObjectPool.xml directly. Failures set
 * a numeric code that a finally block turns into the thrown JTSException.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.Create;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.admin.CabinetCreation.Delete;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseInfo;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGTxnSrvr;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import com.garlevel.omni.jts.upgrade.UpgradeJTSCabinet;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Per-call error state lives in two instance fields, so one instance should serve one request at a
 * time; the static XMLLogFlag is the only state shared across instances.
 */
public class AdminService {
	/**
	 * Status code of the call in progress; 0 means success. Each public method resets it first,
	 * and its finally block throws when it is nonzero.
	 */
	int adminError = 0;
	/**
	 * Message thrown with adminError; for -1001 it keeps the caught exception's message, for other
	 * codes it is replaced by the JTSAdminError text.
	 */
	String strErrorMessage = null;

	/**
	 * Static so every instance sees the setting; EnableDisableXML sets it together with the XMLLog
	 * value in the server XML.
	 */
	public static boolean XMLLogFlag = false;

	// Stop JTS Server
	public String StopServer(String strInput) throws JTSException {
		// Refuses to stop while any cabinet reports live connections unless the request sets
		// StopForceFully to "Y"; on success it stops the registered server object, clears the
		// registration and returns the standard success reply.
		adminError = 0;
		strErrorMessage = null;

		DatabaseTransactionServer omniDocsTxnSrvrObject;
		
		try {
			omniDocsTxnSrvrObject = NGTxnSrvr.getServerObject();
			// No registered server object means nothing is running; -1007 is then thrown by the
			// finally block with the JTSAdminError text.
			if (omniDocsTxnSrvrObject == null) {
				adminError = -1007;
			} else {
				XMLParser xmlParser = new XMLParser(strInput);
				String clientXMLReqFlag = xmlParser.getValueOf("StopForceFully");
				// Any value other than "Y", compared case-insensitively, takes the checking path,
				// so an empty flag still blocks a stop while connections exist.
				if (!clientXMLReqFlag.equalsIgnoreCase("Y")) { // If Stop
																// Forcefully is
																// N
					ServerProperty  serverProperty;
					Enumeration cabList;
					int userConnection = 0;
					int systemConnection = 0;
					int processConnection = 0;
					serverProperty=ServerProperty.getReference();
					// Each key of the cabinet list is a cabinet name; for the "mssql" type it is
					// also passed as the DatabaseName connection property.
					cabList = serverProperty.getCabinetList().keys();
					String databaseType = null;
					ResultSet rs = null;
					Connection con = null;
					while (cabList.hasMoreElements()) {
						String name = (String) cabList.nextElement();
						DatabaseInfo cabProperty;
						cabProperty = serverProperty.getCabinetProperty(name);
						databaseType = serverProperty.getDatabaseType(name);
						// The try sits inside the loop so a cabinet that cannot be reached is
						// printed and skipped; its connections are then not counted and cannot
						// block the stop.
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
							// Counts are summed over all cabinets: user rows 'U', system rows 'S'
							// and process registrations that hold a session. Example: cabinet A
							// has 2 user rows and cabinet B has 1 process row with a SessionID,
							// giving userConnection 2, processConnection 1, connections 3, so
							// -1032 is thrown.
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
							// Resetting to null means a failed connect on the next cabinet does
							// not close this cabinet's connection a second time.
							con = null;
						}
					}//while loop ends
					int connections = userConnection + systemConnection + processConnection;
					if (connections > 0) {
						// This JTSException passes straight through the rethrow catch below;
						// adminError is still 0, so the finally block adds nothing to it.
						throw (new JTSException(-1032, userConnection + " " + new JTSAdminError(1).getMessage() + " " + processConnection + " Process server(s)" + " " + systemConnection + " " + new JTSAdminError(2).getMessage()));
					}
				}
				System.out.println("Omnidocs Server is going to stop...");
				// The registration is cleared only after stopServer returns, so an exception from
				// stopServer leaves the object registered and reports -1001.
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
			// Shared ending used by most methods: -1001 keeps the caught exception's message, any
			// other nonzero code takes its text from JTSAdminError.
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
		// Starts a new server only when none is registered; a second StartServer while one runs
		// gives -1016.
		adminError = 0;
		strErrorMessage = null;

		DatabaseTransactionServer omniDocsTxnSrvrObject;
		
		try {
			if (NGTxnSrvr.getServerObject() == null) {
				System.out.println("OmniDocs Transaction Server is going to start...");
				// Order matters: the object is registered with NGTxnSrvr only after init and
				// startServer succeed, so a failed start leaves no registration and StartServer
				// can be tried again.
				omniDocsTxnSrvrObject = new DatabaseTransactionServer();
				omniDocsTxnSrvrObject.init();
				omniDocsTxnSrvrObject.startServer(false);
				System.out.println("OmniDocs Transaction Server started.");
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

	// Associate New Cabinet
	public String AssociateCabinet(String strInput) throws JTSException {
		// Adds a cabinet to the server XML after proving it can be reached: rejects a duplicate
		// name, picks the driver from DatabaseDriver.xml, builds the JDBC URL, connects, runs
		// update scripts for some cabinet types, checks the database edition for "mssql", then
		// inserts a new CabinetInfo block.
		adminError = 0;
		strErrorMessage = null;

		// Input XML parsing
		XMLParser xmlParser = new XMLParser(strInput);

		// Checking to see if the cabinet is already present
		try {
			String strCabinetName = xmlParser.getValueOf("CabinetName").trim();
			StringBuffer strMainXML = ServerXML.getXML();
			String startTag = "<CabinetInfo>";
			String endTag = "</CabinetInfo>";
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			String temp = null;

			// Each getStartIndex call starts from the previous hit, so the loop walks CabinetInfo
			// blocks in order and stops at the first whose CabinetName matches case-insensitively,
			// or when -1 signals no further block. The same scan appears in most methods below.
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);
			// A match means the name is already configured, giving -1018 and leaving the server
			// XML unchanged.
			if (startCabinet != -1) {
				// Cabinet already exists and an error message has to be returned
				// since we are trying to associate the cabinet again
				adminError = -1018;
			} else {
				// Loading the connection pool information from the driver file
				StringBuffer strInputXML = new StringBuffer();
				// DatabaseDriver.xml is opened relative to the process working directory; a
				// missing file ends the call with -1001.
				BufferedReader in = new BufferedReader(new FileReader("DatabaseDriver.xml"));

				// Reading the input from the file
				do {
					// Every line is appended followed by a newline, and one extra newline is added
					// when readLine returns null at the end.
					temp = in.readLine();
					if (temp != null)
						strInputXML.append(temp);
					strInputXML.append("\n");
				} while (temp != null);

				// Close BufferReader
				in.close();

				// Creating XMLParser object and getting the driver information
				// from the file
				XMLParser objDriverXMLParser = new XMLParser(strInputXML.toString());

				// Only the first DriverInfo whose ServerType matches the requested DatabaseType
				// case-insensitively is used; the break below stops the scan there.
				int noOfFields = objDriverXMLParser.getNoOfFields("DriverInfo");
				String serverType = "";
				String DriverName = null;
				String DriverURL = null;
				String DriverType = null;
				String dsnName = null;
				String strCabinetUserName = xmlParser.getValueOf("UserName").trim();
				String strCabinetPassword = xmlParser.getValueOf("UserPassword").trim();
				String strDatabaseType = xmlParser.getValueOf("DatabaseType").trim();
				String strDatabaseVersion = xmlParser.getValueOf("Comment").trim();
				// CabinetType is trimmed and its first character kept; an empty value throws and
				// ends the call as -1001.
				char cbCabType = xmlParser.getValueOf("CabinetType").trim().charAt(0);

				if (noOfFields > 0) {
					int start = 0;
					int end = 0;
					// dsnName is only used by the DSN calls made when the matched DriverType is
					// "3".
					if (strDatabaseType.equals("mssql"))
						dsnName = "SQL Server";
					else if (strDatabaseType.equals("oracle"))
						dsnName = "";
					else if (strDatabaseType.equals("postgres"))
						dsnName = "";
					for (int i = 0; i < noOfFields; i++) {
						// start advances from the previous block each pass, and end bounds the
						// field lookups to the current DriverInfo.
						start = objDriverXMLParser.getStartIndex("DriverInfo", start, 0);
						end = objDriverXMLParser.getEndIndex("DriverInfo", start, 0);
						serverType = objDriverXMLParser.getValueOf("ServerType", start, end);
						if (serverType.equalsIgnoreCase(strDatabaseType)) {
							DriverURL = objDriverXMLParser.getValueOf("DriverURL", start, end).trim();
							DriverName = objDriverXMLParser.getValueOf("DriverName", start, end).trim();
							DriverType = objDriverXMLParser.getValueOf("DriverType", start, end);
							// DriverType "3" drives DSN setup through the CreateCabinet native
							// library: any DSN with the cabinet's name is deleted, then recreated
							// with the request's IP, user and password; a false result from
							// createDSN sets -1026.
							if (DriverType.equals("3")) {

								System.loadLibrary("CreateCabinet");
								DSNOperation.deleteDSN(strCabinetName, dsnName);
								if (!DSNOperation.createDSN(strCabinetName, dsnName, xmlParser.getValueOf("IP").trim(), xmlParser.getValueOf(
										"UserName").trim(), xmlParser.getValueOf("UserPassword".trim())))
									adminError = -1026;

							}
							break;
						}
					}

					if (adminError == 0 && strDatabaseType.equals("mssql")) { // The DSN creation is successful.
						if (DriverType.equals("4")) {
							String strTemp = "servername";
							String searchStr = DriverURL.toLowerCase();
							int pos = searchStr.indexOf(strTemp);
							if (pos != -1) {
								String tempVar1 = DriverURL.substring(0, pos);
								String tempVar2 = DriverURL.substring(pos + strTemp.length());
								DriverURL = tempVar1 + xmlParser.getValueOf("IP").trim() + tempVar2;
							}
						} else {
							DriverURL = DriverURL + strCabinetName;
						}
					} else if (strDatabaseType.equals("oracle")) {
						// The oracle type appends "@IP:Port:Service"; for IP "db1", Port "1521"
						// and Service "orcl" the URL gains "@db1:1521:orcl".
						DriverURL = DriverURL + "@" + xmlParser.getValueOf("IP").trim() + ":" + xmlParser.getValueOf("Port").trim() + ":" + xmlParser.getValueOf("Service").trim();
					} else if (strDatabaseType.equals("postgres")) {
						// The postgres type appends "//IP:Port/cabinet"; for IP "db1", Port "5432"
						// and cabinet "docs" the URL gains "//db1:5432/docs".
						DriverURL = DriverURL + "//" + xmlParser.getValueOf("IP").trim() + ":" + xmlParser.getValueOf("Port").trim() + "/" + strCabinetName;
					}
				}
				// Loading the driver as well as getting the connection

				Class.forName(DriverName);

				Connection connection = null;
				// Any exception while connecting or running the main update scripts ends up as
				// -1021.
				try {
					if (strDatabaseType.equals("mssql")) { // MS SQL Server
						Properties props = new Properties();
						props.put("user", strCabinetUserName);
						props.put("password", strCabinetPassword);
						props.put("DatabaseName", strCabinetName);

						connection = DriverManager.getConnection(DriverURL, props);
					} else {
						connection = DriverManager.getConnection(DriverURL, strCabinetUserName, strCabinetPassword);
					}
					if (connection == null) {
						adminError = -1021;
					} else if (!strDatabaseType.equals("postgres")) {
						// Postgres cabinets skip the scripts entirely. Cabinet types 'R', 'B' and
						// '7' run the PRT scripts in the order Pre, main, Post; errors from Pre
						// and Post are swallowed, and only a false result from the main script
						// sets -1029, which also keeps the SQL scripts below from running.
						if (adminError == 0 && (cbCabType == 'R' || cbCabType == 'B' || cbCabType == '7')) {
							int retCode = 0;
							try { // Ignore Previous Migration Script Error
								new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "PRTUpdateScriptPre", 'R', 'N');
							} catch (Exception e) {
							}
							// Run PRT Update Scripts
							boolean isSuccess = new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "PRTUpdateScript", 'R', 'Y');
							if (!isSuccess)
								adminError = -1029;
							else if (isSuccess) {
								try { // Ignore Previous Migration Script Error
									new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "PRTUpdateScriptPost", 'R', 'N');
								} catch (Exception e) {
								}
							}
						}
						// Types 'I', 'B' and '7' run the SQL scripts, so 'B' and '7' get both
						// sets, PRT first; the same Pre, main, Post rules apply.
						if (adminError == 0 && (cbCabType == 'I' || cbCabType == 'B' || cbCabType == '7')) {
							int retCode = 0;
							try { // Ignore Previous Migration Script Error
								new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "SQLUpdateScriptPre", 'I', 'N');
							} catch (Exception e) {
							}
							boolean isSuccess = new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "SQLUpdateScript", 'I', 'Y');
							if (!isSuccess)
								adminError = -1029;
							else if (isSuccess) {
								try { // Ignore Previous Migration Script Error
									new UpgradeCabinet().runUpdateScript(connection, strDatabaseType, "SQLUpdateScriptPost", 'I', 'N');
								} catch (Exception e) {
								}
							}
						}

					}
				} catch (Exception ex) {
					adminError = -1021;
				}
				try {
					// For "mssql" the server's version string decides the edition: text containing
					// both "Desktop" and "Engine" requires the request Comment to be "msde",
					// anything else requires "mssql"; a mismatch sets -1033. SQL errors in this
					// check are ignored.
					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						Statement stmtTemp = connection.createStatement();
						ResultSet rstSet1 = stmtTemp.executeQuery("SELECT @@VERSION");
						if (rstSet1.next()) {
							String strTemp1 = rstSet1.getString(1);

							if (strTemp1.indexOf("Desktop") > -1 && strTemp1.indexOf("Engine") > -1) {
								if (!strDatabaseVersion.equalsIgnoreCase("msde"))
									adminError = -1033;
							} else {
								if (!strDatabaseVersion.equalsIgnoreCase("mssql"))
									adminError = -1033;
							}
						}
						rstSet1.close();
						stmtTemp.close();
					}
				} catch (SQLException e1) {
				}

				if (connection != null)
					connection.close();
				// If everything goes fine, associate the cabinet and return
				// without any error
				if (adminError == 0) {
					// The block is written only when every check passed, so a failed association
					// leaves the server XML as it was.
					XMLGenerator objXMLGenerator = new XMLGenerator();
					// The new block is inserted at the index getEndIndex returns for CabinetList,
					// placing it as the last entry before the list's closing tag.
					int endCabinet = objServerXMLParser.getEndIndex("CabinetList", 0, 0);

					StringBuffer strTempStr = new StringBuffer();

					strTempStr.append(startTag + "\n");
					strTempStr.append(objXMLGenerator.writeValueOf("CabinetName", strCabinetName));
					strTempStr.append(objXMLGenerator.writeValueOf("UserName", xmlParser.getValueOf("UserName").trim()));
					// The password is stored as UTF-8 bytes run through JTSSecurity.encode and
					// then EncodeImage.encodeImageData; the other methods reverse this with
					// decodeImageData followed by decode.
					strTempStr.append(objXMLGenerator.writeValueOf("UserPassword", EncodeImage.encodeImageData(JTSSecurity.encode(xmlParser.getValueOf("UserPassword").trim().getBytes("UTF-8"))).toString()));
					strTempStr.append(objXMLGenerator.writeValueOf("MaxDBConnections", xmlParser.getValueOf("MaxDBConnections").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("MinDBConnections", xmlParser.getValueOf("MinDBConnections").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("Querytimeout", xmlParser.getValueOf("Querytimeout").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("CabinetType", xmlParser.getValueOf("CabinetType").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("DatabaseType", strDatabaseType));
					strTempStr.append(objXMLGenerator.writeValueOf("IP", xmlParser.getValueOf("IP").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("Port", xmlParser.getValueOf("Port").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("Service", xmlParser.getValueOf("Service").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("Comment", xmlParser.getValueOf("Comment").trim()));
					strTempStr.append(objXMLGenerator.writeValueOf("DriverName", DriverName));
					strTempStr.append(objXMLGenerator.writeValueOf("DriverURL", DriverURL));
					// A missing or blank ExpirationAge is stored as "7200000".
					String expirationAge = xmlParser.getValueOf("ExpirationAge");
					if (expirationAge==null || expirationAge.trim().equals("")){
					strTempStr.append(objXMLGenerator.writeValueOf("ExpirationAge", "7200000"));
					}else{
					strTempStr.append(objXMLGenerator.writeValueOf("ExpirationAge", ""+expirationAge));						
					}
					strTempStr.append("\n" + endTag + "\n");
					if (adminError == 0) {

						// The edit is made on the StringBuffer from ServerXML.getXML and then the
						// whole text is handed back to setServerXML.
						strMainXML.insert(endCabinet, strTempStr.toString());
						ServerXML.setServerXML(strMainXML.toString());
					}
				}
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			// -1021 is named on its own here but ends the same way as other codes: only -1001
			// keeps the caught message.
			if (adminError != 0) {
				if (adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return generateXML("AssociateCabinet");
	}

	// Dissociate a Cabinet
	public String DissociateCabinet(String strInput) throws JTSException {
		// Removes a cabinet's CabinetInfo block from the server XML; the cabinet database itself
		// is not touched.
		adminError = 0;
		strErrorMessage = null;

		// Input XML parsing
		XMLParser objInputXMLParser = new XMLParser(strInput);

		// Checking to see if the cabinet is already present
		try {
			String strCabinetName = objInputXMLParser.getValueOf("CabinetName").trim();
			StringBuffer strMainXML = ServerXML.getXML();
			String startTag = "<CabinetInfo>";
			String endTag = "</CabinetInfo>";
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the server.xml file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			// An unknown cabinet name gives -1019.
			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so deleting it from the
				// driver file
				int endCabinet = objServerXMLParser.getEndIndex("CabinetInfo", startCabinet, 0);
				// startCabinet points just past "<CabinetInfo>", so subtracting its 13 characters
				// reaches the '<', and endCabinet plus the 14 characters of "</CabinetInfo>" skips
				// the closing tag. The text on each side is trimmed and joined by one newline.
				String strTempStr = strMainXML.toString();
				strTempStr = strTempStr.substring(0, startCabinet - startTag.length()).trim() + "\n" + strTempStr.substring(endCabinet + endTag.length()).trim();
				ServerXML.setServerXML(strTempStr);
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return generateXML("DissociateCabinet");
	}

	// Change the Cabinet Property
	public String ChangeCabinetProperty(String strInput) throws JTSException {
		// Replaces a cabinet's CabinetInfo block with one rebuilt from the request, deriving
		// DriverName and DriverURL from DatabaseDriver.xml as AssociateCabinet does, but without
		// connecting or running scripts.
		adminError = 0;
		strErrorMessage = null;
		XMLParser objInputXMLParser = new XMLParser(strInput);
		objInputXMLParser.getValueOf("CabinetInfo").trim();
		String DriverType=null;
		// Checking to see if the cabinet is already present
		try {
			String strCabinetName = objInputXMLParser.getValueOf("CabinetName").trim();
			StringBuffer strMainXML = ServerXML.getXML();
			String startTag = "<CabinetInfo>";
			String endTag = "</CabinetInfo>";
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the server.xml file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so replacing it in the
				// server xml
				StringBuffer strTempStr = new StringBuffer();
				XMLGenerator objXMLGenerator = new XMLGenerator();
				int endCabinet = objServerXMLParser.getEndIndex("CabinetInfo", startCabinet, 0);
				String strDatabaseType = objInputXMLParser.getValueOf("DatabaseType").trim();
				strTempStr.append(startTag + "\n");
				strTempStr.append(objXMLGenerator.writeValueOf("CabinetName", strCabinetName));
				strTempStr.append(objXMLGenerator.writeValueOf("UserName", objInputXMLParser.getValueOf("UserName").trim()));
				// The request must carry the plain password, which is encoded again here.
				// GetCabinetProperty returns the password decoded, so its reply can be edited and
				// sent back.
				strTempStr.append(objXMLGenerator.writeValueOf("UserPassword", EncodeImage.encodeImageData(JTSSecurity.encode(objInputXMLParser.getValueOf("UserPassword").trim().getBytes("UTF-8"))).toString()));
				strTempStr.append(objXMLGenerator.writeValueOf("MaxDBConnections", objInputXMLParser.getValueOf("MaxDBConnections").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("MinDBConnections", objInputXMLParser.getValueOf("MinDBConnections").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("Querytimeout", objInputXMLParser.getValueOf("Querytimeout").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("CabinetType", objInputXMLParser.getValueOf("CabinetType").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("DatabaseType", strDatabaseType));
				strTempStr.append(objXMLGenerator.writeValueOf("IP", objInputXMLParser.getValueOf("IP").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("Port", objInputXMLParser.getValueOf("Port").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("Service", objInputXMLParser.getValueOf("Service").trim()));
				strTempStr.append(objXMLGenerator.writeValueOf("Comment", objInputXMLParser.getValueOf("Comment").trim()));
				String expirationAge = objInputXMLParser.getValueOf("ExpirationAge");
				if (expirationAge==null || expirationAge.trim().equals("")){
				strTempStr.append(objXMLGenerator.writeValueOf("ExpirationAge", "7200000"));
				}else{
				strTempStr.append(objXMLGenerator.writeValueOf("ExpirationAge", ""+expirationAge));						
				}
				// Loading the connection pool information from the driver file
				StringBuffer strInputXML = new StringBuffer();
				BufferedReader in = new BufferedReader(new FileReader("DatabaseDriver.xml"));

				// Reading the input from the file
				String temp;
				do {
					temp = in.readLine();
					if (temp != null)
						strInputXML.append(temp);
					strInputXML.append("\n");
				} while (temp != null);
				// Close BufferReader
				in.close();

				// Creating XMLParser object and getting the driver information
				// from the file
				objServerXMLParser = null;
				objServerXMLParser = new XMLParser(strInputXML.toString());

				// The driver file is parsed into the variable that held the server XML parser;
				// startCabinet and endCabinet were taken from the server XML beforehand and stay
				// valid for the splice below.
				int noOfFields = objServerXMLParser.getNoOfFields("DriverInfo");
				String serverType = "";
				String DriverName = null;
				String DriverURL = null;
				String dsnName = null;

				if (noOfFields > 0) {
					int start = 0;
					int end = 0;
					if (strDatabaseType.equals("mssql"))
						dsnName = "SQL Server";
					else if (strDatabaseType.equals("oracle"))
						dsnName = "";
					else if (strDatabaseType.equals("postgres"))
						dsnName = "";

					for (int i = 0; i < noOfFields; i++) {
						start = objServerXMLParser.getStartIndex("DriverInfo", start, 0);
						end = objServerXMLParser.getEndIndex("DriverInfo", start, 0);
						serverType = objServerXMLParser.getValueOf("ServerType", start, end);
						if (serverType.equalsIgnoreCase(strDatabaseType)) {
							DriverURL = objServerXMLParser.getValueOf("DriverURL", start, end).trim();
							DriverName = objServerXMLParser.getValueOf("DriverName", start, end).trim();
							DriverType= objServerXMLParser.getValueOf("DriverType", start, end);
							// Same DSN handling as AssociateCabinet: DriverType "3" deletes and
							// recreates the DSN, and a failure sets -1026.
							if (DriverType.equals("3")) {

								System.loadLibrary("CreateCabinet");
								DSNOperation.deleteDSN(strCabinetName, dsnName);
								if (!DSNOperation.createDSN(strCabinetName, dsnName, objInputXMLParser.getValueOf("IP").trim(), objInputXMLParser.getValueOf("UserName").trim(), objInputXMLParser.getValueOf("UserPassword".trim())))
									adminError = -1026;

							}
							break;
						}
					}
					// URL rules match AssociateCabinet, but here the "mssql" rewrite runs even
					// after a DSN failure; the write below is still skipped in that case.
					if (strDatabaseType.equals("mssql")) {
						if (DriverType.equals("4")) {
							String strTemp = "servername";
							String searchStr = DriverURL.toLowerCase();
							int pos = searchStr.indexOf(strTemp);
							if (pos != -1) {
								String tempVar1 = DriverURL.substring(0, pos);
								String tempVar2 = DriverURL.substring(pos + strTemp.length());
								DriverURL = tempVar1 + objInputXMLParser.getValueOf("IP").trim() + tempVar2;
							}
						} else {
							DriverURL = DriverURL + strCabinetName;
						}
					} else if (strDatabaseType.equals("oracle")) {
						DriverURL = DriverURL + "@" + objInputXMLParser.getValueOf("IP").trim() + ":" + objInputXMLParser.getValueOf("Port").trim() + ":" + objInputXMLParser.getValueOf("Service").trim();
					} else if (strDatabaseType.equals("postgres")) {
						DriverURL = DriverURL + "//" + objInputXMLParser.getValueOf("IP").trim() + ":" + objInputXMLParser.getValueOf("Port").trim() + "/" + strCabinetName;
					}

					// DriverName and DriverURL are added only when DatabaseDriver.xml lists at
					// least one DriverInfo; otherwise the rebuilt block has neither.
					strTempStr.append(objXMLGenerator.writeValueOf("DriverName", DriverName));
					strTempStr.append(objXMLGenerator.writeValueOf("DriverURL", DriverURL));
				}
				strTempStr.append("\n" + endTag + "\n");
				String strTemp = strMainXML.toString();

				if (adminError == 0) {
					// The old block, tags included, is cut out as in DissociateCabinet and the
					// rebuilt block is spliced into its place.
					strTemp = strTemp.substring(0, startCabinet - startTag.length()).trim() + "\n" + strTempStr.toString() + strTemp.substring(endCabinet + endTag.length()).trim();
					ServerXML.setServerXML(strTemp);
				}
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return generateXML("ChangeCabinetProperty");
	}

	// Get List of Cabinets Present in the Server
	public String GetCabinetList(String strInput) throws JTSException {
		// Returns the whole CabinetList content of the server XML as stored, with passwords still
		// in their encoded form.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());
			XMLGenerator objXMLGenerator = new XMLGenerator();
			strOutputXML.append(objXMLGenerator.createOutputFile("GetCabinetList", 'A'));
			strOutputXML.append("\n" + objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
			strOutputXML.append("<CabinetList>");
			strOutputXML.append(objServerXMLParser.getValueOf("CabinetList"));
			strOutputXML.append("</CabinetList>\n");
			strOutputXML.append(objXMLGenerator.closeOutputFile("GetCabinetList"));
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

		return strOutputXML.toString();
	}

	// Get the Cabinet Property
	public String GetCabinetProperty(String strInput) throws JTSException {
		// Returns one cabinet's settings with its password decoded, found by case-insensitive
		// name; an unknown name gives -1019.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String cabinetName = new XMLParser(strInput).getValueOf("CabinetName").trim();

			StringBuffer strMainXML = ServerXML.getXML();
			String startTag = "<CabinetInfo>";
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;
			String strCabinet = null;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else {
				// The position is moved back to the '<' of the matched block so getFirstValueOf
				// returns that block's content; alterCabinetProperty then swaps in the decoded
				// password.
				strCabinet = objServerXMLParser.getFirstValueOf("CabinetInfo", startCabinet - startTag.length());
				strCabinet = alterCabinetProperty(objServerXMLParser, strCabinet);
				XMLGenerator objXMLGenerator = new XMLGenerator();
				strOutputXML.append(objXMLGenerator.createOutputFile("GetCabinetProperty", 'A'));
				strOutputXML.append("\n" + objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
				strOutputXML.append("<CabinetInfo>");
				strOutputXML.append(strCabinet);
				strOutputXML.append("</CabinetInfo>\n");
				strOutputXML.append(objXMLGenerator.closeOutputFile("GetCabinetProperty"));
			}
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
		return strOutputXML.toString();
	}

	// Get Server Property
	public String GetServerProperty(String strInput) throws JTSException {
		// Copies server settings from the server XML into the reply, with the log settings nested
		// under Debug; the request is not read.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());
			XMLGenerator objXMLGenerator = new XMLGenerator();
			strOutputXML.append(objXMLGenerator.createOutputFile("GetServerProperty", 'A'));
			strOutputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(0)));
			strOutputXML.append("<ServerInfo>");
			strOutputXML.append(objXMLGenerator.writeValueOf("ServerPort", objServerXMLParser.getValueOf("ServerPort")));
			strOutputXML.append(objXMLGenerator.writeValueOf("AdminPort", objServerXMLParser.getValueOf("AdminPort")));
			strOutputXML.append(objXMLGenerator.writeValueOf("SocketTimeout", objServerXMLParser.getValueOf("SocketTimeout")));
			strOutputXML.append(objXMLGenerator.writeValueOf("BatchSize", objServerXMLParser.getValueOf("BatchSize")));
			strOutputXML.append("<Debug>");
			strOutputXML.append(objXMLGenerator.writeValueOf("XMLLog", objServerXMLParser.getValueOf("XMLLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("ConnectionLog", objServerXMLParser.getValueOf("ConnectionLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("TransactionLog", objServerXMLParser.getValueOf("TransactionLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("ErrorLogSize", objServerXMLParser.getValueOf("ErrorLogSize")));
			strOutputXML.append("</Debug>");
			strOutputXML.append(objXMLGenerator.writeValueOf("CharacterSet", objServerXMLParser.getValueOf("CharacterSet")));
			strOutputXML.append("</ServerInfo>");
			strOutputXML.append(objXMLGenerator.closeOutputFile("GetServerProperty"));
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
		return strOutputXML.toString();
	}

	// Change Server Property
	public String ChangeServerProperty(String strInput) throws JTSException {
		// Rebuilds the ServerInfo block from request values, with the current server values as
		// fallback, and saves it. AdminPort and XMLLog are always copied from the current XML, so
		// this method never changes them; XMLLog is changed by EnableDisableXML.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// Input XML parsing
			XMLParser objInputXMLParser = new XMLParser(strInput);
			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());
			XMLGenerator objXMLGenerator = new XMLGenerator();
			strOutputXML.append("<ServerInfo>\n");
			strOutputXML.append(objXMLGenerator.writeValueOf("ServerPort", objInputXMLParser.getValueOf("ServerPort") != "" ? objInputXMLParser.getValueOf("ServerPort") : objServerXMLParser.getValueOf("ServerPort")));
			strOutputXML.append(objXMLGenerator.writeValueOf("AdminPort", objServerXMLParser.getValueOf("AdminPort")));
			strOutputXML.append(objXMLGenerator.writeValueOf("SocketTimeout", objInputXMLParser.getValueOf("SocketTimeout") != "" ? objInputXMLParser.getValueOf("SocketTimeout") : objServerXMLParser.getValueOf("SocketTimeout")));
			strOutputXML.append(objXMLGenerator.writeValueOf("BatchSize", objInputXMLParser.getValueOf("BatchSize") != "" ? objInputXMLParser.getValueOf("BatchSize") : objServerXMLParser.getValueOf("BatchSize")));
			strOutputXML.append("<Debug>");
			strOutputXML.append(objXMLGenerator.writeValueOf("XMLLog", objServerXMLParser.getValueOf("XMLLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("TransactionLog", objInputXMLParser.getValueOf("TransactionLog") != "" ? objInputXMLParser.getValueOf("TransactionLog") : objServerXMLParser.getValueOf("TransactionLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("ConnectionLog", objInputXMLParser.getValueOf("ConnectionLog") != "" ? objInputXMLParser.getValueOf("ConnectionLog") : objServerXMLParser.getValueOf("ConnectionLog")));
			strOutputXML.append(objXMLGenerator.writeValueOf("ErrorLogSize", objInputXMLParser.getValueOf("ErrorLogSize") != "" ? objInputXMLParser.getValueOf("ErrorLogSize") : objServerXMLParser.getValueOf("ErrorLogSize")));
			strOutputXML.append("</Debug>");
			String strCharSet = objInputXMLParser.getValueOf("CharacterSet");
			// A missing or blank CharacterSet is written as "UTF-8" rather than keeping the
			// current value.
			if (strCharSet==null || strCharSet.trim().equals("")){
			strOutputXML.append(objXMLGenerator.writeValueOf("CharacterSet", "UTF-8"));
			}else{
			strOutputXML.append(objXMLGenerator.writeValueOf("CharacterSet", strCharSet.trim()));						
			}
			strOutputXML.append("\n</ServerInfo>\n");
			// The splice removes the old ServerInfo block, tags included, and inserts the rebuilt
			// one; the text before it is trimmed, so the new block follows it directly.
			int startServer = objServerXMLParser.getStartIndex("ServerInfo", 0, 0);
			int endServer = objServerXMLParser.getEndIndex("ServerInfo", startServer, 0);
			String strTemp = strMainXML.toString();
			strTemp = strTemp.substring(0, startServer - "<ServerInfo>".length()).trim() + strOutputXML.toString() + strTemp.substring(endServer + "</ServerInfo>".length()).trim();
			ServerXML.setServerXML(strTemp);
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return generateXML("ChangeServerProperty");
	}

	// Authenticate the Administration User
	public String AuthenticateUser(String strInput) throws JTSException {
		// Verifies an admin name and password against the cabinet's PDBUser table and returns the
		// success reply, or throws -1020 for an unknown user or a wrong password.
		adminError = 0;
		strErrorMessage = null;

		StringBuffer errorString = new StringBuffer();

		// Input XML parsing
		try {
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			String strAdminUserPassword = objInputXMLParser.getValueOf("Password");
			String cabinetName = objInputXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the server.xml file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so get the username and the
				// password to the cabinet
				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				// The cabinet's own database login comes from the matched block and is used only
				// to connect. The stored password is turned back into text by reversing the
				// storage chain: decodeImageData, then JTSSecurity.decode, then UTF-8.
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);

				// Loading the driver as well as getting the connection
				Connection connection = null;
				Class.forName(strCabinetDriver);
				// For "mssql" the user, password, charSet and DatabaseName travel as properties;
				// other types pass user and password directly with the stored URL.
				if (strDatabaseType.equalsIgnoreCase("mssql")) { //Ms SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				// Username and password of the administration user
				PreparedStatement stmt = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				// Both sides are compared upper-cased, the request trimmed and the column
				// right-trimmed; a request name " Admin " becomes "ADMIN" and matches a stored
				// "admin  ".
				stmt.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet = stmt.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the
				// database
				if (rstSet.next()) {
					// Get the password for the given user
					String fetchedPassword = null;
					// A null password column is treated as an empty password
					byte[] buffer = rstSet.getBytes(1);
					// A stored password is decoded from its bytes with JTSSecurity.decode and read
					// in the server character set.
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					// wasNull reflects the getBytes call above; a null column gives an empty
					// password, which also keeps trim from running on the null fetchedPassword.
					if (rstSet.wasNull())
						shareNullValue = 1;
					// The request password is then compared untrimmed and case-insensitively with
					// this trimmed value; an unknown user and a wrong password both give -1020.
					String strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();

					// Now comparing the passwords
					stmt.close();

					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return generateXML("AuthenticateUser");
	}

	// Fetches the various locks on the machine
	public String FetchLocks(String strInput) throws JTSException {
		// Lists locked folders, documents, forms and document versions in a cabinet after
		// verifying the admin user; Flag selects the kinds and TargetUserName can limit them to
		// one lock holder.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String inputXML = strInput;

			// Parse the above XML string
			XMLParser objXMLParser = new XMLParser(inputXML);

			// The fields which are being obtained from the input XML
			String strAdminUsername = objXMLParser.getValueOf("UserName");
			String strAdminPassword = objXMLParser.getValueOf("Password");
			String strUsername = objXMLParser.getValueOf("TargetUserName");
			// Flag must have at least four characters: position 0 selects folders, 1 documents, 2
			// forms and 3 document versions, each enabled by '1'. Example: "1010" fetches folder
			// and form locks. A shorter Flag throws and ends as -1001.
			String strLocksToFetch = objXMLParser.getValueOf("Flag");
			String cabinetName = objXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the server.xml file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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
				// databaseType picks the SQL dialect below; a type matching none of the three
				// strings stays 0.
				int databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle   //3 - Postgres
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					databaseType = 3;

				Class.forName(strCabinetDriver);
				Connection connection = null;
				if (databaseType == 1) { // MS SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				// Verification done here - up to the line below
				PreparedStatement stmt = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				stmt.setString(1, strAdminUsername.trim().toUpperCase());
				ResultSet rstSet = stmt.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the
				// database
				if (rstSet.next()) {
					String fetchedPassword = null;
					// Get the password for the given user
					// A null password column is treated as an empty password
					byte[] buffer = rstSet.getBytes(1);
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					if (rstSet.wasNull())
						shareNullValue = 1;
					String strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();

					// Now comparing the passwords

					if (!strAdminPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
				rstSet.close();
				stmt.close();
				// A failed check closes the connection here; a successful one keeps it open for
				// the lock queries and closes it after them.
				if (adminError != 0)
					connection.close();

				if (adminError == 0) {
					XMLGenerator objXMLGenerator = new XMLGenerator();

					// For the various locks
			
					String strQuery = null;
					strOutputXML.append(objXMLGenerator.createOutputFile("FetchLocks", 'A'));
					strOutputXML.append("\n" + objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
					strOutputXML.append("<Locks>\n");
					// Four fixed passes, one per lock kind; each selected kind runs its own
					// prepared query.
					for (int iTemp = 0; iTemp < 4; iTemp++) {
						if (strLocksToFetch.charAt(iTemp) == '1') { // The lock
							// of that
							// type
							// has to be
							// obtained
							switch (databaseType) { 
							case 1://MS SQL Server
								if (iTemp == 0) { // Folder
									// Folder and document locks store the holder's user index
									// before a '#' in LockByUser; the query cuts that prefix,
									// converts it to a number and joins PDBUser. Only items whose
									// parent folder is itself unlocked are listed, and documents
									// only through content rows flagged 'O'.
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo FROM PDBFolder A, PDBUser B, PDBFolder C WHERE B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1))) AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
								} else if (iTemp == 1) { // Document
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G WHERE B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(c.LockByUser, 1, CHARINDEX('#', C.LockByUser) - 1))) AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex AND G.LockByUser IS NULL";
								} else if (iTemp == 2) { // Form
									// Form and document-version locks hold the user index
									// directly, so they join on LockByUser without parsing.
									strQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else { // Document Version
									strQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							// The oracle queries are the same four with SUBSTR, INSTR and
							// TO_NUMBER in place of SUBSTRING, CHARINDEX and CONVERT.
							case 2: //Oracle
								if (iTemp == 0) { // Folder
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo FROM PDBFolder A, PDBUser B, PDBFolder C WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1))) AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
								} else if (iTemp == 1) { // Document
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, INSTR(C.LockByUser, '#') - 1))) AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex AND G.LockByUser IS NULL";
								} else if (iTemp == 2) { // Form
									strQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else { // Document Version
									strQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							case 3: //Postgres
								if (iTemp == 0) { // Folder
									// The postgres variant uses STRPOS and gives TO_NUMBER a digit
									// mask.
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo FROM PDBFolder A, PDBUser B, PDBFolder C WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, STRPOS(A.LockByUser, '#') - 1)), '9999999999') AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
								} else if (iTemp == 1) { // Document
									strQuery = "SELECT \tRTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, STRPOS(C.LockByUser, '#') - 1)), '9999999999') AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex AND G.LockByUser IS NULL";
								} else if (iTemp == 2) { // Form
									strQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else { // Document Version
									strQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							}

							// With a TargetUserName the query gains a holder filter bound as its
							// only parameter, upper-cased and trimmed; an empty name lists every
							// holder.
							if (!strUsername.equals(""))
								strQuery += " AND UPPER(RTRIM(UserName)) = ? ";
							// executing the query
							PreparedStatement pstmtLocks = connection.prepareStatement(strQuery);
							if (!strUsername.equals(""))
								pstmtLocks.setString(1, strUsername.toUpperCase().trim());
							ResultSet rstTemp1 = pstmtLocks.executeQuery();
							// Each row becomes one Lock element; folder, document and form rows
							// report VersionNo 0.0, version rows their VersionNumber.
							while (rstTemp1.next()) {
								strOutputXML.append("<Lock>");
								strOutputXML.append(objXMLGenerator.writeValueOf("UserName", rstTemp1.getString(1)));
								strOutputXML.append(objXMLGenerator.writeValueOf("ObjectIndex", rstTemp1.getString(2)));
								strOutputXML.append(objXMLGenerator.writeValueOf("Type", rstTemp1.getString(3)));
								strOutputXML.append(objXMLGenerator.writeValueOf("VersionNo", rstTemp1.getString(4)));
								strOutputXML.append("</Lock>\n");
							}
							rstTemp1.close();
							pstmtLocks.close();
						}
					}
					stmt.close();
					connection.close();
					strOutputXML.append("</Locks>\n");
					strOutputXML.append(objXMLGenerator.closeOutputFile("FetchLocks"));
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return strOutputXML.toString();
	}

	// To remove the various locks obtained from the machine
	public String ProcessLocks(String strInput) throws JTSException {
		// Releases the Lock entries listed in the request: after verifying the admin user it opens
		// a session with PRTConnectCabinet under a random session id, then calls PRTProcessLocks
		// for each Lock with that id. On postgres all of this runs in one transaction committed at
		// the end.
		adminError = 0;
		strErrorMessage = null;
		Connection connection = null;

		StringBuffer errorString = new StringBuffer();

		// Input XML parsing
		try {
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			String strAdminUserPassword = objInputXMLParser.getValueOf("Password");
			String cabinetName = objInputXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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
				int databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle   //3 - Postgres
				PreparedStatement pstmt = null;
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					databaseType = 3;

				// Loading the driver as well as getting the connection
				Class.forName(strCabinetDriver);
				if (databaseType == 1) { // MS SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				// Verification done here - up to the line below
				PreparedStatement stmt = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				// Same check as AuthenticateUser, but buffer and strUserPassword are kept in outer
				// scope because the session call below needs them.
				stmt.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet1 = stmt.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the
				// database
				String strUserPassword = null;
				byte[] buffer = null;
				String fetchedPassword = null;
				if (rstSet1.next()) {
					// Get the password for the given user
					// A null password column is treated as an empty password
					buffer = rstSet1.getBytes(1);
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					if (rstSet1.wasNull())
						shareNullValue = 1;
					strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();

					// Now comparing the passwords
					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
				rstSet1.close();
				stmt.close();

				// Now, if verification has been successful, let us serve the
				// request
				if (adminError == 0) {
					String objectType = null;

					// Obtain all the user fields
					int noOfFields = objInputXMLParser.getNoOfFields("Lock");
					int sessionID = 0;
					if (noOfFields > 0) { // If there are records to be added
						// Create a connection for the corresponding admin username
						// to the cabinet
						if (databaseType == 1) {
							CallableStatement cstmtMssql = connection.prepareCall("exec PRTConnectCabinet ?,?,?,?,?,?,?,?,?,?,?,?,?");
							cstmtMssql.setString(1, strAdminUserName);
							// For "mssql" and oracle the stored password bytes are passed as read,
							// not decoded; an empty stored password is sent as NULL.
							if (strUserPassword.equals(""))
								cstmtMssql.setNull(2, java.sql.Types.VARBINARY);
							else
								cstmtMssql.setBytes(2, buffer);
							cstmtMssql.setNull(3, java.sql.Types.CHAR);
							cstmtMssql.setNull(4, java.sql.Types.CHAR);
							Random rand = new SecureRandom();
							// sessionID is a random int from SecureRandom, possibly negative; the
							// same value is passed to every PRTProcessLocks call below.
							sessionID = rand.nextInt();
							cstmtMssql.setInt(5, sessionID);
							cstmtMssql.setString(6, DatabaseTransactionServer.hostName);
							cstmtMssql.setShort(7, (short) 0);
							cstmtMssql.setString(8, "S");
							cstmtMssql.setNull(9, java.sql.Types.CHAR);
							cstmtMssql.registerOutParameter(10, java.sql.Types.CHAR);
							cstmtMssql.registerOutParameter(11, java.sql.Types.CHAR);
							cstmtMssql.registerOutParameter(12, java.sql.Types.INTEGER);
							cstmtMssql.registerOutParameter(13, java.sql.Types.INTEGER);
							cstmtMssql.execute();
							cstmtMssql.close();

						} else if (databaseType == 2) { // Oracle
							CallableStatement cstmtOracle = connection.prepareCall("{call PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
							cstmtOracle.setString(1, strAdminUserName);
							if (strUserPassword.equals(""))
								cstmtOracle.setNull(2, java.sql.Types.VARBINARY);
							else
								cstmtOracle.setBytes(2, buffer);
							cstmtOracle.setNull(3, java.sql.Types.CHAR);
							cstmtOracle.setNull(4, java.sql.Types.CHAR);
							Random rand = new SecureRandom();
							sessionID = rand.nextInt();
							cstmtOracle.setInt(5, sessionID);
							cstmtOracle.setString(6, DatabaseTransactionServer.hostName);
							cstmtOracle.setShort(7, (short) 0);
							cstmtOracle.setString(8, "S");
							cstmtOracle.registerOutParameter(9, java.sql.Types.CHAR);
							cstmtOracle.registerOutParameter(10, java.sql.Types.CHAR);
							cstmtOracle.registerOutParameter(11, java.sql.Types.INTEGER);
							// -10 is the Oracle cursor type
							cstmtOracle.registerOutParameter(12, -10);
							cstmtOracle.registerOutParameter(13, -10);
							cstmtOracle.registerOutParameter(14, -10);
							cstmtOracle.registerOutParameter(15, -10);
							cstmtOracle.setNull(16, java.sql.Types.CHAR);
							cstmtOracle.execute();

							int userCabinetID = cstmtOracle.getInt(11);
							cstmtOracle.close();
						} else if (databaseType == 3) { // Postgres
							
							// Auto-commit is turned off so the session and all lock changes commit
							// together at the end of the method.
							connection.setAutoCommit(false);
							pstmt = connection.prepareStatement("select PRTConnectCabinet(?,?,?,?,?,?,?,?)");

							pstmt.setString(1, strAdminUserName);
							// Unlike the other two types, postgres receives the decoded password
							// text.
							if (strUserPassword.equals(""))
								pstmt.setNull(2, java.sql.Types.CHAR);
							else
								pstmt.setString(2, strUserPassword);
							pstmt.setNull(3, java.sql.Types.CHAR);
							pstmt.setNull(4, java.sql.Types.CHAR);
							Random rand = new SecureRandom();
							sessionID = rand.nextInt();
							pstmt.setInt(5, sessionID);
							pstmt.setString(6, DatabaseTransactionServer.hostName);
							pstmt.setShort(7, (short) 0);
							pstmt.setString(8, "S");

							pstmt.execute();
							ResultSet rs = pstmt.getResultSet();
							String UserArray = "";

							if (rs != null) {
								if (rs.next())
									UserArray = rs.getString(1);
								if (!UserArray.equals("")) {
									StringTokenizer st = new StringTokenizer(UserArray, "\u00ff");
									Integer.parseInt(st.nextToken().trim());
								}
							}
							rs.close();
							
						}

						// Each pass reads one Lock block between start and end, and the indexes
						// then move to the next block after the current end.
						int start = objInputXMLParser.getStartIndex("Lock", 0, 0);
						int end = objInputXMLParser.getEndIndex("Lock", start, 0);
						for (int iTemp = 0; iTemp < noOfFields; iTemp++) {
							if (databaseType == 1) {
								CallableStatement cstmt = connection.prepareCall("exec PRTProcessLocks ?,?,?,?,?,?,?,?");
								cstmt.setInt(1, sessionID);
								cstmt.setString(2, DatabaseTransactionServer.hostName);
								cstmt.setNull(3, java.sql.Types.CHAR);
								// Versions are cut to one decimal place: "2.35" has '.' at index
								// 1, so substring(0, 3) keeps "2.3"; an empty VersionNo is sent as
								// 0.0.
								String value = objInputXMLParser.getValueOf("VersionNo", start, end);
								if (value.equals(""))
									value = "0.0";
								else
									value = value.substring(0, value.indexOf('.') + 2);     //getting only one place of decimal from string and check for version number not to be null
								BigDecimal myValue = new BigDecimal(value);
								cstmt.setBigDecimal(4, myValue);

								objectType = objInputXMLParser.getValueOf("ObjectType", start, end);
								// ObjectType "S" or "A" goes in parameter 5 with 6 NULL; any other
								// value goes in parameter 6 with "N" in 5.
								if (objectType.equalsIgnoreCase("S") || objectType.equalsIgnoreCase("A")) {
									cstmt.setString(5, objectType);
									cstmt.setNull(6, java.sql.Types.CHAR);
								} else {
									cstmt.setString(5, "N");
									cstmt.setString(6, objectType);
								}
								// ObjectIndex must be an integer; anything else throws and ends
								// the call as -1001.
								cstmt.setInt(7, Integer.parseInt(objInputXMLParser.getValueOf("ObjectIndex", start, end)));
								cstmt.setNull(8, java.sql.Types.CHAR);
								cstmt.execute();
								cstmt.close();
							} else if (databaseType == 2) { // Oracle
								CallableStatement cstmtOracle = connection.prepareCall("{call PRTProcessLocks(?,?,?,?,?,?,?,?,?,?,?)}");
								cstmtOracle.setInt(1, sessionID);
								cstmtOracle.setString(2, DatabaseTransactionServer.hostName);
								cstmtOracle.setNull(3, java.sql.Types.CHAR);
								String value = objInputXMLParser.getValueOf("VersionNo", start, end);
								if (value.equals(""))
									value = "0.0";
								else 
									value = value.substring(0, value.indexOf('.') + 2);     //getting only one place of decimal from string and check for version number not to be null
								BigDecimal myValue = new BigDecimal(value);
								cstmtOracle.setBigDecimal(4, myValue);
								
								objectType = objInputXMLParser.getValueOf("ObjectType", start, end);
								if (objectType.equalsIgnoreCase("S") || objectType.equalsIgnoreCase("A")) {
									cstmtOracle.setString(5, objectType);
									cstmtOracle.setNull(6, java.sql.Types.CHAR);
								} else {
									cstmtOracle.setString(5, "N");
									cstmtOracle.setString(6, objectType);
								}
								cstmtOracle.setInt(7, Integer.parseInt(objInputXMLParser.getValueOf("ObjectIndex", start, end)));
								cstmtOracle.registerOutParameter(8, java.sql.Types.INTEGER);
								cstmtOracle.setNull(9, java.sql.Types.CHAR);
								cstmtOracle.registerOutParameter(10, java.sql.Types.INTEGER);
								cstmtOracle.registerOutParameter(11, java.sql.Types.CHAR);
								cstmtOracle.execute();

								cstmtOracle.close();
							} else if (databaseType == 3) { // Postgres
								pstmt = connection.prepareStatement("Select PRTProcessLocks(?,?,?,?,?,?,?,?)");
								pstmt.setInt(1, sessionID);
								pstmt.setString(2, DatabaseTransactionServer.hostName);
								pstmt.setNull(3, java.sql.Types.CHAR);
								String value = objInputXMLParser.getValueOf("VersionNo", start, end);
								if (value.equals(""))
									value = "0.0";
								else
									value = value.substring(0, value.indexOf('.') + 2);     //getting only one place of decimal from string and check for version number not to be null
								BigDecimal myValue = new BigDecimal(value);
								pstmt.setBigDecimal(4, myValue);

								objectType = objInputXMLParser.getValueOf("ObjectType", start, end);
								if (objectType.equalsIgnoreCase("S") || objectType.equalsIgnoreCase("A")) {
									pstmt.setString(5, objectType);
									pstmt.setNull(6, java.sql.Types.CHAR);
								} else {
									pstmt.setString(5, "N");
									pstmt.setString(6, objectType);
								}
								pstmt.setInt(7, Integer.parseInt(objInputXMLParser.getValueOf("ObjectIndex", start, end)));
								pstmt.setNull(8, java.sql.Types.CHAR);
								pstmt.execute();
								pstmt.close();
								
							}
							start = objInputXMLParser.getStartIndex("Lock", end, 0);
							end = objInputXMLParser.getEndIndex("Lock", start, 0);
						}
					}
				}
				// Only postgres turned off auto-commit, so only it needs the commit; on the other
				// types each call was applied under JDBC's default auto-commit.
				if( databaseType == 3 ) {
					connection.commit();
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return generateXML("ProcessLocks");
	}

	// To test the connetivity to a particular cabinet
	public String TestCabinet(String strInput) throws JTSException {
		// Checks that a cabinet's stored settings can open a connection; any driver or connection
		// failure ends as -1001 with the driver's message.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String strCabinetName = new XMLParser(strInput).getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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

				// Loading the driver as well as getting the connection
				Connection connection = null;
				Class.forName(strCabinetDriver);
				if (strDatabaseType.equalsIgnoreCase("mssql")) { //Ms SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				if (connection == null)
					adminError = -1021;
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return generateXML("TestCabinet");
	}

	// JTS Server Socket Test
	public String TestClientSocket(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		Socket socket = null;

		try {
			// Connecting to the socket
			socket = new Socket(InetAddress.getLocalHost().getHostAddress(), ServerProperty.getReference().getSrvrPort());
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (EOFException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (ConnectException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (NoRouteToHostException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (NullPointerException e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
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
		return generateXML("TestClientSocket");
	}

	// Get the complete list of users from a given cabinet
	public String GetUserList(String strInput) throws JTSException {
		// Lists every user index and name in the cabinet's PDBUser table once the admin user is
		// verified.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// Input XML parsing
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			String strAdminUserPassword = objInputXMLParser.getValueOf("Password");
			String cabinetName = objInputXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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
				int databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					databaseType = 3;

				Class.forName(strCabinetDriver);
				Connection connection = null;
				if (strDatabaseType.equalsIgnoreCase("mssql")) { // MS SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				// This statement is created before the check and used only after it passes; it is
				// closed on both paths.
				Statement stmt = connection.createStatement();

				PreparedStatement pstmtUser = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				pstmtUser.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet = pstmtUser.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the
				// database
				if (rstSet.next()) {
					String fetchedPassword = null;
					// Get the password for the given user
					// A null password column is treated as an empty password
					byte[] buffer = rstSet.getBytes(1);
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					if (rstSet.wasNull())
						shareNullValue = 1;
					String strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();
					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
				rstSet.close();
				pstmtUser.close();

				if (adminError == 0) {
					XMLGenerator objXMLGenerator = new XMLGenerator();
					// Obtain the list of all users of the cabinet
					ResultSet rstSet1 = stmt.executeQuery("SELECT UserIndex, RTRIM(UserName) FROM PDBUser");
					// Every row of PDBUser is listed, names right-trimmed, in whatever order the
					// database returns them.
					strOutputXML.append(objXMLGenerator.createOutputFile("GetUserList", 'A'));
					strOutputXML.append("\n" + objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
					strOutputXML.append("<Users>\n");
					while (rstSet1.next()) {
						strOutputXML.append("<User>");
						strOutputXML.append(objXMLGenerator.writeValueOf("UserIndex", rstSet1.getString(1)));
						strOutputXML.append(objXMLGenerator.writeValueOf("UserName", rstSet1.getString(2)));
						strOutputXML.append("</User>\n");
					}
					strOutputXML.append("</Users>\n");
					strOutputXML.append(objXMLGenerator.closeOutputFile("GetUserList"));
					rstSet1.close();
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return strOutputXML.toString();
	}

	// Functionality to Create a Cabinet
	public String CreateCabinet(String strInput) throws JTSException {

		// Creates a cabinet through Create with values from the request, substituting defaults for
		// blank numeric and flag fields.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			
			XMLParser objInputXMLParser = new XMLParser(strInput);
			String strDataBaseType = objInputXMLParser.getValueOf("DataBaseType");
			int databaseType = 0;
			// The request tag here is "DataBaseType" with a capital B, not the "DatabaseType" read
			// by AssociateCabinet; an unmatched value passes type 0 to Create.
			if (strDataBaseType.equalsIgnoreCase("mssql"))
				databaseType = 1;
			else if (strDataBaseType.equalsIgnoreCase("oracle"))
				databaseType = 2;
			else if (strDataBaseType.equalsIgnoreCase("postgres"))
				databaseType = 3;
			Create objCreate = new Create(databaseType);
			// Defaults when a field is empty: DatabaseSize 0, LogSize 0, AutoVersion 'N',
			// EnableFts 'N', SecurityLevel 2, Port 0, MaxNoOfLoginUsers 25. A non-numeric number
			// or an empty CabinetType throws and ends as -1001.
			boolean status = objCreate.createCab(objInputXMLParser.getValueOf("CabinetName").trim(),objInputXMLParser.getValueOf("CabinetType").trim().charAt(0),
					objInputXMLParser.getValueOf("DatabaseSize").equals("")? 0 : Integer.parseInt(objInputXMLParser.getValueOf("DatabaseSize").trim()),
					objInputXMLParser.getValueOf("LogSize").equals("")? 0 : Integer.parseInt(objInputXMLParser.getValueOf("LogSize").trim()),
					objInputXMLParser.getValueOf("AutoVersion").equals("")? 'N' : objInputXMLParser.getValueOf("AutoVersion").trim().charAt(0),
					objInputXMLParser.getValueOf("EnableFts").equals("")? 'N' : objInputXMLParser.getValueOf("EnableFts").trim().charAt(0),
					objInputXMLParser.getValueOf("SecurityLevel").equals("")? 2 : Integer.parseInt(objInputXMLParser.getValueOf("SecurityLevel").trim()),
					objInputXMLParser.getValueOf("IP").trim(),objInputXMLParser.getValueOf("Port").equals("")? 0 : Integer.parseInt(objInputXMLParser.getValueOf("Port").trim()),
					objInputXMLParser.getValueOf("UserName").trim(), objInputXMLParser.getValueOf("UserPassword").trim(),
					objInputXMLParser.getValueOf("PhysicalLocation").trim(),
					objInputXMLParser.getValueOf("Service").trim(),
					objInputXMLParser.getValueOf("CDKey").trim(),
					objInputXMLParser.getValueOf("MaxNoOfLoginUsers").equals("")? 25 : Integer.parseInt(objInputXMLParser.getValueOf("MaxNoOfLoginUsers").trim()),
					objInputXMLParser.getValueOf("Comment").trim());
			if (!status) {
				adminError = -1001;
				strErrorMessage = objCreate.getErrorLog();
				// One specific Create message is mapped to -1002; the finally block keeps Create's
				// own text for both -1001 and -1002.
				if (strErrorMessage.equalsIgnoreCase("Cannot create cabinet. The database in which cabinet is being created is not the same as the database specified for the cabinet."))
					adminError = -1002;
			}
		} catch (JTSException jtsexp) {
			throw jtsexp;
		} catch (Exception e) {
			e.printStackTrace();
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001 && adminError != -1002 )
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}

		return generateXML("CreateCabinet");
	}

	// Functionality to Delete a Cabinet
	public String DeleteCabinet(String strInput) throws JTSException {
		// Deletes a cabinet through Delete; only a JTSException from it reports failure, since
		// adminError is reset here but never set or checked.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			int databaseType;
			XMLParser objInputXMLParser = new XMLParser(strInput);
			String strDataBaseType = objInputXMLParser.getValueOf("DataBaseType");
			if (strDataBaseType.equalsIgnoreCase("mssql"))
				databaseType = 1;
			else if (strDataBaseType.equalsIgnoreCase("oracle"))
				databaseType = 2;
			else if (strDataBaseType.equalsIgnoreCase("postgres"))
				databaseType = 3;
			else
				databaseType = 0;
			Delete objDelete = new Delete((short) databaseType);
			// An empty Port is sent as 0.
			objDelete.deleteCab(objInputXMLParser.getValueOf("CabinetName").trim(), objInputXMLParser.getValueOf("IP").trim(), objInputXMLParser.getValueOf("Port").equals("")? 0 : Integer.parseInt(objInputXMLParser.getValueOf("Port").trim()), objInputXMLParser.getValueOf("UserName").trim(), objInputXMLParser.getValueOf("UserPassword").trim());
		} catch (JTSException jtsexp) {
			throw jtsexp;
		}

		return generateXML("DeleteCabinet");
	}

	// Associate New Category
	public String AssociateCategory(String strInput) throws JTSException {
		// Adds a category to ObjectPool.xml in the working directory: a name already present gives
		// -1022, otherwise the request's Category content is inserted in fresh tags before the
		// closing CategoryList tag and the whole file rewritten.
		adminError = 0;
		strErrorMessage = null;

		StringBuffer strOutputXML = new StringBuffer();
		// Input XML parsing
		XMLParser objInputXMLParser = new XMLParser(strInput);

		// Checking to see if the category is already present
		try {
			String strCategoryName = objInputXMLParser.getValueOf("CategoryName").trim();

			// Loading the object pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();
			in = null;

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int startCategory = 0;
			// Looking for the Category name in the ObjectPool.xml file
			do {
				startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
			} while (!strCategoryName.equalsIgnoreCase(objServerXMLParser.getValueOf("CategoryName", startCategory, 0)) && startCategory != -1);

			if (startCategory != -1) { // Category already exists and an error message has to be returned since we are trying to associate it again
				adminError = -1022;
			} else {
				int endCategoryList = objServerXMLParser.getEndIndex("CategoryList", 0, 0); // fetching the category list

				String strTempStr = objInputXMLParser.getValueOf("Category").trim();
				// The inserted block is the request's Category inner text, trimmed and indented
				// with tabs; the duplicate check used the request's first CategoryName.
				strInputXML.insert(endCategoryList, "<Category>\n\t\t\t" + strTempStr + "" + "\n\t\t</Category>" + "\n");

				// Now write the contents of the StringBuffer to the file
				FileWriter datafile = new FileWriter("ObjectPool.xml");

				// Print to the data file the input stream read from above
				datafile.write(strInputXML.toString());
				// The file is overwritten with the text read at the start of this call plus the
				// new block.
				datafile.flush();
				datafile.close();
				datafile = null;
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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

		return generateXML("AssociateCategory");
	}

	// Dissociate Category
	public String DissociateCategory(String strInput) throws JTSException {
		// Removes the named category block from ObjectPool.xml and rewrites the file.
		adminError = 0;
		strErrorMessage = null;

		// Input XML parsing
		XMLParser objInputXMLParser = new XMLParser(strInput);

		// Checking to see if the Category is already present
		try {
			String strCategoryName = objInputXMLParser.getValueOf("CategoryName").trim();
			// Loading the object pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();
			in = null;

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int startCategory = 0;
			// This search counts blocks visited instead of testing for -1: with 3 categories and a
			// match on the second, iterCategory ends at 2; with no match the loop runs four times
			// and iterCategory 4 exceeds 3, giving -1023.
			int iterCategory = 0;
			int countCategory = objServerXMLParser.getNoOfFields("Category");

			// Looking for the category name into the ObjectPool.xml file
			String cName;
			do {
				startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
				cName = objServerXMLParser.getValueOf("CategoryName", startCategory, 0);
				iterCategory++;
			} while (!strCategoryName.equalsIgnoreCase(cName) && iterCategory <= countCategory);

			if (iterCategory > countCategory) { // Category does not exist in the file
				adminError = -1023;
			} else {
				// The specified category exists, so deleting it from the file
				int endCategory = objServerXMLParser.getEndIndex("Category", startCategory, 0);
				// When the removed block is the only or the last one, the two sides join with a
				// newline; otherwise "\n\t\t" keeps the indentation in front of the next Category
				// tag.
				String strTempStr = strInputXML.toString();
				// Formatting the XML

				if (countCategory == 1 || iterCategory == countCategory)
					strTempStr = strTempStr.substring(0, startCategory - "<Category>".length()).trim() + "\n" + strTempStr.substring(endCategory + "</Category>".length()).trim();
				else
					strTempStr = strTempStr.substring(0, startCategory - "<Category>".length()).trim() + "\n\t\t" + strTempStr.substring(endCategory + "</Category>".length()).trim();

				// Now write the contents to the file
				FileWriter datafile = null;
				datafile = new FileWriter("ObjectPool.xml");
				// Print to the data file the input stream read from above
				datafile.write(strTempStr);
				datafile.flush();
				datafile.close();
				datafile = null;
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return generateXML("DissociateCategory");
	}

	// Get Category List, leaving out the Reserved category
	public String GetCategoryList(String strInput) throws JTSException {
		// Returns the CategoryList content of ObjectPool.xml with the "Reserved" category cut out;
		// the file itself is not changed.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// Loading the Object Pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int startCategory = 0;
			int endCategory = 0;

			do {
				startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
			} while (!objServerXMLParser.getValueOf("CategoryName", startCategory, 0).equalsIgnoreCase("Reserved") && startCategory != -1);

			// A file with no "Reserved" category is reported as -1023, even when other categories
			// exist.
			if (startCategory == -1) {
				adminError = -1023;
			}

			if (adminError == 0) {
				endCategory = objServerXMLParser.getEndIndex("Category", startCategory, 0);
				// Formatting the XML
				String strTempStr = strInputXML.toString();
				strTempStr = strTempStr.substring(0, startCategory - "<Category>".length()).trim() + "\n" + strTempStr.substring(endCategory + "</Category>".length()).trim();

				// The parser is pointed at the edited text so the CategoryList read below no
				// longer contains the Reserved block.
				objServerXMLParser.setInputXML(strTempStr);

				strOutputXML.append(new XMLGenerator().createOutputFile("GetCategoryList", 'A'));

				strOutputXML.append("\n" + new XMLGenerator().writeValueOf("Status", String.valueOf(0)) + "\n");
				strOutputXML.append("<CategoryList>");
				strOutputXML.append(objServerXMLParser.getValueOf("CategoryList"));
				strOutputXML.append("</CategoryList>");
				strOutputXML.append(new XMLGenerator().closeOutputFile("GetCategoryList"));
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return strOutputXML.toString();
	}

	// Get the Category Property
	public String GetCategoryProperty(String strInput) throws JTSException {
		// Returns one category's block from ObjectPool.xml, found by case-insensitive name; an
		// unknown name gives -1023.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String strCategoryName = new XMLParser(strInput).getValueOf("CategoryName").trim();

			// Loading the Object Pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int startCategory = 0;
			do {
				startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
			} while (!strCategoryName.equalsIgnoreCase(objServerXMLParser.getValueOf("CategoryName", startCategory, 0)) && startCategory != -1);

			if (startCategory == -1) {
				// Category does not exist in the file
				adminError = -1023;
			} else {
				// Moving back over the 10 characters of "<Category>" lets getFirstValueOf start at
				// the block's opening tag.
				startCategory = startCategory - "<Category>".length();

				XMLGenerator objXMLGenerator = new XMLGenerator();
				strOutputXML.append(objXMLGenerator.createOutputFile("GetCategoryProperty", 'A'));
				strOutputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
				strOutputXML.append("\t\t<Category>");
				strOutputXML.append(objServerXMLParser.getFirstValueOf("Category", startCategory));
				strOutputXML.append("</Category>");
				strOutputXML.append(objXMLGenerator.closeOutputFile("GetCategoryProperty"));
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return strOutputXML.toString();
	}

	// Change the Category Property
	public String ChangeCategoryProperty(String strInput) throws JTSException {
		// Replaces a category's definition with the request's Category content while keeping the
		// Transactions already stored for it; moving transactions is left to MoveTransactions.
		adminError = 0;
		strErrorMessage = null;
		XMLParser objInputXMLParser = new XMLParser(strInput);
		String strTemp = objInputXMLParser.getValueOf("Category").trim();
		// Built before the lookup so the position of its closing tag can be found for the
		// Transactions splice.
		String strNewCategory = "<Category>\n\t\t\t" + strTemp + "\n\t\t</Category>";
		// Checking to see if the category is already present
		try {
			String strCategoryName = objInputXMLParser.getValueOf("CategoryName").trim();

			// Loading the object pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int startCategory = 0;
			do {
				startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
			} while (!strCategoryName.equalsIgnoreCase(objServerXMLParser.getValueOf("CategoryName", startCategory, 0)) && startCategory != -1);

			if (startCategory == -1) {
				// Category does not exist in the file
				adminError = -1023;
			} else {
				int endCategory = objServerXMLParser.getEndIndex("Category", startCategory, 0);
				// endCurrentCategory marks the closing tag of the new block; in
				// "<Category>\n\t\t\tX\n\t\t</Category>" the stored Transactions go just before
				// "</Category>".
				int endCurrentCategory = strNewCategory.lastIndexOf("</Category>");
				String strTransactions = objServerXMLParser.getValueOf("Transactions", startCategory, endCategory);
				startCategory = startCategory - "<Category>".length();

				strNewCategory = strNewCategory.substring(0, endCurrentCategory) + "<Transactions>" + strTransactions + "</Transactions>" + strNewCategory.substring(endCurrentCategory);
				// The replaced range runs from the old block's opening '<' to the end of its
				// closing tag, so the new block takes exactly its place.
				strInputXML.replace(startCategory, endCategory + "</Category>".length(), strNewCategory);

				// Now write the contents of the StringBuffer to the file
				FileWriter datafile = new FileWriter("ObjectPool.xml");

				// Print to the data file the input stream read from above
				datafile.write(strInputXML.toString());
				datafile.flush();
				datafile.close();
				datafile = null;
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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
		return generateXML("ChangeCategoryProperty");
	}

	// Move the specified transactions from all the categories to specified category
	public String MoveTransactions(String strInput) throws JTSException {
		// Moves named transactions out of source categories into a target category in
		// ObjectPool.xml. Sources are handled in request order; each listed transaction is removed
		// from its source and collected with its request Path, and the file is written only when
		// all sources, transactions and the target were found, so any error leaves the file as it
		// was.
		adminError = 0;
		strErrorMessage = null;
		XMLParser objInputXMLParser = new XMLParser(strInput);
		StringBuffer strMovedTransactions = new StringBuffer();
		XMLGenerator objXMLGenerator = new XMLGenerator();

		try {

			// Loading the object pool information from the file
			StringBuffer strInputXML = new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader("ObjectPool.xml"));

			// Reading the input from the file
			String temp = null;
			do {
				temp = in.readLine();
				if (temp != null)
					strInputXML.append(temp);
				strInputXML.append("\n");
			} while (temp != null);
			// Close BufferReader
			in.close();
			in = null;

			// Creating XMLParser object and getting the category information from the file
			XMLParser objServerXMLParser = new XMLParser(strInputXML.toString());

			int countCategory = objInputXMLParser.getNoOfFields("Category");

			if (countCategory > 0) {
				int startCategory2 = objInputXMLParser.getStartIndex("Category", 0, 0);
				int endCategory2 = objInputXMLParser.getEndIndex("Category", startCategory2, 0);

				// The loop also stops once adminError is set, so the first missing category or
				// transaction ends the work.
				for (int j = 0; j < countCategory && adminError == 0; j++) {
					String strCategoryName = objInputXMLParser.getValueOf("CategoryName", startCategory2, endCategory2);
					int startCategory = 0;
					// Looking for the source category in the ObjectPool.xml file
					do {
						startCategory = objServerXMLParser.getStartIndex("Category", startCategory, 0);
					} while (!strCategoryName.equalsIgnoreCase(objServerXMLParser.getValueOf("CategoryName", startCategory, 0)) && startCategory != -1);

					if (startCategory == -1) {
						adminError = -1023;
					} else {
						int endCategory = objServerXMLParser.getEndIndex("Category", startCategory, 0);
						// Transactions are counted and read only within the current request
						// Category, bounded by startCategory2 and endCategory2.
						int countTransaction = objInputXMLParser.getNoOfFields("Transaction", startCategory2, endCategory2);
						if (countTransaction > 0) {
							int startTransaction = objInputXMLParser.getStartIndex("Transaction", startCategory2, endCategory2);
							int endTransaction = objInputXMLParser.getEndIndex("Transaction", startTransaction, endCategory2);
							for (int iterTransaction = 0; iterTransaction < countTransaction; iterTransaction++) {
								String name = objInputXMLParser.getValueOf("Name", startTransaction, endTransaction);
								String path = objInputXMLParser.getValueOf("Path", startTransaction, endTransaction);
								int start = startCategory;
								// Looking for the transaction in the source category
								do {
									// The transaction is sought by Name within the source
									// category, bounded by its end index; one that is absent gives
									// -1025.
									start = objServerXMLParser.getStartIndex("Transaction", start, endCategory);
								} while (!name.equalsIgnoreCase(objServerXMLParser.getValueOf("Name", start, endCategory)) && start != -1);

								if (start == -1) { // Transaction is not available in the category
									adminError = -1025;
									break;
								}
								// The moved entry takes Path from the request, not from the stored
								// transaction.
								strMovedTransactions.append("<Transaction>");
								strMovedTransactions.append(objXMLGenerator.writeValueOf("Name", name));
								strMovedTransactions.append(objXMLGenerator.writeValueOf("Path", path));
								strMovedTransactions.append("</Transaction>");

								// Remove the transaction from the source category
								int end = objServerXMLParser.getEndIndex("Transaction", start, 0);
								String strTempStr = strInputXML.toString();
								// The transaction and its tags are cut out, and both the parser
								// and the buffer are rebuilt from the new text so later searches
								// see it gone.
								strTempStr = strTempStr.substring(0, start - "<Transaction>".length()).trim() + strTempStr.substring(end + "</Transaction>".length()).trim();
								objServerXMLParser.setInputXML(strTempStr);
								strInputXML = new StringBuffer(strTempStr);

								startTransaction = objInputXMLParser.getStartIndex("Transaction", endTransaction, endCategory2);
								endTransaction = objInputXMLParser.getEndIndex("Transaction", startTransaction, endCategory2);
							}
						}
					}
					startCategory2 = objInputXMLParser.getStartIndex("Category", endCategory2, 0);
					endCategory2 = objInputXMLParser.getEndIndex("Category", startCategory2, 0);

				} //for outer loop
				if (adminError == 0) {

					String strCategoryName = objInputXMLParser.getValueOf("TargetCategoryName").trim();

					int startCabinet = 0;
					// Looking for the target category in the file
					do {
						// The target lookup runs after all removals, on the edited text.
						startCabinet = objServerXMLParser.getStartIndex("Category", startCabinet, 0);
					} while (!strCategoryName.equalsIgnoreCase(objServerXMLParser.getValueOf("CategoryName", startCabinet, 0)) && startCabinet != -1);

					if (startCabinet == -1) { // Target category does not exist in the file
						adminError = -1023;
					} else {

						// The collected entries go just before the closing Transactions tag of the
						// target.
						int endTransaction_XML = objServerXMLParser.getEndIndex("Transactions", startCabinet, 0);
						strInputXML.insert(endTransaction_XML, strMovedTransactions.toString());

						// Now write the contents of the StringBuffer to the file
						FileWriter datafile = new FileWriter("ObjectPool.xml");

						// Print to the data file the input stream read from above
						datafile.write(strInputXML.toString());
						datafile.flush();
						datafile.close();
						datafile = null;
					}
				}
			}
		} catch (FileNotFoundException e5) {
			e5.printStackTrace();
			adminError = -1001;
			strErrorMessage = e5.getMessage();
		} catch (IOException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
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

		return generateXML("MoveTransactions");
	}

	// Get the list of users currently logged in to a given cabinet
	public String GetListOfLoginUsers(String strInput) throws JTSException {
		// Lists users holding a 'U' row in PDBConnection once the admin user is verified; each
		// entry's UserDBId and HostName are the values DisconnectUsers reads from its request.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// Input XML parsing
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			String strAdminUserPassword = objInputXMLParser.getValueOf("Password");
			String cabinetName = objInputXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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
				int databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					databaseType = 3;

				Class.forName(strCabinetDriver);
				Connection connection = null;

				if (strDatabaseType.equalsIgnoreCase("mssql")) { // Ms SQL Server
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				Statement stmt = connection.createStatement();

				PreparedStatement pstmtUser = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				pstmtUser.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet = pstmtUser.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the
				// database
				if (rstSet.next()) {
					String fetchedPassword = null;
					// Get the password for the given user
					// A null password column is treated as an empty password
					byte[] buffer = rstSet.getBytes(1);
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					if (rstSet.wasNull())
						shareNullValue = 1;
					String strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();
					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
				rstSet.close();
				pstmtUser.close();

				if (adminError == 0) {
					XMLGenerator objXMLGenerator = new XMLGenerator();
					// Obtain the list of users who currently have a connection
					// from the server
					ResultSet rstSet1 = stmt.executeQuery("SELECT A.UserIndex, RTRIM(A.UserName), RandomNumber, RTRIM(HostName) FROM PDBUser A, PDBConnection B WHERE A.UserIndex = B.UserIndex AND UPPER(RTRIM(UserType)) = 'U'");
					// RandomNumber from PDBConnection is the value reported as UserDBId.
					strOutputXML.append(objXMLGenerator.createOutputFile("GetListOfLoginUsers", 'A'));
					strOutputXML.append("\n" + objXMLGenerator.writeValueOf("Status", String.valueOf(0)) + "\n");
					strOutputXML.append("<Users>\n");
					while (rstSet1.next()) {
						strOutputXML.append("<User>");
						strOutputXML.append(objXMLGenerator.writeValueOf("UserIndex", rstSet1.getString(1)));
						strOutputXML.append(objXMLGenerator.writeValueOf("UserName", rstSet1.getString(2)));
						strOutputXML.append(objXMLGenerator.writeValueOf("UserDBId", rstSet1.getString(3)));
						strOutputXML.append(objXMLGenerator.writeValueOf("HostName", rstSet1.getString(4)));
						strOutputXML.append("</User>\n");
					}
					strOutputXML.append("</Users>\n");
					strOutputXML.append(objXMLGenerator.closeOutputFile("GetListOfLoginUsers"));
					rstSet1.close();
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return strOutputXML.toString();
	}

	/**
	 * Ends the connections listed as User entries in the request by calling PRTDisconnectCabinet
	 * with each entry's host name and UserDBId, after verifying the admin user. On postgres the
	 * calls share one transaction committed at the end.
	 */
	public String DisconnectUsers(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		Connection connection = null;

		StringBuffer strOutputXML = new StringBuffer();
		// Input XML parsing
		try {
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			String strAdminUserPassword = objInputXMLParser.getValueOf("Password");
			String cabinetName = objInputXMLParser.getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!cabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver
				// file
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

				Class.forName(strCabinetDriver);
				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				PreparedStatement stmt = connection.prepareStatement("SELECT Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");

				int databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle 	//3 - Postgres
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres")) {
					// For postgres auto-commit is turned off before any call so the disconnects
					// commit together below; the commit also runs when verification failed, with
					// nothing pending.
					connection.setAutoCommit(false);
					databaseType = 3;
				}

				stmt.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet = stmt.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the database
				if (rstSet.next()) {
					String fetchedPassword = null;
					// Get the password for the given user
					// A null password column is treated as an empty password
					byte[] buffer = rstSet.getBytes(1);
					if (buffer != null)
						fetchedPassword = new String(JTSSecurity.decode(buffer), DatabaseTransactionServer.charSet);
					int shareNullValue = 0;
					if (rstSet.wasNull())
						shareNullValue = 1;
					String strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();
					// Now comparing the passwords
					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
				rstSet.close();
				stmt.close();

				if (adminError == 0) {
					int fields = objInputXMLParser.getNoOfFields("User");

					if (fields > 0) { 						// If there are users to be disconnected
						CallableStatement cstmt2 = null;
						PreparedStatement pstmt = null;
						int start = objInputXMLParser.getStartIndex("User", 0, 0);
						int end = objInputXMLParser.getEndIndex("User", start, 0);
						for (int i = 0; i < fields; i++) {
							String UsrDBId;
							// A type matching none of the three strings hits no case, so its
							// entries are skipped.
							switch (databaseType) {
								case 1://Ms SQL Server
									cstmt2 = connection.prepareCall("exec PRTDisconnectCabinet ?,?");
									String temp = objInputXMLParser.getValueOf("HostName", start, end);
									// A blank HostName falls back to this server's own host name;
									// UserDBId must be an integer or the call ends as -1001.
									UsrDBId = temp.equals("") ? DatabaseTransactionServer.hostName : temp.trim();
									cstmt2.setString(1, UsrDBId);
									UsrDBId = objInputXMLParser.getValueOf("UserDBId", start, end);
									cstmt2.setInt(2, Integer.parseInt(UsrDBId));
									cstmt2.execute();
									cstmt2.close();
									break;

								case 2://Oracle
									CallableStatement cTemp = connection.prepareCall("{call PRTDisconnectCabinet(?,?)}");
									String temp1 = objInputXMLParser.getValueOf("HostName", start, end);
									UsrDBId = temp1.equals("") ? DatabaseTransactionServer.hostName : temp1.trim();
									cTemp.setString(1, UsrDBId);
									UsrDBId = objInputXMLParser.getValueOf("UserDBId", start, end);
									cTemp.setInt(2, Integer.parseInt(UsrDBId));
									cTemp.execute();
									cTemp.close();
									break;
								case 3 :
									pstmt = connection.prepareStatement("select PRTDisconnectCabinet(?,?)");
									String temp2 = objInputXMLParser.getValueOf("HostName", start, end);
									UsrDBId = temp2.equals("") ? DatabaseTransactionServer.hostName : temp2.trim();
									pstmt.setString(1, UsrDBId);
									UsrDBId = objInputXMLParser.getValueOf("UserDBId", start, end);
									pstmt.setInt(2, Integer.parseInt(UsrDBId));
									pstmt.execute();
									pstmt.close();
									break;									
							}
							// The next User block is found from the current block's end.
							start = objInputXMLParser.getStartIndex("User", end, 0);
							end = objInputXMLParser.getEndIndex("User", start, 0);
						}
					}
				}
				if (databaseType == 3) {
					connection.commit();
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return generateXML("DisconnectUsers");
	}

	/**
	 * Compiles the procedures named in ProcedureList for the cabinet through Compile; a false
	 * result gives -1027 with the JTSAdminError text. strErrorMessage is not reset, and unchecked
	 * exceptions leave the method unconverted.
	 */
	public String Compile(String strInput) throws JTSException {
		int status=0;
		try {
			adminError = 0;
			status = 0;
			XMLParser objInputXMLParser = new XMLParser(strInput);
			String CabinetName = objInputXMLParser.getValueOf("CabinetName").trim();
			Compile objCompile = new Compile();
			boolean value = objCompile.compileProcedures(objInputXMLParser.getValueOf("CabinetName"), objInputXMLParser.getValueOf("ProcedureList"));
			if (!value){
				adminError = -1027;
			}
		} catch (JTSException jtsexp) {
			throw jtsexp;
		} finally {
			if (adminError != 0) {
				throw (new JTSException(adminError, new JTSAdminError(adminError).getMessage()));
			}
		}
		return generateXML("Compile");
	}

	/**
	 * Runs the request's Script on the cabinet through RunScript; a false result gives -1029. The
	 * check follows the try rather than sitting in a finally.
	 */
	public String RunScript(String strInput) throws JTSException {
		int status=0;
		try {
			adminError = 0;
			status = 0;
			XMLParser objInputXMLParser = new XMLParser(strInput);
			String CabinetName = objInputXMLParser.getValueOf("CabinetName").trim();
			RunScript objRunScript = new RunScript();
			boolean value = objRunScript.runUpdateScript(objInputXMLParser.getValueOf("CabinetName"), objInputXMLParser.getValueOf("Script"));
			if (!value)
				adminError = -1029;
		} catch (JTSException jtsexp) {
			throw jtsexp;
		}
		if (adminError != 0)
			throw (new JTSException(adminError, new JTSAdminError(adminError).getMessage()));
		return generateXML("RunScript");
	}

	/**
	 * Returns the procedure list GetProcedureList gives for a DatabaseType and the first character
	 * of CabinetType; the shared error fields are not used.
	 */
	public String GetGlobalProcedureList(String strInput) throws JTSException
	{
		StringBuffer outputXML=new StringBuffer(100);
		try
		{
			XMLParser XMLParser=new XMLParser(strInput);
			String databaseType = XMLParser.getValueOf("DatabaseType");
			char cabType = XMLParser.getValueOf("CabinetType").charAt(0);
			String list=null;
			
			GetProcedureList objGetProcedureList = new GetProcedureList(databaseType,cabType);
			list=objGetProcedureList.getAllProcList();
			
			XMLGenerator XMLGenerator=new XMLGenerator();
			outputXML.append(XMLGenerator.createOutputFile("GetGlobalProcedureList", 'A'));
			outputXML.append(XMLGenerator.writeValueOf("Status","0"));
			outputXML.append(XMLGenerator.writeValueOf("Procedures",list));
			outputXML.append(XMLGenerator.closeOutputFile("GetGlobalProcedureList"));
		}
		catch(JTSException jtsexp)
		{
			throw jtsexp;
		}
		return outputXML.toString();
	}
	
	/**
	 * Returns the procedures GetProcedureList reports for an existing cabinet; the shared error
	 * fields are not used.
	 */
	public String GetExistingProcedureList(String strInput) throws JTSException
	{
		StringBuffer outputXML=new StringBuffer(100);
		try
		{
			XMLParser XMLParser=new XMLParser(strInput);
			
			String cabinet=XMLParser.getValueOf("CabinetName");
			String list=null;
			
			GetProcedureList objGetProcedureList = new GetProcedureList(cabinet);
			list=objGetProcedureList.getExistProcList();
			
			XMLGenerator XMLGenerator=new XMLGenerator();
			outputXML.append(XMLGenerator.createOutputFile("GetExistingProcedureList", 'A'));
			outputXML.append(XMLGenerator.writeValueOf("Status","0"));
			outputXML.append(XMLGenerator.writeValueOf("Procedures",list));
			outputXML.append(XMLGenerator.closeOutputFile("GetExistingProcedureList"));
		}
		catch(JTSException jtsexp)
		{
			throw jtsexp;
		}
		return outputXML.toString();
	}

	/**
	 * Runs an upgrade class on a cabinet: the class named in UpgradeClassName is loaded from the
	 * com.garlevel.omni.jts.upgrade package, must be an UpgradeJTSCabinet, and its upgrade output,
	 * given the open connection and the whole request, is placed in the reply.
	 */
	public String UpgradeCabinet(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuffer outputXML = new StringBuffer();
		try {
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get all the fields from the XML document
			String strCabinetName = objInputXMLParser.getValueOf("CabinetName").trim();

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so get the username and the password to the cabinet
				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);

				// Loading the driver as well as getting the connection
				Class.forName(strCabinetDriver);
				// The connection always uses the property form, whatever the stored DatabaseType.
				Properties props = new Properties();
				props.put("user", strCabinetAdminUserName);
				props.put("password", strCabinetUserPassword);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", strCabinetName);

				Connection connection = DriverManager.getConnection(strCabinetDriverURL, props);

				if (connection == null)
					adminError = -1021;
				else {
					String strUpgradeClassName = objInputXMLParser.getValueOf("UpgradeClassName").trim();
					// A name with no such class, or a class without an accessible no-argument
					// constructor, throws and ends as -1001; a class of another type fails the
					// cast the same way.
					UpgradeJTSCabinet objUpgrade = (UpgradeJTSCabinet) Class.forName("com.garlevel.omni.jts.upgrade." + strUpgradeClassName).newInstance();

					XMLGenerator objXMLGenerator = new XMLGenerator();
					outputXML.append(objXMLGenerator.createOutputFile("UpgradeCabinet", 'A'));
					outputXML.append(objXMLGenerator.writeValueOf("UpgradeClassName", strUpgradeClassName));

					outputXML.append(objUpgrade.upgrade(connection, strInput));

					outputXML.append(objXMLGenerator.closeOutputFile("UpgradeCabinet"));
				}
				connection.close();
			}
		} catch (JTSException jtsexp) {
			// Here a JTSException is not passed through: it becomes -1001 with its message like
			// any other failure.
			jtsexp.printStackTrace();
			adminError = -1001;
			strErrorMessage = jtsexp.getMessage();
		} catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
			adminError = -1001;
			strErrorMessage = cnfex.getMessage();
		} catch (InstantiationException ie) {
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			adminError = -1001;
			strErrorMessage = ne.getMessage();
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
		return outputXML.toString();
	}

	/**
	 * Clears the lock on a user's account: after matching UserName and UserPassword against
	 * PDBUser, sets UserLocked to 'N' and LoggedInAttempts to 0 in usersecurity for that user's
	 * index.
	 */
	public String UnlockUser(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// Input XML parsing
			XMLParser objInputXMLParser = new XMLParser(strInput);

			// Get the fields from the XML document
			String strCabinetName = objInputXMLParser.getValueOf("CabinetName");
			String strAdminUserName = objInputXMLParser.getValueOf("UserName");
			// The password is read from UserPassword here, not from Password as in the other
			// verifying methods.
			String strAdminUserPassword = objInputXMLParser.getValueOf("UserPassword");

			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());

			int startCabinet = 0;

			// Looking for the cabinet name in the driver file
			do {
				startCabinet = objServerXMLParser.getStartIndex("CabinetInfo", startCabinet, 0);
			} while (!strCabinetName.equalsIgnoreCase(objServerXMLParser.getValueOf("CabinetName", startCabinet, 0)) && startCabinet != -1);

			if (startCabinet == -1) { // Cabinet does not exist in the driver file
				// The required cabinet server has not been configured
				adminError = -1019;
			} else { // The specified cabinet exists, so get the username and the password to the cabinet
				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);

				// Loading the driver as well as getting the connection
				Class.forName(strCabinetDriver);
				Connection connection = null;
				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				} else {
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);
				}

				if (connection == null) {
					adminError = -1021;
				}

				// Username and password of the administration user
				String fetchedPassword = null;
				String strUserPassword = null;
				int userIndex = -1;
				byte[] buffer = null;
				PreparedStatement stmt = connection.prepareStatement("SELECT UserIndex, Password FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				stmt.setString(1, strAdminUserName.trim().toUpperCase());
				ResultSet rstSet = stmt.executeQuery();

				// If the resultset is empty, then the user doesn't exist in the database
				if (rstSet.next()) {
					// Get the password for the given user
					userIndex = rstSet.getInt(1);
					// A null password column is treated as an empty password
					buffer = rstSet.getBytes(2);
					// Unlike the other methods, the bytes are first turned into text in the server
					// charset and decode is applied to that string.
					if (buffer != null)
						fetchedPassword = JTSSecurity.decode(new String(buffer, DatabaseTransactionServer.charSet));
					int shareNullValue = 0;
					if (rstSet.wasNull())
						shareNullValue = 1;
					strUserPassword = shareNullValue == 1 ? "" : fetchedPassword.trim();

					// Now comparing the passwords
					rstSet.close();
					stmt.close();

					if (!strAdminUserPassword.equalsIgnoreCase(strUserPassword)) {
						// Wrong Password
						adminError = -1020;
					} else {
						// userIndex is the integer read from the same PDBUser row, so the update
						// touches only that user.
						connection.createStatement().executeUpdate("update usersecurity set UserLocked = 'N', LoggedInAttempts = 0 where UserIndex = " + userIndex);
					}
				} else {
					// No such user exists
					adminError = -1020;
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return generateXML("UnlockUser");
	}

	/**
	 * Reports the data-file size of a cabinet whose stored Comment is "msde"; any other value
	 * refuses the call.
	 */
	public String GetSpaceInfoForMSDE(String strInput) throws JTSException {
		Connection connection = null;
		Statement stmt = null;
		ResultSet rstSet = null;
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			String cabinetName = new XMLParser(strInput).getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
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
					// No catch here takes JTSException by type, so this one is caught as Exception
					// and reported as -1001 with the "not Supported" message.
					throw (new JTSException(-1028, "This service is not Supported."));
				}

				Class.forName(strCabinetDriver);
				Properties props = new Properties();
				props.put("user", strCabinetAdminUserName);
				props.put("password", strCabinetUserPassword);
				props.put("charSet", DatabaseTransactionServer.charSet);
				props.put("DatabaseName", cabinetName);

				connection = DriverManager.getConnection(strCabinetDriverURL, props);
				// The query below multiplies SIZE by 0.0078125, which is dividing by 128, so 12800
				// becomes 100.00, in MB as the code notes; only the first row is reported.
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
			// Closing again here covers the early-exit paths; failures while closing are ignored.
			try {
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

	/**
	 * Shrinks each database file of an "msde" cabinet with DBCC SHRINKFILE, with the same refusal
	 * rule as GetSpaceInfoForMSDE.
	 */
	public String ShrinkDatabaseForMSDE(String strInput) throws JTSException {
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		Connection connection = null;
		Statement stmt = null;
		ResultSet rstSet = null;
		try {
			String cabinetName = new XMLParser(strInput).getValueOf("CabinetName");

			StringBuffer strMainXML = ServerXML.getXML();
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

				// File names are joined with ':' and split again below; with no rows databaseFiles
				// stays null, the tokenizer throws and the call ends as -1001.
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
					// Each name is trimmed and quoted as an N'' literal; WITH NO_INFOMSGS
					// suppresses informational messages.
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

	/**
	 * Builds the standard success reply for an operation: header, Status 0, closing element. Any
	 * exception is swallowed and the text built so far is returned.
	 */
	public String generateXML(String strOperationName) {
		StringBuffer strOutputXML = new StringBuffer();
		try {
			XMLGenerator objXMLGenerator = new XMLGenerator();
			strOutputXML.append(objXMLGenerator.createOutputFile(strOperationName, 'A'));
			strOutputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(0)));
			strOutputXML.append(objXMLGenerator.closeOutputFile(strOperationName));
		} catch (Exception e) {
		}
		return strOutputXML.toString();
	}

	// Enable/Disable Client XML Request
	public String EnableDisableXML(String strInput) throws JTSException {
		// Turns client XML logging on or off: "Y" or "N", in any case, sets the static XMLLogFlag
		// and rewrites the XMLLog value in the server XML; any other flag changes nothing but
		// still replies Status 0.
		StringBuffer strOutputXML = new StringBuffer(100);
		try {
			XMLParser objInputXMLParser = new XMLParser(strInput);
			String clientXMLReqFlag = objInputXMLParser.getValueOf("EnableDisableFlag");
			StringBuffer strMainXML = ServerXML.getXML();
			XMLParser objServerXMLParser = new XMLParser(strMainXML.toString());
			int startIndex = 0;
			int endIndex = 0;
			startIndex = objServerXMLParser.getStartIndex("XMLLog", 0, 0);
			endIndex = objServerXMLParser.getEndIndex("XMLLog", startIndex, 0);
			if (clientXMLReqFlag.equalsIgnoreCase("Y")) {
				XMLLogFlag = true;
				// startIndex is just past "<XMLLog>" and endIndex at "</XMLLog>", so only the
				// value between them is replaced, e.g. "<XMLLog>False</XMLLog>" becomes
				// "<XMLLog>True</XMLLog>".
				ServerXML.setServerXML(strMainXML.toString().substring(0, startIndex).trim() + "True" + strMainXML.toString().substring(endIndex).trim());
			}
			if (clientXMLReqFlag.equalsIgnoreCase("N")) {
				XMLLogFlag = false;
				ServerXML.setServerXML(strMainXML.toString().substring(0, startIndex).trim() + "False" + strMainXML.toString().substring(endIndex).trim());
			}
			XMLGenerator objXMLGenerator = new XMLGenerator();
			strOutputXML.append(objXMLGenerator.createOutputFile("EnableDisableXML", 'A'));
			strOutputXML.append(objXMLGenerator.writeValueOf("Status", "0"));
			strOutputXML.append(objXMLGenerator.closeOutputFile("EnableDisableXML"));
		} catch (IOException ie) {
			// Only an IOException is reported, as -1001; adminError is not reset at the start of
			// this method.
			ie.printStackTrace();
			adminError = -1001;
			strErrorMessage = ie.getMessage();
			throw (new JTSException(adminError, strErrorMessage));
		}
		return strOutputXML.toString();
	}

	public String EnableDisableTrace(String strInput) throws JTSException {
		// Turns database tracing on or off for a cabinet through stored procedures: for "mssql"
		// EnableTrace or DisableTrace by flag, for oracle one EnableTrace call taking the flag and
		// DBUserDumpDest. The reply's Status and other fields come from the procedure, not from
		// adminError.
		adminError = 0;
		strErrorMessage = null;
		StringBuffer strOutputXML = new StringBuffer();
		try {
			// The Fields to be obtained from the input XML
			int databaseType;
			CallableStatement cstmtMSSQL, cstmtOracle;
			String cabinetName, enableDisableFlag, dbUserDumpDest, traceId;

			XMLParser objInputXMLParser = new XMLParser(strInput);

			cabinetName = objInputXMLParser.getValueOf("CabinetName");
			enableDisableFlag = objInputXMLParser.getValueOf("EnableDisableFlag");
			dbUserDumpDest = objInputXMLParser.getValueOf("DBUserDumpDest");
			traceId = objInputXMLParser.getValueOf("TraceId");
			// A missing TraceId becomes "0"; it is sent only by the "mssql" DisableTrace call.
			if (traceId.equals(""))
				traceId = "0";

			StringBuffer strMainXML = ServerXML.getXML();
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
				Connection connection = null;

				String strCabinetAdminUserName = objServerXMLParser.getValueOf("UserName", startCabinet, 0);
				String strCabinetUserPassword = objServerXMLParser.getValueOf("UserPassword", startCabinet, 0);

				// Convert password to string
				strCabinetUserPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strCabinetUserPassword)), "UTF-8");

				// The driver information
				String strCabinetDriver = objServerXMLParser.getValueOf("DriverName", startCabinet, 0);
				String strCabinetDriverURL = objServerXMLParser.getValueOf("DriverURL", startCabinet, 0);
				String strDatabaseType = objServerXMLParser.getValueOf("DatabaseType", startCabinet, 0);
				databaseType = 0; //0 - Dump Created   //1 - MSSql     //2- Oracle
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					databaseType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					databaseType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					databaseType = 3;

				// Loading the driver as well as getting the connection
				Class.forName(strCabinetDriver);
				// Connections are opened only for the two types that have trace procedures.
				if (databaseType == 1) {
					Properties props = new Properties();
					props.put("user", strCabinetAdminUserName);
					props.put("password", strCabinetUserPassword);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", cabinetName);

					connection = DriverManager.getConnection(strCabinetDriverURL, props);
				}
				if (databaseType == 2)
					connection = DriverManager.getConnection(strCabinetDriverURL, strCabinetAdminUserName, strCabinetUserPassword);

				if (adminError == 0 && databaseType == 1) {
					if (enableDisableFlag.equalsIgnoreCase("Y")) {
						cstmtMSSQL = connection.prepareCall("exec EnableTrace ?,?,?,?,?");
						if (cabinetName.equals(""))
							cstmtMSSQL.setNull(1, java.sql.Types.CHAR);
						else
							cstmtMSSQL.setString(1, cabinetName);
						cstmtMSSQL.setString(2, enableDisableFlag);
						cstmtMSSQL.registerOutParameter(3, java.sql.Types.INTEGER);
						cstmtMSSQL.registerOutParameter(4, java.sql.Types.INTEGER);
						cstmtMSSQL.registerOutParameter(5, java.sql.Types.CHAR);
						cstmtMSSQL.execute();
						// Outputs 3, 4 and 5 are the status, trace id and error text placed in the
						// reply.
						int status = cstmtMSSQL.getInt(3);
						int traceIdA = cstmtMSSQL.getInt(4);
						String traceError = cstmtMSSQL.getString(5);
						
						XMLGenerator XMLGenerator = new XMLGenerator();
						strOutputXML.append(XMLGenerator.createOutputFile("EnableDisableTrace", 'A'));
						strOutputXML.append(XMLGenerator.writeValueOf("Status", String.valueOf(status)));
						strOutputXML.append(XMLGenerator.writeValueOf("TraceId", String.valueOf(traceIdA)));
						strOutputXML.append(XMLGenerator.writeValueOf("TraceError", traceError));
						strOutputXML.append(XMLGenerator.closeOutputFile("EnableDisableTrace"));
						cstmtMSSQL.close();
					} else if (enableDisableFlag.equalsIgnoreCase("N")) {
						cstmtMSSQL = connection.prepareCall("exec DisableTrace ?,?,?");
						if (cabinetName.equals(""))
							cstmtMSSQL.setNull(1, java.sql.Types.CHAR);
						else
							cstmtMSSQL.setString(1, cabinetName);
						cstmtMSSQL.setString(2, enableDisableFlag);
						cstmtMSSQL.setInt(3, Integer.parseInt(traceId));
						cstmtMSSQL.execute();
						ResultSet results = cstmtMSSQL.getResultSet();
						XMLGenerator objXMLGenerator = new XMLGenerator();
						strOutputXML.append(objXMLGenerator.createOutputFile("EnableDisableTrace", 'A'));
						// DisableTrace answers with result sets rather than output parameters: the
						// first gives the status as an int, the next, if any, the error text.
						if (results != null) {
							if (results.next()) {
								String tempVar1 = String.valueOf(results.getInt(1));
								strOutputXML.append(objXMLGenerator.writeValueOf("Status", tempVar1));
							}
						}
						if (cstmtMSSQL.getMoreResults()) {
							results = cstmtMSSQL.getResultSet();
							if (results.next()) {
								String tempVar1 = results.getString(1);
								strOutputXML.append(objXMLGenerator.writeValueOf("TraceError", tempVar1));
							}
						}
						strOutputXML.append(objXMLGenerator.closeOutputFile("EnableDisableTrace"));
						results.close();
						cstmtMSSQL.close();
					}
				} 
				if (adminError == 0 && databaseType == 2) {
					cstmtOracle = connection.prepareCall("{call EnableTrace(?,?,?,?)}");
					cstmtOracle.setString(1, cabinetName);
					cstmtOracle.setString(2, enableDisableFlag);
					cstmtOracle.setString(3, dbUserDumpDest);
					cstmtOracle.registerOutParameter(4, java.sql.Types.INTEGER);
					cstmtOracle.execute();
					int status = cstmtOracle.getInt(4);
					XMLGenerator objXMLGenerator = new XMLGenerator(); 
					strOutputXML.append(objXMLGenerator.createOutputFile("EnableDisableTrace", 'A'));
					strOutputXML.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
					strOutputXML.append(objXMLGenerator.closeOutputFile("EnableDisableTrace"));
					cstmtOracle.close();
				}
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
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw (new JTSException(adminError, strErrorMessage));
			}
		}
		return strOutputXML.toString();
	}

	/**
	 * Takes one CabinetInfo block's text and returns it with the UserPassword content replaced by
	 * its decoded form; any failure returns the block unchanged.
	 */
	public String alterCabinetProperty(XMLParser objServerXMLParser, String strCabinet) {
		String startTag = null;
		String endTag = null;
		String password = null;
		startTag = "<UserPassword>";
		endTag = "</UserPassword>";
		password = objServerXMLParser.getValueOf("UserPassword", 0, 0);
		String modifiedPassword = strCabinet;
		try {
			int start = strCabinet.indexOf(startTag);
			if (start > -1) {
				// The splice keeps the opening tag in startPart and the closing tag in endPart, so
				// "<UserPassword>ENC</UserPassword>" becomes "<UserPassword>plain</UserPassword>".
				String startPart = strCabinet.substring(0, start + startTag.length());
				int end = strCabinet.indexOf(endTag);
				String endPart = strCabinet.substring(end);
				password = strCabinet.substring(start + startTag.length(), end);
				// Same decode chain as the connecting methods: decodeImageData, then
				// JTSSecurity.decode, then UTF-8 text.
				modifiedPassword = new String(JTSSecurity.decode(EncodeImage.decodeImageData(password)), "UTF-8");
				modifiedPassword = startPart + modifiedPassword + endPart;
			}
		} catch (Exception e) {
			modifiedPassword = strCabinet;
		}
		return modifiedPassword;
	}
}
