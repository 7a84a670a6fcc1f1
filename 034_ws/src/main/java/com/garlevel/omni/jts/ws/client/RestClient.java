/*
 * Builds REST service URLs from per-cabinet settings and forwards requests to the ExecuteMethods
 * helpers. A static block loads RESTConfiguration.ini once, when the class loads, into
 * propertyMap. getProperty reads that map by cabinet section and key, and createRestURL combines
 * protocol, host and port into the base address. Each request method adds an XML or JSON endpoint
 * path, chosen by whether contentType equals "xml" ignoring case. Each one catches any exception
 * and returns its message instead, with "-1" as the status element in the array-returning methods.
 */
package com.garlevel.omni.jts.ws.client;

import com.garlevel.commonlogger.NGLogger;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.ws.util.ExecuteMethods;
import com.garlevel.omni.jts.ws.util.PropertyReader;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

public class RestClient {

	static final String INI_REST_CONFIG = "RESTConfiguration.ini";
	/**
	 * Maps each section (cabinet name) to that section's key/value pairs. It stays null if the
	 * file is missing or can't be read, and then every getProperty call returns null.
	 */
	private static Map<String, Map<String, String>> propertyMap;
	
	static {
		NGLogger.writeApiConsoleLog("", "RestClient", "SecureRestClient's static block invoked.");
		String strIniPath = "";
		File fileIniObj = null;
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		OmniConfigLocator.loadProperty();
		String PropPath = configInstance.getLocation("Omni_Config_Location");
		// A null or blank location falls back to the JVM working directory, so the file is looked
		// for at <user.dir>/AddInsConfig/RESTConfiguration.ini.
		if (PropPath == null || PropPath.trim().equalsIgnoreCase(""))
			PropPath = System.getProperty("user.dir");

		strIniPath = PropPath + File.separator + "AddInsConfig" + File.separator + INI_REST_CONFIG;
		NGLogger.writeApiConsoleLog("", "RestClient", "Ini Path:: " + strIniPath);
		fileIniObj = new File(strIniPath);
		try {
			// A missing file is only logged, so class loading still succeeds, and later requests
			// fail in createRestURL.
			if (fileIniObj.isFile() && fileIniObj.exists()) {
				propertyMap = PropertyReader.readProperties(strIniPath);
			} else {
				NGLogger.writeApiConsoleLog("", "RestClient", "RESTConfiguration.ini file doesn't exist.");
			}
		} catch (Exception ex) {
			// Read errors are logged and not rethrown, which leaves propertyMap null.
			NGLogger.writeApiConsoleLog("", "RestClient", "[RestClient] Error occurred::" + ex.getMessage());
		}
	}

	/**
	 * Returns element [1] of the executeXML result; if anything throws, including on a null
	 * contentType, the exception's message is returned instead.
	 */
	public static String executeAPIRest(String cabinetName, String inputRequest, boolean encryptParam, String contentType) {
		StringBuilder inputXML = new StringBuilder();
		String response;
		try {
			String inputURL = createRestURL(cabinetName);
			// For XML, the caller's request is wrapped as CDATA in an NGOExecuteAPIBDO envelope
			// with a fixed en_US locale. Any other contentType sends the request unchanged to the
			// JSON endpoint.
			if(contentType.equalsIgnoreCase("xml")){
			inputURL += "/rest/services/executeAPI";
			inputXML.append("<NGOExecuteAPIBDO><inputXML>");
			inputXML.append("<![CDATA[");
			inputXML.append(inputRequest);
			inputXML.append("]]>");
			inputXML.append("</inputXML>");
			inputXML.append("<locale>en_US</locale>");
			inputXML.append("</NGOExecuteAPIBDO>");
			inputRequest = inputXML.toString();
			}else{
				inputURL+= "/rest/services/executeAPIJSON";
			}
			response = ExecuteMethods.executeXML(inputRequest, inputURL, String.valueOf(encryptParam),contentType)[1];
		} catch (Exception e) {
			response = e.getMessage();
		}
		return response;
	}
	
	/**
	 * This instance overload passes the encrypt flag through as a string, while the static
	 * overloads take a boolean and pass "true" or "false". The preallocated array is returned only
	 * when an exception replaces the helper's result.
	 */
	public String[] RestGetDocInFile_MT(String cabinetName, String inputRequest, String encryptParam, OutputStream outputStream, Map<String, String> headerMap, String contentType) {
		String[] response = new String[2];
		try {
			String inputURL = createRestURL(cabinetName);
			if(contentType.equalsIgnoreCase("xml")){
			inputURL += "/rest/services/getDocumentStream";
			}else{
			inputURL+= "/rest/services/getDocumentStreamJSON";
			}
			response = ExecuteMethods.executeStreamXML(inputRequest, inputURL, encryptParam, outputStream, headerMap, contentType);
		} catch (Exception e) {
			response[0] = "-1";
			response[1] = e.getMessage();
		}
		return response;
	}
	
	/**
	 * Writes the document stream to filePath rather than to an OutputStream, with the same
	 * endpoint choice and error shape.
	 */
	public static String[] RestGetDocInFile_MT(String cabinetName, String inputRequest, boolean encryptParam, String filePath, Map<String, String> headerMap, String contentType) {
		String[] response = new String[2];
		try {
			String inputURL = createRestURL(cabinetName);
			if(contentType.equalsIgnoreCase("xml")){
				inputURL += "/rest/services/getDocumentStream";
			}else{
				inputURL+= "/rest/services/getDocumentStreamJSON";
			}
			response = ExecuteMethods.executeStreamXML(inputRequest, inputURL, String.valueOf(encryptParam), filePath, headerMap, contentType);
		} catch (Exception e) {
			response[0] = "-1";
			response[1] = e.getMessage();
		}
		return response;
	}

	public static String[] RestGetDocInFile_MT(String cabinetName, String inputRequest, boolean encryptParam, OutputStream outputStream, Map<String, String> headerMap, String contentType) {
		String[] response = new String[2];
		try {
			String inputURL = createRestURL(cabinetName);
			if(contentType.equalsIgnoreCase("xml")){
			inputURL += "/rest/services/getDocumentStream";
			}else{
			inputURL+= "/rest/services/getDocumentStreamJSON";
			}
			response = ExecuteMethods.executeStreamXML(inputRequest, inputURL, String.valueOf(encryptParam), outputStream, headerMap, contentType);
		} catch (Exception e) {
			response[0] = "-1";
			response[1] = e.getMessage();
		}
		return response;
	}
	
	
	/**
	 * Sends the file at filePath as multipart to addDocumentIS or its JSON variant; on an
	 * exception it returns {"-1", message}.
	 */
	public static String[] RestAddDocument_MT(String cabinetName, String inputRequest, boolean encryptParam, String filePath, String contentType) {
		String[] response = new String[2];
		try {
			String inputURL = createRestURL(cabinetName);
			if(contentType.equalsIgnoreCase("xml")){
			inputURL += "/rest/services/addDocumentIS";
			}else{
				inputURL+= "/rest/services/addDocumentISJSON";
			}
			response = ExecuteMethods.executeMultiPart(inputRequest, inputURL, filePath, String.valueOf(encryptParam), contentType);
		} catch (Exception e) {
			response[0] = "-1";
			response[1] = e.getMessage();
		}
		return response;
	}

	/**
	 * Works like the overload above, but also forwards wopiRequestParam as "true" or "false" to
	 * executeMultiPart.
	 */
	public static String[] RestAddDocument_MT(String cabinetName, String inputRequest, boolean encryptParam, boolean wopiRequestParam,  String filePath, String contentType) {
		String[] response = new String[2];
		try {
			String inputURL = createRestURL(cabinetName);
			if(contentType.equalsIgnoreCase("xml")){
			inputURL += "/rest/services/addDocumentIS";
			}else{
				inputURL+= "/rest/services/addDocumentISJSON";
			}
			response = ExecuteMethods.executeMultiPart(inputRequest, inputURL, filePath, String.valueOf(encryptParam), String.valueOf(wopiRequestParam), contentType);
		} catch (Exception e) {
			response[0] = "-1";
			response[1] = e.getMessage();
		}
		return response;
	}

	/**
	 * Returns null when the file was not loaded, the cabinet has no section, or the key is absent.
	 */
	public static String getProperty(String cabinetName, String key) {
		if (propertyMap != null && propertyMap.containsKey(cabinetName)) {
			Map<String, String> cabinetProperties = propertyMap.get(cabinetName);
			return cabinetProperties.get(key);
		}
		return null;
	}

	/**
	 * The default applies only to a missing key inside an existing section. Without the section
	 * this still returns null, and createRestURL relies on that to detect an unconfigured cabinet.
	 */
	public static String getProperty(String cabinetName, String key, String defaultValue) {
		if (propertyMap != null && propertyMap.containsKey(cabinetName)) {
			Map<String, String> cabinetProperties = propertyMap.get(cabinetName);
			return cabinetProperties.getOrDefault(key, defaultValue);
		}
		return null;
	}

	private static String createRestURL(String cabinetName) {
		String restContextURL = "";
		String protocol = getProperty(cabinetName, "RestServerProtocol", "http");
		String ip = getProperty(cabinetName, "RestServerIPDomain", "1.1.1.1");
		String port = getProperty(cabinetName, "RestServerPort", "1111");
		// No section for the cabinet, or no RESTConfiguration.ini: the callers return this message.
		if (protocol == null)
			throw new IllegalStateException("No REST configuration for cabinet " + cabinetName + " in " + INI_REST_CONFIG);
		if (protocol.equalsIgnoreCase("https")) {
			restContextURL = protocol + "://" + ip + "/OmniDocsRestWS";
		} else {
			restContextURL = protocol + "://" + ip + ":" + port + "/OmniDocsRestWS";
		}
		return restContextURL;
	}
}
