/*
 * Rewrites the XML of a connect-cabinet request on its way in and its reply on the way out.
 * executeIn loads the log settings, reads the JTS section of the config file into a shared static
 * map and copies it into static fields. It then prepares the shared EJB client and splits a
 * password of the form token~~password. The token is checked over an HTTP POST unless the user is
 * excluded, and then either stripped or the Option renamed to a failed variant. executeIn also
 * stores the application name in an instance field that executeOut reads, so both must run on the
 * same instance in that order.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.ldap.XMLParse;
import com.garlevel.omni.jts.ldap.XMLResponse;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.excp.NGException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class HOOKConnectCabinet extends HookHandler {

	/**
	 * Resolved once at class load against the working directory; readCabProperty reads [section]
	 * headers and key=value lines from this file.
	 */
	private static String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "FBNConfig" + File.separator
			+ "HookConfig" + File.separator + "Config.properties";

	private static String LOG_CONFIG_FILE = System.getProperty("user.dir") + File.separator + "FBNConfig"
			+ File.separator + "HookConfig" + File.separator + "DBLog4j.properties";

	public static Logger connectCabLogger = Logger.getLogger("HookConnectCabinet");

	/**
	 * Shared by all instances; readCabProperty replaces its contents and initilizeJTSProperties
	 * reads it, both while holding this map's own lock.
	 */
	public static Map<String, String> currentCabPropertyMap = new HashMap<String, String>();
	private static Properties logProp = null;
	XMLParse m_XMLParse = null;
	XMLResponse m_XMLResponse = null;
	/**
	 * These static fields are overwritten on every executeIn by initilizeJTSProperties, so all
	 * instances and threads see the values from the latest config read; a missing key sets its
	 * field to null, integrationURL included.
	 */
	public static String sEngineName = null;
	public static String sJTSIP = null;
	public static String sJTSPORT = null;
	public static String sServerName = null;
	NGEjbClient ngEjbClient = null;
	public static String integrationURL = "https://203.0.113.10:9443";
	public static String sSocketPort;
	public static String excludedUsers;
	/**
	 * Set by executeIn and read by executeOut; an empty value makes executeOut leave the reply
	 * unchanged.
	 */
	public String applicationName = "";

	static {
		System.out.println("[HOOKConnectCabinet] Welcomes you in its Static Block");
	}

	public HOOKConnectCabinet() {
		System.out.println("[HOOKConnectCabinet] constructor called");
		System.out.println("CONFIG_FILE>>" + CONFIG_FILE);
		System.out.println("LOG_CONFIG_FILE>>" + LOG_CONFIG_FILE);
	}

	private void log(String msg) {
		connectCabLogger.info(msg);
	}

	public String executeIn(String strInputXml) {
		System.out.println("HOOKConnectCabinet : executeIn : strInputXml : 1 :" + maskPassword(strInputXml));
		loadPropertyFile("Log");
		connectCabLogger.info("HOOKConnectCabinet : executeIn : strInputXml : 1 :" + maskPassword(strInputXml));
		String sPassword = null;
		String sTokenID = "";
		String sPasswordNew = "";
		String sUser = "";
		String sUserExist = "Y";
		try {
			if (m_XMLParse == null)
				m_XMLParse = new XMLParse();
			sPassword = m_XMLParse.getValueFromXml(strInputXml, "UserPassword");
			sUser = m_XMLParse.getValueFromXml(strInputXml, "UserName");
			sUserExist = m_XMLParse.getValueFromXml(strInputXml, "UserExist");

			log("sPassword>>" + (sPassword == null ? null : "****"));
			log("sUser>>" + sUser);
			log("sUserExist22>>" + sUserExist);
			readCabProperty("JTS");
			log("readCabProperty Done");
			initilizeJTSProperties();

			log("i check>>" + sPassword.contains("~~"));

			// Password given as "<token>~~<password>": validate the token before connecting
			if (sPassword.contains("~~")) {

				log("Inside if");
				// The split uses the first "~~": for "abc~~pa~~ss" the token is "abc" and the new
				// password is "pa~~ss".
				sTokenID = sPassword.substring(0, sPassword.indexOf("~~"));
				log("sTokenID>>****");
				sPasswordNew = sPassword.substring(sPassword.indexOf("~~") + 2, sPassword.length());
				log("sPasswordNew>>****");

				boolean checkToken = true;
				if (excludedUsers != null) {
					// The upper-cased list is written back to the shared static field; the match
					// in isExcludedUser ignores case either way.
					excludedUsers = excludedUsers.toUpperCase();
					if (isExcludedUser(excludedUsers, sUser)) {
						checkToken = false;

					}
				}
				String sOutput = "";
				log("sCount>>" + checkToken);
				if (checkToken) {
					String url = integrationURL + "/TFA/Integration_fbn/ValidateToken.jsp";
					connectCabLogger.info("url : " + url);
					// Form-encoded body, so a user name "a b" is sent as "a+b".
					String params = "user_name=" + URLEncoder.encode(sUser, "UTF-8") + "&token_num="
							+ URLEncoder.encode(sTokenID, "UTF-8");

					log("params>>user_name=" + sUser);
					sOutput = executeXmlGeneric(url, params);
					connectCabLogger.info("sOutput: " + sOutput);

					// Any reply other than SUCCESS (ignoring case) counts as failure, including
					// the MainCode -11 XML that executeXmlGeneric returns on an exception; the
					// password keeps its token in that case.
					if (!sOutput.equalsIgnoreCase("SUCCESS")) {
						connectCabLogger.info("Inside if ");
						strInputXml = strInputXml.replace("<Option>NGOConnectCabinet</Option>",
								"<Option>NGOConnectCabinetFailed</Option>");
						connectCabLogger.info("Inside if:strInputXml " + maskPassword(strInputXml));
					}

					else {
						connectCabLogger.info("Inside Else ");
						// Matches only the exact text "<UserPassword>" + original value +
						// "</UserPassword>"; if the element is written differently in the XML,
						// nothing is replaced.
						strInputXml = strInputXml.replace("<UserPassword>" + sPassword + "</UserPassword>",
								"<UserPassword>" + sPasswordNew + "</UserPassword>");
						if (sUserExist != null && sUserExist.trim().equalsIgnoreCase("Y")) {
							connectCabLogger.info("User_exist call before 1" + sUserExist);

							// The check trims and ignores case, but the replace needs the literal
							// "<UserExist>Y</UserExist>" to change anything.
							strInputXml = strInputXml.replace("<UserExist>Y</UserExist>", "<UserExist>N</UserExist>");

						}
					}

				} else {
					connectCabLogger.info("User Excluded ");
					strInputXml = strInputXml.replace("<UserPassword>" + sPassword + "</UserPassword>",
							"<UserPassword>" + sPasswordNew + "</UserPassword>");
					if (sUserExist != null && sUserExist.trim().equalsIgnoreCase("Y")) {
						connectCabLogger.info("User_exist call before 2" + sUserExist);

						strInputXml = strInputXml.replace("<UserExist>Y</UserExist>", "<UserExist>N</UserExist>");

					}
				}

				System.out.println("HOOKConnectCabinet : executeIn : strInputXml : 2 :" + maskPassword(strInputXml));
				connectCabLogger.info("HOOKConnectCabinet : executeIn : strInputXml : 2 :" + maskPassword(strInputXml));

			} else if (!isExcludedUser(excludedUsers, sUser)) {
				connectCabLogger.info("Token not supplied ");
				strInputXml = strInputXml.replace("<Option>NGOConnectCabinet</Option>",
						"<Option>NGOConnectCabinetFailed</Option>");
			}
			// Reset to empty when the tag is missing so a value from an earlier call on this
			// instance is not reused.
			if (strInputXml != null && strInputXml.indexOf("</ApplicationName>") != -1) {
				applicationName = m_XMLParse.getValueFromXml(strInputXml, "ApplicationName");
				log("HOOKConnectCabinet : executeIn : applicationName : " + applicationName);
			} else {
				applicationName = "";
			}

		} catch (Exception e) {
			// On any exception the XML is returned with whatever replacements were already made.
			connectCabLogger.info("Error >>" + stackTraceToString(e));
		}
		return strInputXml;
	}

	/**
	 * Splits the list on runs of commas, semicolons, pipes or whitespace and compares each entry
	 * with the trimmed user name, ignoring case: "ADMIN, ops;svc" matches " ops". Returns false
	 * for a null list or a null or blank name.
	 */
	private static boolean isExcludedUser(String userList, String userName) {
		if (userList == null || userName == null || userName.trim().isEmpty())
			return false;
		for (String entry : userList.split("[,;|\\s]+")) {
			if (!entry.isEmpty() && entry.equalsIgnoreCase(userName.trim()))
				return true;
		}
		return false;
	}

	private static String maskPassword(String xml) {
		if (xml == null)
			return null;
		// The reluctant match with (?s) masks each password element on its own, even when its
		// value spans lines.
		return xml.replaceAll("(?s)<UserPassword>.*?</UserPassword>", "<UserPassword>****</UserPassword>");
	}

	/**
	 * Only the stack frames are joined, one per line; the exception message and its causes are not
	 * included.
	 */
	public String stackTraceToString(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : e.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * The query, session id and engine name are placed into the XML verbatim.
	 */
	public String getAPSelectInputXML(String sQuery, String sSessionID) {

		return "<?xml version=\"1.0\"?><APSelectWithColumnNames_Input>" + "<Option>APSelectWithColumnNames"
				+ "</Option>" + "<EngineName>" + sEngineName + "</EngineName> " + "<SessionId>" + sSessionID
				+ "</SessionId>" + "<Query>" + sQuery + "</Query>" + "</APSelectWithColumnNames_Input>";

	}

	/**
	 * Posts the given body to the URL and returns the response text. For a non-200 status the
	 * error stream is read instead; any exception turns into an XML message with MainCode -11. It
	 * also sets the javax.net.debug system property for the whole JVM on every call.
	 */
	public static String executeXmlGeneric(String endPointUrl, String requestXml) {
		System.setProperty("javax.net.debug", "true");
		HttpURLConnection httpUrlConn = null;
		OutputStream outputStream = null;
		URL url;
		BufferedReader bufferedReader = null;
		String sOutputXML = null;
		try {
			url = new URL(endPointUrl);
			httpUrlConn = (HttpURLConnection) url.openConnection();
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setAllowUserInteraction(true);
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			System.out.println("set some request properties and timeout");

			outputStream = httpUrlConn.getOutputStream();

			// getBytes uses the platform default charset.
			outputStream.write(requestXml.getBytes());
			int returnCode = httpUrlConn.getResponseCode();
			InputStream connectionIn = null;

			if (returnCode == 200) {
				connectionIn = httpUrlConn.getInputStream();
			} else {
				// HttpURLConnection may return null here when there is no error body; the reader
				// then fails and the catch produces the -11 message.
				connectionIn = httpUrlConn.getErrorStream();
			}

			bufferedReader = new BufferedReader(new InputStreamReader(connectionIn));
			String inputLine;
			StringBuffer stringBuffer = new StringBuffer();

			// readLine drops line breaks, so a response of "A\nB" comes back as "AB".
			while ((inputLine = bufferedReader.readLine()) != null) {

				stringBuffer = stringBuffer.append(inputLine);
			}
			sOutputXML = stringBuffer.toString();
		} catch (Exception ep) {
			sOutputXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<message>\n<MainCode>-11</MainCode>\n<Exception>Exception while executing integration call : "
					+ ep.toString() + "</Exception>" + "</message>";
		} finally {
			try {

				// Cleanup disconnects before closing the streams; an IOException during cleanup is
				// ignored.
				if (httpUrlConn != null) {

					httpUrlConn.disconnect();

				}

				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();

				}

				if (bufferedReader != null) {
					bufferedReader.close();
					System.out.println("bufferedReader  outputstream");
				}

			} catch (IOException e) {
			}
		}

		return sOutputXML;
	}

	/**
	 * Scans for the header whose name matches sectionName ignoring case, then collects key=value
	 * lines until the next header or the end of the file. Keys are trimmed and values are not; the
	 * split is at the first '=', so "URL = x=1" gives key "URL" and value " x=1". A missing
	 * section leaves the shared map empty.
	 */
	public void readCabProperty(String sectionName) throws IOException {

		Map<String, String> loadedMap = new HashMap<String, String>();
		RandomAccessFile raf = null;

		try {

			raf = new RandomAccessFile(CONFIG_FILE, "r");
			String line = raf.readLine();
			while (line != null) {
				// Blank lines are skipped everywhere; RandomAccessFile.readLine reads each byte as
				// one character.
				if (line != null && !line.trim().equalsIgnoreCase("")) {
					line = line.trim();

					if ((line.charAt(0) == '[') && (line.charAt(line.length() - 1) == ']')) {
						// Other sections are skipped by reading the next line and continuing, so
						// their headers are not logged.
						if (!line.substring(1, line.length() - 1).equalsIgnoreCase(sectionName)) {
							line = raf.readLine();
							continue;
						}

						String sSection = line.substring(1, line.length() - 1);
						connectCabLogger.info("Section Called---" + sSection);
						System.out.println("Section Called---" + sSection);

						if (sSection.equalsIgnoreCase(sectionName)) {
							line = raf.readLine();
							while ((line != null)) {
								if (line != null && !line.trim().equalsIgnoreCase("")) {
									line = line.trim();
									// A line starting with '[' ends the section, even without a
									// closing bracket.
									if ((line.charAt(0) == '['))
										break;
									int i = line.indexOf('=');
									if (i != -1) {
										String key = "";
										key = line.substring(0, i);
										loadedMap.put(key.trim(), line.substring(i + 1));
									}

								}
								line = raf.readLine();
							}

							// Stops at the first matching section; later sections with the same
							// name are ignored.
							break;
						}
					}
				}
				line = raf.readLine();
			}
			// The map is only swapped after a full read, so if reading throws, the shared map
			// keeps its previous contents.
			synchronized (currentCabPropertyMap) {
				currentCabPropertyMap.clear();
				currentCabPropertyMap.putAll(loadedMap);
			}
		} catch (Exception e) {
			connectCabLogger.info("Read Property Exception--- " + stackTraceToString(e));
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					connectCabLogger.info("Read Property Exception--- " + stackTraceToString(e));
				}
			}
		}
	}

	/**
	 * Copies the config values into the static fields under the map's lock, then fetches the
	 * shared EJB client and points it at the configured host, port and server type. If
	 * getSharedInstance throws, the exception is only logged and initialize is still called on
	 * whatever ngEjbClient holds.
	 */
	public void initilizeJTSProperties() {

		synchronized (currentCabPropertyMap) {
			sEngineName = currentCabPropertyMap.get("EngineName");
			sJTSIP = currentCabPropertyMap.get("JTSIP");
			sJTSPORT = currentCabPropertyMap.get("JTSPORT");
			sServerName = currentCabPropertyMap.get("SERVERTYPE");
			integrationURL = currentCabPropertyMap.get("INTEGRATIONURL");
			sSocketPort = currentCabPropertyMap.get("SOCKETPORT");
			excludedUsers = currentCabPropertyMap.get("excludedUsers");
		}

		connectCabLogger.info("sJTSIP :" + sJTSIP);
		connectCabLogger.info("sJTSPORT :" + sJTSPORT);
		connectCabLogger.info("sServerName :" + sServerName);
		connectCabLogger.info("sEngineName 22:" + sEngineName);
		connectCabLogger.info("integrationURL 22:" + integrationURL);
		try {
			log("inside try");
			ngEjbClient = NGEjbClient.getSharedInstance();
		} catch (Exception e) {
			connectCabLogger.info(stackTraceToString(e));
		}
		log("Shared instance");
		ngEjbClient.initialize(sJTSIP, sJTSPORT, sServerName);
		log("Initialized");

	}

	/**
	 * Acts only when applicationName equals one of two names (ignoring case) and the reply holds
	 * both </Option> and </UserDBId>. The UserDBId value is used as the session id to look up the
	 * user's host name; the fixed default is kept unless the query returns MainCode 0. A blank
	 * result is logged and the reply is returned unchanged.
	 */
	public String executeOut(String strOutputXml) {

		System.out.println("ROBINROBIN22" + strOutputXml);
		log("HOOKConnectCabinet : executeOut : strOutputXml : 1 : " + strOutputXml);
		if (applicationName.equalsIgnoreCase("OmniScan") || applicationName.equalsIgnoreCase("NewgenSSO")) {
			// Inserts the user's <userHostName> in front of <Option> in the output XML
			if (strOutputXml != null && strOutputXml.indexOf("</Option>") != -1
					&& strOutputXml.indexOf("</UserDBId>") != -1) {
				String userSession = m_XMLParse.getValueFromXml(strOutputXml, "UserDBId");
				log("HOOKConnectCabinet : executeOut : userSession : " + userSession);
				String hostName = null;
				hostName = "uat-host01.example";
				log("HOOKConnectCabinet : executeOut : hostName : 1 : " + hostName);
				String hostNameQry = "Select HOSTNAME  from USR_0_FBN_USR_HOST_ENTRIES where UPPER(USER_ID)=UPPER((select username from pdbuser where userIndex=(select distinct userIndex from pdbconnection where randomnumber='"
						+ userSession + "') ))";
				log("HOOKConnectCabinet : executeOut : hostNameQry : " + hostNameQry);
				String sInputXML = "<APSelectWithColumnNames_Input><Option>APSelectWithColumnNames</Option><EngineName>"
						+ sEngineName + "</EngineName><SessionId>" + userSession
						+ "</SessionId><Query>Select HOSTNAME from USR_0_FBN_USR_HOST_ENTRIES where UPPER(USER_ID)=UPPER((select username from pdbuser where userIndex=(select distinct userIndex from pdbconnection where randomnumber='"
						+ userSession + "')))</Query></APSelectWithColumnNames_Input>";
				log("HOOKConnectCabinet : executeOut : sInputXML : " + sInputXML);
				String sOutputXML = ExecuteQuery(sInputXML);
				log("HOOKConnectCabinet : executeOut : sOutputXML : " + sOutputXML);
				if (m_XMLParse == null)
					m_XMLParse = new XMLParse();
				if (sOutputXML != null && !sOutputXML.equalsIgnoreCase("")) {
					String sMainCode = m_XMLParse.getValueFromXml(sOutputXML, "MainCode");
					log("HOOKConnectCabinet : executeOut : sMainCode : " + sMainCode);
					// MainCode 0 marks a successful query; any other code keeps the default host
					// name.
					if (sMainCode.equalsIgnoreCase("0")) {
						hostName = m_XMLParse.getValueFromXml(sOutputXML, "HOSTNAME");
						log("HOOKConnectCabinet : executeOut : hostName : 2 : " + hostName);
					}
				}
				log("HOOKConnectCabinet : executeOut : hostName : 3 : " + hostName);
				try {
					if (hostName == null || hostName.trim().equalsIgnoreCase("")) {
						String error = "HostName is null";
						throw new Exception("Error in HOOKConnectCabinet executeOut method: " + error);
					} else {
						// Splits at the first "<Option>": "<R><Option>X</Option>" becomes
						// "<R><userHostName>h</userHostName><Option>X</Option>".
						String part1 = strOutputXml.substring(0, strOutputXml.indexOf("<Option>"));
						log("HOOKConnectCabinet : executeOut : part1 : " + part1);
						String part2 = strOutputXml.substring(strOutputXml.indexOf("<Option>"));
						log("HOOKConnectCabinet : executeOut : part2 : " + part2);
						strOutputXml = part1 + "<userHostName>" + hostName + "</userHostName>" + part2;
						log("HOOKConnectCabinet : executeOut : strOutputXml : 2 : " + strOutputXml);
					}
				} catch (Exception e) {
					log("Exception in HOOKConnectCabinet : Exception : " + e.getMessage());
				}
			} else {
				String error = "UserDBId is not present for OutputXml";
				log("Error in HOOKConnectCabinet executeOut method " + error);
			}
		} else {
			String error = "Application Name is " + applicationName;
			log("Calling application is not OmniScan or NewgenSSO and " + error);
		}
		log("HOOKConnectCabinet : executeOut : strOutputXml : 3 : " + strOutputXml);
		return strOutputXml;
	}

	/**
	 * Loads the log4j properties and configures log4j only while logProp is null or empty, so a
	 * non-empty load happens once per JVM. Any type other than "Log" does nothing; failures are
	 * printed and logging keeps its earlier setup.
	 */
	public static void loadPropertyFile(String type) {
		try {
			if (type.equalsIgnoreCase("Log")) {
				if (logProp == null || logProp.size() == 0) {
					logProp = new Properties();
					try (FileInputStream logIn = new FileInputStream(LOG_CONFIG_FILE)) {
						logProp.load(logIn);
					}
					PropertyConfigurator.configure(logProp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the call with the static host and port first. A null or empty result, including one
	 * left by an exception, triggers one re-initialisation and one retry through the shorter
	 * makeCall; if that fails too it is logged and null or empty is returned.
	 */
	public String ExecuteQuery(String sQuery) {
		String sOutput = null;
		try {
			sOutput = ngEjbClient.makeCall(sJTSIP, sJTSPORT, "WebSphere", sQuery);
		} catch (NGException e) {

			connectCabLogger.info(stackTraceToString(e));

		}
		try {
			// Retry once with a re-initialised client when the first call gave nothing
			if (sOutput == null || sOutput.equalsIgnoreCase("")) {
				initilizeJTSProperties();
				sOutput = ngEjbClient.makeCall(sQuery);
			}
		} catch (NGException e) {
			connectCabLogger.info("Exception still there after re initilization");
			connectCabLogger.info(stackTraceToString(e));
		}
		return sOutput;
	}

}
