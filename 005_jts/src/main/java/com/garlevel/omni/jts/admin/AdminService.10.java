package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.admin.CabinetCreation.GetCDKey;
import com.garlevel.omni.jts.admin.CabinetCreation.GetNoOfUsersLic;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Error state lives in instance fields. Each public method resets both at its start and reads them
 * in its finally block, so they only hold results of the latest call.
 */
public class AdminService {
	int adminError = 0;
	String strErrorMessage = null;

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
			String TraceId = cabParser.getValueOf("TraceId");
			// DisableTrace takes the id as an integer, so an absent id becomes 0. A non-numeric id
			// makes Integer.parseInt throw, which ends up as -1001.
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
				// Scans CabinetInfo entries until the name matches, ignoring case, or
				// getStartIndex returns -1. The first match wins.
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			// -1019 is turned into a JTSException with the JTSAdminError text in the finally block
			// below.
			if (startIndex == -1)
				adminError = -1019;
			else {
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);

				// The stored password is encoded, and its decoded bytes are read as UTF-8.
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)),
						"UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);// driver
																						// name
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);// driver
																						// url
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				// 1 is mssql, 2 is oracle, 3 is postgres, and any other type stays 0. Only types 1
				// and 2 open a connection or call a procedure here.
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				// Loads the configured driver class so DriverManager can find it.
				Class.forName(strDriverName);
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					// For mssql the cabinet name is also the database name in the connection
					// properties.
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				if (dbType == 2) {
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				}
				if (adminError == 0) {
					if (dbType == 1) {
						// Only Y or N does anything. Any other flag leaves outputXML empty, so an
						// empty string is returned without error.
						if (EnableDisableFlag.equalsIgnoreCase("Y")) {
							cstmt = con.prepareCall("exec EnableTrace ?,?,?,?,?");
							// An empty cabinet name is sent as SQL NULL.
							if (strCabinetName.equals(""))
								cstmt.setNull(1, java.sql.Types.CHAR);
							else
								cstmt.setString(1, strCabinetName);

							cstmt.setString(2, EnableDisableFlag);
							// Out parameters 3 to 5 carry status, the new trace id and error text.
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
							// DisableTrace reports through result sets rather than out parameters.
							// The first result set holds the status and the next one holds the
							// error text.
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
					if (dbType == 2) {
						// The oracle procedure handles both enable and disable through the flag
						// and also takes the dump destination. Its only out value is the status.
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
			// -1001 keeps the driver or exception message, while other codes take their text from
			// JTSAdminError. Throwing here means the return below is skipped.
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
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
		String CDValue = cabParser.getValueOf("CDKey");
		// Get the Cab info & con info from server
		StringBuilder svrXml = ServerXML.getXML();
		XMLParser toParse = new XMLParser(svrXml.toString());

		String strCabinetName = cabParser.getValueOf("CabinetName");
		GetNoOfUsersLic GNOofUser = new GetNoOfUsersLic();
		CDValue = GetCDKey.decryptCDKey(CDValue);
		Date currentDate = new Date();

		// The year is followed directly by the hour with no separator. A ParseException from the
		// next lines goes to the caller unwrapped.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");

		String expiryDate = new GetNoOfUsersLic().getExpiryDate(CDValue); // fetching
																			// Expiry
																			// Date
																			// for
																			// given
																			// CDkey;

		Date expiry = null;
		expiry = dateFormat.parse(expiryDate);
		// The key is rejected only once the current time is past the expiry instant.
		if (currentDate.compareTo(expiry) > 0) {
			throw new JTSException(-1047, new JTSAdminError(-1047).getMessage());

		}
		int NoOfLicenses = GNOofUser.getNoOfUsers(CDValue);
		// No of Concurrent Users
		int MaxLogUsers = GNOofUser.GetConUser(CDValue);
		// No of Fixed Users
		int FixedNoOfUsers = GNOofUser.GetFixedUser(CDValue);
		// -3333 marks an optional count as absent. Absent counts default to 0, except default
		// system users, which default to 5.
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

		// A client name of -3333 means none. -2222 is still rejected below.
		if ("-3333".equals(clientName)) {
			clientName = null;
		}

		String appName = new GetNoOfUsersLic().getApplicationName(CDValue);

		// Any negative count, or -2222/-3333 from the decoded fields, rejects the key with -1031
		// before any database work. NoOfLicenses, MaxLogUsers and trial days have no default, so
		// -3333 there rejects.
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
					// An empty port becomes 0.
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

						// CreateLicense receives dbType 0 for unrecognised database types.
						CreateLicense CLic = new CreateLicense(dbType);
						CLic.createLicenses(strCabinetName, NoOfLicenses, srvrip, srvrport, strUserName,
								strUserSecretWord, MaxLogUsers, FixedNoOfUsers, SNoOfUsers, noOfExternalPortalUser,
								noOfInternalPortalUser, noOfDefaultSystemUser, concurrentSTypeLic,
								concurrentExtPortalUserLic, concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays,
								DatabaseTransactionServer.charSet, clientName, appName, envType);
					}
				}

				// If the cabinet was not found, this output is still built, but the finally block
				// throws -1019, so it is never returned.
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
	 * with the decoded first UserPassword from toParse. For example,
	 * "<A><UserPassword>x</UserPassword></A>" becomes "<A><UserPassword>" + decoded +
	 * "</UserPassword></A>".
	 */
	public String alterCabinetProperty(XMLParser toParse, String input) {
		String initialString = null;
		String finalString = null;
		String newStr = null;
		String startSecretTag = "<UserPassword>";
		String endSecretTag = "</UserPassword>";

		String secret = toParse.getValueOf("UserPassword", 0, 0);
		try {
			int startIndex = input.indexOf(startSecretTag);
			// Without a start tag this returns null rather than input.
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
} // End of Class
