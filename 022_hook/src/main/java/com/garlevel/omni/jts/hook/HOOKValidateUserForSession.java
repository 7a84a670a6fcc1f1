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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class HOOKValidateUserForSession extends HookHandler{

	private static String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "FBNConfig" + File.separator
			+ "HookConfig" + File.separator + "Config.properties";

	private static String LOG_CONFIG_FILE = System.getProperty("user.dir") + File.separator + "FBNConfig"
			+ File.separator + "HookConfig" + File.separator + "DBLog4j.properties";

	// Logger
	public static Logger validateUserSessionLogger = Logger
			.getLogger("HOOKValidateUserForSession");
	public static Map<String, String> currentCabPropertyMap = new HashMap<String, String>();

	private static Properties logProp = null;

	XMLParse m_XMLParse = null;
	// the session of the request, which the host-name query runs under
	String sSessionId = "";
	XMLResponse m_XMLResponse = null;

	// CAB Property Keys
	public static String sEngineName = null;
	public static String sJTSIP = null;
	public static String sJTSPORT = null;
	public static String sServerName = null;
	NGEjbClient ngEjbClient = null;

	public static String integrationURL = "https://172.16.249.62:9443";
	public static String sSocketPort;
	public static String excludedUsers;

	static {
		System.out.println("[HOOKValidateUserForSession] Welcomes you in its Static Block");
	}

	public HOOKValidateUserForSession() {
		System.out.println("[HOOKValidateUserForSession] constructor called");
		System.out.println("CONFIG_FILE>>" + CONFIG_FILE);
		System.out.println("LOG_CONFIG_FILE>>" + LOG_CONFIG_FILE);
	}

	private void log(String msg) {

		validateUserSessionLogger.info(msg);
	}

	// preprocess the requested call from host
	public String executeIn(String strInputXml) {
		System.out.println("HOOKValidateUserForSession : executeIn : strInputXml : 1 :" + strInputXml);
		loadPropertyFile("Log");
		validateUserSessionLogger
				.info("HOOKValidateUserForSession : executeIn : strInputXml : 1 :" + strInputXml);
		if (m_XMLParse == null) {
			m_XMLParse = new XMLParse();
		}
		sSessionId = m_XMLParse.getValueFromXml(strInputXml, "UserDBId");
		return strInputXml;
	}

	public String stackTraceToString(Throwable e) {

		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : e.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public String getAPSelectInputXML(String sQuery, String sSessionID) {
		return "<?xml version=\"1.0\"?>" + "<APSelectWithColumnNames_Input>"
				+ "<Option>APSelectWithColumnNames</Option>" + "<EngineName>" + sEngineName + "</EngineName> "
				+ "<SessionId>" + sSessionID + "</SessionId>" + "<Query>" + sQuery + "</Query>"
				+ "</APSelectWithColumnNames_Input>";

	}

	public static String executeXmlGeneric(String endPointUrl, String requestXml) {
		String sOutputXML = null;
		System.setProperty("javax.net.debug", "true");
		HttpURLConnection httpUrlConn = null;
		OutputStream outputStream = null;
		BufferedReader bufferedReader = null;

		try {
			URL url = new URL(endPointUrl);

			httpUrlConn = (HttpURLConnection) url.openConnection();

			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setAllowUserInteraction(true);
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			System.out.println("set some request properties and timeout");

			outputStream = httpUrlConn.getOutputStream();
			outputStream.write(requestXml.getBytes());

			int returnCode = httpUrlConn.getResponseCode();

			InputStream connectionIn = null;
			if (returnCode == HttpURLConnection.HTTP_OK) {
				connectionIn = httpUrlConn.getInputStream();
			} else {
				connectionIn = httpUrlConn.getErrorStream();
			}

			bufferedReader = new BufferedReader(new InputStreamReader(connectionIn));

			StringBuffer stringBuffer = new StringBuffer();

			String inputLine;

			while ((inputLine = bufferedReader.readLine()) != null) {
				stringBuffer = stringBuffer.append(inputLine);
			}

			sOutputXML = stringBuffer.toString();

		} catch (Exception ep) {

			sOutputXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<message>\n" + "<MainCode>-11</MainCode>\n"
					+ "<Exception>Exception while executing integration call : " + ep.toString() + "</Exception>"
					+ "</message>";
		} finally {
			try {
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

	public void readCabProperty(String sectionName) throws IOException {
		currentCabPropertyMap.clear();
		// Load CAB Property on base of section Name.
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(CONFIG_FILE, "r");
			String line = raf.readLine();
			while (line != null) {
				if (line != null && !line.trim().equalsIgnoreCase("")) {
					line = line.trim();
					if ((line.charAt(0) == '[') && (line.charAt(line.length() - 1) == ']')) {
						if (line.substring(1, line.length() - 1).equalsIgnoreCase(sectionName)) {
							String sSection = line.substring(1, line.length() - 1);
							validateUserSessionLogger.info("Section Called---" + sSection);
							System.out.println("Section Called---" + sSection);

							if (sSection.equalsIgnoreCase(sectionName)) {
								line = raf.readLine();
								while (line != null) {

									if (line != null && !line.trim().equalsIgnoreCase("")) {
										line = line.trim();
										if (line.charAt(0) == '[') {
											break;
										}
										int i = line.indexOf('=');
										String key = "";
										key = line.substring(0, i);
										currentCabPropertyMap.put(key.trim(), line.substring(i + 1));
									}
									line = raf.readLine();
								}
								break;
							}
						}
					}
				}
				line = raf.readLine();
			}
		} catch (Exception e) {
			validateUserSessionLogger.info("Read Property Exception--- " + stackTraceToString(e));
			throw new IOException("Read Property Exception", e);
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
	}

	// initialize jts property
	public void initilizeJTSProperties() {
		sEngineName = currentCabPropertyMap.get("EngineName");
		sJTSIP = currentCabPropertyMap.get("JTSIP");
		sJTSPORT = currentCabPropertyMap.get("JTSPORT");
		sServerName = currentCabPropertyMap.get("SERVERTYPE");
		integrationURL = currentCabPropertyMap.get("INTEGRATIONURL");
		sSocketPort = currentCabPropertyMap.get("SOCKETPORT");
		excludedUsers = currentCabPropertyMap.get("excludedUsers");

		validateUserSessionLogger.info("HOOKValidateUserForSession : initilizeJTSProperties : sJTSIP : " + sJTSIP);
		validateUserSessionLogger.info("HOOKValidateUserForSession : initilizeJTSProperties : sJTSPORT : " + sJTSPORT);
		validateUserSessionLogger
				.info("HOOKValidateUserForSession : initilizeJTSProperties : sServerName : " + sServerName);
		validateUserSessionLogger
				.info("HOOKValidateUserForSession : initilizeJTSProperties : sEngineName : " + sEngineName);
		validateUserSessionLogger
				.info("HOOKValidateUserForSession : initilizeJTSProperties : integrationURL : " + integrationURL);

		try {
			System.out.println("HOOKValidateUserForSession : initilizeJTSProperties : Inside Try.");
			validateUserSessionLogger.info("HOOKValidateUserForSession : initilizeJTSProperties : Inside Try.");
			ngEjbClient = NGEjbClient.getSharedInstance();
		} catch (Exception e) {
			validateUserSessionLogger.info(stackTraceToString(e));
			return;
		}
		log("Shared instance");

		ngEjbClient.initialize(sJTSIP, sJTSPORT, sServerName);
		log("Initialized");
	}

	// post process the requested call from host
	public String executeOut(String strOutputXml) {
		System.out.println("HOOKValidateUserForSession : executeOut : strOutputXml : 1 :" + strOutputXml);
		validateUserSessionLogger
		.info("HOOKValidateUserForSession : executeOut : strOutputXml : 1 :" + strOutputXml);
		if ((strOutputXml != null && (strOutputXml.indexOf("</Option>") != -1))
				&& (strOutputXml.indexOf("</UserName>") != -1)) {
			if (m_XMLParse == null) {
				m_XMLParse = new XMLParse();
			}
			String userName = m_XMLParse.getValueFromXml(strOutputXml, "UserName");
			log("HOOKValidateUserForSession : executeOut : userName : " + userName);
			try {
				synchronized (HOOKValidateUserForSession.class) {
					readCabProperty("JTS");
					log("readCabProperty Done");
					initilizeJTSProperties();
				}
			} catch (Exception e) {
				log("Exception in HOOKValidateUserForSession : Exception in readCabProperty : " + e.getMessage());
			}
			String hostName = null;
			log("HOOKValidateUserForSession : executeOut : hostName : 1 : " + hostName);
			// single quotes are doubled so the user name stays inside the SQL literal
			String hostNameQry = "SELECT HOSTNAME FROM USR_0_FBN_USR_HOST_ENTRIES WHERE UPPER(USER_ID)=UPPER('"
					+ (userName == null ? null : userName.replace("'", "''")) + "')";
			log("HOOKValidateUserForSession : executeOut : hostNameQry : " + hostNameQry);
			String sInputXML = "<APSelectWithColumnNames_Input>" + "<Option>APSelectWithColumnNames</Option>"
					+ "<EngineName>" + sEngineName + "</EngineName>" + "<SessionId>" + sSessionId + "</SessionId>" + "<Query>"
					+ hostNameQry + "</Query>" + "</APSelectWithColumnNames_Input>";

			log("HOOKValidateUserForSession : executeOut : sInputXML : " + sInputXML);
			String sOutputXML = ngEjbClient == null ? null : ExecuteQuery(sInputXML);

			log("HOOKValidateUserForSession : executeOut : sOutputXML : " + sOutputXML);
			if (sOutputXML != null && !sOutputXML.equalsIgnoreCase("")) {
				String sMainCode = m_XMLParse.getValueFromXml(sOutputXML, "MainCode");
				log("HOOKValidateUserForSession : executeOut : sMainCode : " + sMainCode);
				if (sMainCode.equalsIgnoreCase("0")) {
					hostName = m_XMLParse.getValueFromXml(sOutputXML, "HOSTNAME");
					log("HOOKValidateUserForSession : executeOut : hostName : 2 : " + hostName);
				}
			}
			log("HOOKValidateUserForSession : executeOut : hostName : 3 : " + hostName);
			String part1;
			String part2;
			try {
				if (hostName != null && !hostName.trim().equalsIgnoreCase("")) {
					part1 = strOutputXml.substring(0, strOutputXml.indexOf("<Option>"));
					log("HOOKValidateUserForSession : executeOut : part1 : " + part1);
					part2 = strOutputXml.substring(strOutputXml.indexOf("<Option>"));
					log("HOOKValidateUserForSession : executeOut : part2 : " + part2);

					strOutputXml = part1 + "<userHostName>" + hostName + "</userHostName>" + part2;
					log("HOOKValidateUserForSession : executeOut : strOutputXml : 2 : " + strOutputXml);

				} else {
					String error = "HostName is null";
					throw new Exception("Error in HOOKValidateUserForSession executeOut method: " + error);
				}
			} catch (Exception e) {
				log("Exception in HOOKValidateUserForSession : Exception : " + e.getMessage());
			}
		} else {
			String error = "userName is not present for OutputXml";
			log("Error in HOOKValidateUserForSession executeOut method " + error);
		}
		log("HOOKValidateUserForSession : executeOut : strOutputXml : 3 : " + strOutputXml);

		return strOutputXml;
	}

	// Load log property
	public static void loadPropertyFile(String type) {
		try {

			if (type.equalsIgnoreCase("Log") && (logProp == null || logProp.size() == 0)) {

				logProp = new Properties();
				FileInputStream logIn = new FileInputStream(LOG_CONFIG_FILE);
				try {
					logProp.load(logIn);
				} finally {
					logIn.close();
				}
				PropertyConfigurator.configure(logProp);

			}

		}

		catch (Exception e) {
			e.printStackTrace();

		}
	}

	public String ExecuteQuery(String sQuery) {
		System.out.println("HOOKValidateUserForSession : ExecuteQuery : sQuery : 1 :" + sQuery);
		validateUserSessionLogger
		.info("HOOKValidateUserForSession : ExecuteQuery : sQuery : 1 :" + sQuery);
		String sOutput = null;
		try {
			sOutput = ngEjbClient.makeCall(sJTSIP, sJTSPORT, "WebSphere", sQuery);
			System.out.println("HOOKValidateUserForSession : ExecuteQuery : sOutput : 1 :" + sOutput);
			validateUserSessionLogger
			.info("HOOKValidateUserForSession : ExecuteQuery : sOutput : 1 :" + sOutput);
		} catch (NGException e) {
			validateUserSessionLogger.info(stackTraceToString(e));

		}
		try {
			if (sOutput == null || sOutput.equalsIgnoreCase("")) {
				synchronized (HOOKValidateUserForSession.class) {
					initilizeJTSProperties();
				}
				sOutput = ngEjbClient.makeCall(sQuery);
			}
		} catch (NGException e) {
			validateUserSessionLogger.info("Exception still there after re initilization");
			validateUserSessionLogger.info(stackTraceToString(e));

		}
		System.out.println("HOOKValidateUserForSession : ExecuteQuery : sOutput : 2 :" + sOutput);
		validateUserSessionLogger.info("HOOKValidateUserForSession : ExecuteQuery : sOutput : 2 :" + sOutput);

		return sOutput;
	}
}
