/*
 * Builds a static table of named folder paths from Omniflow_Configurations.xml, read from the
 * folder that holds this class's jar or class directory. Each constructor call rereads the file
 * and replaces the shared table. It then adds the common config and log locations from
 * OmniConfigLocator when its getCommonLocation method was found at class load, and in that case
 * the file's entries for those two names are skipped. getPath serves trimmed, upper-cased lookups
 * from the table for every instance. Loading errors are logged, not thrown, so a failed load can
 * leave the table empty, partly filled or as an earlier load left it.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.apache.commons.io.FilenameUtils;

public final class WFConfigLocator {

	private static final String configFileName = "Omniflow_Configurations.xml";
	/**
	 * Static and shared: keys are upper-cased names, and values are trimmed paths that end in a
	 * separator unless empty.
	 */
	private static Hashtable hTable;
	private static String filePath;
	private RegistrationInfo regInfo;
	/**
	 * Null when OmniConfigLocator has no getCommonLocation(String) or the lookup failed. The file
	 * then supplies every name, and populateCommonConfig does nothing.
	 */
	private static Method commonLocationMethod;

	static {
		// read config info from omnicommon config class
		try {
			commonLocationMethod = OmniConfigLocator.getInstance().getClass().getMethod("getCommonLocation",
					String.class);
		} catch (Exception ex) {
		}
	}

	public WFConfigLocator(RegistrationInfo regInfo) {
		try {
			this.regInfo = regInfo;
			loadProperty();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
		}
	}

	public WFConfigLocator() {
		try {
			loadProperty();
		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
		}
	}

	/**
	 * Decodes the class location, appends the file name and reads the whole file into one string
	 * before parsing. If the location is empty, the stream is opened on an empty path, and the
	 * FileNotFoundException reaches the constructor before the common config step.
	 */
	private void loadProperty() throws UnsupportedEncodingException, FileNotFoundException {
		String strConfigFile = "";
		URL url = WFConfigLocator.class.getProtectionDomain().getCodeSource().getLocation();
		strConfigFile = getClassLocation(url);
		// Plus signs are escaped first so URLDecoder keeps a literal '+' in the path instead of
		// turning it into a space.
		strConfigFile = URLDecoder.decode(strConfigFile.replace("+", "%2B"), "Utf-8");

		if (strConfigFile != null && strConfigFile.length() > 0) {
			strConfigFile = strConfigFile + configFileName;
		}

		InputStream input = new FileInputStream(strConfigFile);
		BufferedReader bReader = null;
		String line = "";
		StringBuffer propPathXML = new StringBuffer();
		XMLParser parser = null;
		try {
			if (input != null) {
				bReader = new BufferedReader(new InputStreamReader(input));
				line = bReader.readLine();
				for (; line != null; line = bReader.readLine()) {
					propPathXML.append(line);
				}
				// The table is replaced only after the file has been read, so a missing file
				// leaves the previous table in place.
				hTable = new Hashtable();
				parser = new XMLParser(propPathXML.toString());
				// The first Location comes from getFirstValueOf, and getNextValueOf is then called
				// noofpaths - 1 more times.
				int noofpaths = parser.getNoOfFields("Location");
				String locationXml = parser.getFirstValueOf("Location");
				populateHTable(locationXml);
				if (noofpaths > 1) {
					for (; noofpaths > 1; noofpaths--) {
						locationXml = parser.getNextValueOf("Location");
						populateHTable(locationXml);
					}
				}
			}
		}

		catch (Exception e) {
			WFSUtil.printErr("", e);
		} finally {
			if (input != null) {
				try {
					input.close();
					input = null;
				} catch (IOException e) {
					WFSUtil.printErr("", e);
				}
			}
		}

		populateCommonConfig();
	}

	/**
	 * Returns "" when the name is null, nothing has been loaded or the key is absent. For example,
	 * getPath(" omniflow_config_location ") looks up "OMNIFLOW_CONFIG_LOCATION".
	 */
	public String getPath(String propName) {
		String key = "";
		String value = "";

		if (propName != null) {
			key = propName.trim().toUpperCase();
			if (hTable != null && hTable.containsKey(key))
				value = (String) hTable.get(key);
		}

		return value;
	}

	/**
	 * Entries with an empty Name are dropped, and a non-empty Path gets a trailing separator. If
	 * CustomProperty names a system property that has a value, that normalized value and another
	 * separator are appended. For example, Path "/opt/wf" with a property value "node1" gives
	 * "/opt/wf/node1/".
	 */
	private void populateHTable(String locationXml) {
		XMLParser locationParser = new XMLParser(locationXml);
		String propName = locationParser.getValueOf("Name");

		// When the common config is available, these two names are filled from it instead.
		if (commonLocationMethod != null && (propName.equalsIgnoreCase("OmniFlow_Config_Location")
				|| propName.equalsIgnoreCase("Omniflow_Logs_Config_Location")))
			return;

		String propPath = locationParser.getValueOf("Path");
		String CustompropValue = "";
		try {
			String CustompropName = locationParser.getValueOf("CustomProperty");
			if (!CustompropName.equals("")) {
				CustompropValue = System.getProperty(CustompropName);
				CustompropValue = FilenameUtils.normalize(CustompropValue);
			}
		} catch (Exception exc) {
			WFSUtil.printErr("", exc);
		}

		if (!propName.equals("")) {
			if (!propPath.equals("") && !propPath.endsWith("" + File.separatorChar)) {
				propPath = propPath + File.separatorChar;
			}

			if (CustompropValue != null && !CustompropValue.equals("")) {
				propPath = propPath + CustompropValue + File.separatorChar;
			}

			propPath = setFileSeprator(propPath);
			hTable.put(new String(propName.trim().toUpperCase()), new String(propPath.trim()));
		}
	}

	/**
	 * Turns each '/', "//" and backslash into the platform separator, so on Unix a\b//c becomes
	 * "a/b/c". On Windows the replacement is an escaped backslash, because replaceAll treats a
	 * lone backslash in the replacement as an escape.
	 */
	public String setFileSeprator(String filePath) { // change the file seperator according to environment
		String replacementStr;
		if (File.separatorChar == '/') {
			replacementStr = "" + File.separatorChar;
		} else {
			replacementStr = "\\" + File.separatorChar;
		}
		return filePath.replaceAll("//", replacementStr).replaceAll("/", replacementStr).replaceAll("\\\\",
				replacementStr);
	}

	private static String readFile(File file) {
		StringBuffer fileBuffer = new StringBuffer(1024);
		FileInputStream fIn = null;
		byte buffer[] = null;
		int read = 0;
		try {
			fIn = new FileInputStream(file);
			buffer = new byte[1024];
			for (read = fIn.read(buffer); read > 0; read = fIn.read(buffer)) {
				fileBuffer.append(new String(buffer, 0, read));
			}

		} catch (Exception ex) {
			WFSUtil.printErr("", ex);
		} finally {
			try {
				if (fIn != null) {
					fIn.close();
					fIn = null;
				}
			} catch (Exception ignored) {
			}
		}
		return fileBuffer.toString();
	}

	/**
	 * get class file locaion irrespective of file system windows and unix
	 * 
	 * @param url
	 *            static url
	 * @return location of class file
	 */
	public String getClassLocation(URL url) {
		// For a jar: URL, the path of the jar file itself is used. The result keeps everything up
		// to and including the last '/', so "/opt/app/lib/wf.jar" gives "/opt/app/lib/". On
		// Windows the first character, the '/' before the drive letter, is also dropped. On error
		// the result is "", and the failure goes to the service logger when registration info was
		// given.
		String location = "";
		try {
			location = url.toString();
			if (location.startsWith("jar")) {
				JarURLConnection conn = (JarURLConnection) url.openConnection();
				url = conn.getJarFileURL();
			}
			if (File.separatorChar == '/')
				location = (url.getPath()).substring(0, url.getPath().lastIndexOf('/') + 1);
			else
				location = (url.getPath()).substring(1, url.getPath().lastIndexOf('/') + 1);
		} catch (Exception exp) {
			if (regInfo != null)
				Utility.printErr(regInfo.getServiceLogger(), exp);
			else
				WFSUtil.printErr("", exp);
		}
		return location;
	}

	/**
	 * Stores the common config location with an "omniflowconfiguration" subfolder appended, so
	 * "/omni" gives "/omni/omniflowconfiguration/". The common log location is stored with a
	 * trailing separator. A blank result leaves its entry unset, and any failure is ignored.
	 */
	private void populateCommonConfig() {
		if (commonLocationMethod != null) {
			try {
				OmniConfigLocator commonConfigLocator = OmniConfigLocator.getInstance();
				String commonConfigLocation = (String) commonLocationMethod.invoke(commonConfigLocator,
						"Omni_Config_Location");
				String commonLogLocation = (String) commonLocationMethod.invoke(commonConfigLocator,
						"Omni_Logs_Location");
				if (commonConfigLocation != null && !commonConfigLocation.trim().isEmpty()) {
					if (!commonConfigLocation.endsWith(File.separator)) {
						commonConfigLocation = commonConfigLocation + File.separator + "omniflowconfiguration"
								+ File.separator;
					} else {
						commonConfigLocation = commonConfigLocation + "omniflowconfiguration" + File.separator;
					}
					hTable.put("OmniFlow_Config_Location".toUpperCase(), commonConfigLocation.trim());
				}
				if (commonLogLocation != null && !commonLogLocation.trim().isEmpty()) {
					if (!commonLogLocation.endsWith(File.separator)) {
						commonLogLocation = commonLogLocation + File.separator;
					}
					hTable.put("Omniflow_Logs_Config_Location".toUpperCase(), commonLogLocation.trim());
				}
			} catch (Exception ex) {
			}
		}
	}
}
