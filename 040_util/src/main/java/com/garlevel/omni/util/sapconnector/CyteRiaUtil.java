/*
 * Process-wide helper behind CyteRia that holds a single instance. It reads a location
 * configuration file found beside its own class or jar and sets up WFLogger from two of those
 * locations. Output and errors go either to WFLogger or to standard error. Setup happens once, on
 * the first getSharedInstance call, and only while the log flag is still true, so setLog4jFlag
 * must be called before that to take effect. It also offers an XML text encoder.
 */
package com.garlevel.omni.util.sapconnector;

import com.garlevel.omni.wf.util.log.WFLogger;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

public class CyteRiaUtil {
	private static CyteRiaUtil sharedInstance = new CyteRiaUtil();

	/**
	 * Directory of the class or jar, ending in '/'; it stays null until loadProperty runs.
	 */
	private static String filePath = null;

	private static boolean log4jFlag = true;
	
	private static final String configFileName =  "Omniflow_Configurations.xml";
	
	/**
	 * Maps upper-cased location names to directory paths; it stays null when the configuration
	 * file is missing.
	 */
	private static Hashtable hTable;

	/**
	 * Set by the first getSharedInstance call whatever the flag was, so later turning log4jFlag
	 * back on never triggers configuration loading.
	 */
	private static boolean initialized = false;

	private CyteRiaUtil() {
	}

	static void setLog4jFlag(boolean inLog4jFlag) {
		log4jFlag = inLog4jFlag;
	}

	public static CyteRiaUtil getSharedInstance() {
		if (initialized == false) {
			if (log4jFlag) {
				if (filePath == null) {
					loadProperty();
					// A name missing from the table yields "", so the log directory falls back to
					// the relative folder "Omniflow_Logs".
					WFLogger.initialize(
							getPath("Omniflow_Logs_Config_Location") 
											+ WFSAPConstant.CONST_DIRECTORY_LOG,
							getPath("Omniflow_Config_Location") + 
										WFSAPConstant.CONST_DIRECTORY_CONFIG + File.separator
											+ WFSAPConstant.CONST_FILE_LOG4J, new Hashtable());
				}
			}
			initialized = true;
		}
		return sharedInstance;
	}

	public WFSAPCallBroker getSAPCallBroker(String jcoVersion) {
		return WFSAPCallBrokerFactory.getSharedInstance().getSAPCallBroker(jcoVersion);
	}
	
	/**
	 * Trims and upper-cases the name to match how populateHTable stores keys; a null name, a
	 * missing table or an unknown name all give "".
	 */
	private static String getPath(String propName) {
		String key = "";
		String path = "";
		if (propName != null) {
			key = propName.trim().toUpperCase();
			if (hTable != null && hTable.containsKey(key)) {
				path = (String) hTable.get(key);
			}
		}
		return path;
	}

	/**
	 * Reads every Location element, the first through getFirstValueOf and the rest through
	 * getNextValueOf; with three elements the loop body runs twice. A missing file only prints a
	 * message and leaves hTable null. A read or parse failure prints the stack trace and may leave
	 * the table partly filled.
	 */
	private static void loadProperty() {
		URL url = CyteRiaUtil.class.getProtectionDomain().getCodeSource()
				.getLocation();
		filePath = getClassLocation(url);
		XMLParser parser = null;
		String strpath = new String();
		String propPathXML = new String();
		File file = new File(filePath + configFileName);
		if (file.exists()) {
			try {
				propPathXML = readFile(file);
				hTable = new Hashtable();
				parser = new XMLParser(propPathXML.toString());

				int noofpaths = parser.getNoOfFields("Location");
				strpath = parser.getFirstValueOf("Location");
				populateHTable(strpath);

				while (noofpaths > 1) {
					strpath = parser.getNextValueOf("Location");
					populateHTable(strpath);
					noofpaths--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println(configFileName + " does not exist at "
					+ filePath);
		}
	}

	/**
	 * Skips entries with an empty Name. A non-empty Path gets a trailing separator before
	 * separators are normalised, e.g. "logs/wf" becomes "logs/wf/" on Unix.
	 */
	private static void populateHTable(String strprop) {
		XMLParser tparser = new XMLParser(strprop);
		String propName = tparser.getValueOf("Name");
		String propPath = tparser.getValueOf("Path");
		if (!propName.equals("")) {
			if (!(propPath.equals(""))
					&& !(propPath.endsWith("" + File.separatorChar))) {
				propPath = propPath + File.separatorChar;
			}
			propPath = setFileSeprator(propPath);
			hTable.put(new String(propName.trim().toUpperCase()),
					new String(propPath.trim()));
		}
	}
	
	/**
	 * Rewrites "//", "/" and "\" to the platform separator, e.g. "a//b\c" becomes "a/b/c" on Unix.
	 * On Windows the replacement holds two backslash characters because replaceAll treats a single
	 * backslash in the replacement as an escape.
	 */
	private static String setFileSeprator(String filePath) {
		String replacementStr;
		if (File.separatorChar == '/') {
			replacementStr = "" + File.separatorChar;
		} else {
			replacementStr = "\\" + File.separatorChar;
		}
		return filePath.replaceAll("//", replacementStr).replaceAll("/",
				replacementStr).replaceAll("\\\\", replacementStr);
	}
	
	/**
	 * Reads the whole file in 1 KB chunks and decodes it with the platform default charset; on an
	 * I/O error it prints the message and returns whatever was read so far, possibly "".
	 */
	private static String readFile(File file) {
		StringBuffer fileBuffer = new StringBuffer(1024);
		FileInputStream fIn = null;
		byte buffer[] = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int read = 0;
		try {
			fIn = new FileInputStream(file);
			buffer = new byte[1024];
			read = fIn.read(buffer);
			while (read > 0) {
				bytes.write(buffer, 0, read);
				read = fIn.read(buffer);
			}
		} catch (Exception ex) {
			System.err.println("\n\nreadFile() Exception while reading file "
					+ ex.getMessage());
		} finally {
			try {
				if (fIn != null) {
					fIn.close();
					fIn = null;
				}
			} catch (Exception ignored) {
			}
		}
		fileBuffer.append(bytes.toString());
		return fileBuffer.toString();
	}

	/**
	 * For a jar URL it opens a JarURLConnection to get the jar file's own URL, then keeps the path
	 * up to and including the last '/'. On Windows the first character is dropped to strip the
	 * leading '/' of a path such as "/C:/app/lib/x.jar", giving "C:/app/lib/". On failure it
	 * returns the original URL's string form.
	 */
	private static String getClassLocation(URL url) {
		String location = "";
		try {
			location = url.toString();
			if (location.startsWith("jar")) {
				url = ((JarURLConnection) url.openConnection())
						.getJarFileURL();
			}
			if (File.separatorChar == '/') {
				location = url.toURI().getPath().substring(0,
						url.toURI().getPath().lastIndexOf('/') + 1);
			} else {
				location = url.toURI().getPath().substring(1,
						url.toURI().getPath().lastIndexOf('/') + 1);
			}
		} catch (Exception exp) {
			System.out
					.println("[CyteRiaUtil] getClassLocation()... Exception in getting location of url ->"
							+ url);
			exp.printStackTrace();
		}
		return location;
	}

	/**
	 * With logging on, hands the message and throwable to WFLogger; otherwise prints a timestamped
	 * line and the stack trace to standard error; err must be non-null.
	 */
	public void printErr(Throwable err) {
		if (log4jFlag) {
			WFLogger.printSAPErr(err.getMessage(), err);
		} else {
			System.err
					.println("[" + new Date(System.currentTimeMillis()) + "]"
							+ err);
			err.printStackTrace();
		}
	}

	public void printErr(String message) {
		if (log4jFlag) {
			WFLogger.printSAPErr(message);
		} else {
			System.err
					.println("[" + new Date(System.currentTimeMillis()) + "]"
							+ message);
		}
	}

	/**
	 * Unlike printErr, prints nothing at all when the flag is off.
	 */
	public void printOut(String message) {
		if (log4jFlag) {
			WFLogger.printSAPOut(message);			
		}
	}

	private static final String AMP = "&amp;";
	private static final String QUOTE = "&quot;";
	private static final String LESS = "&lt;";
	private static final String GREATER = "&gt;";
	private static final String LF = "\n";
	private static final String CR = "\r";
	private static final String TAB = "\t";

	/**
	 * Copies the scanned prefix that needed no escaping, so only characters from pos onward are
	 * appended one at a time.
	 */
	private StringBuffer getInitialBuffer(String aXmlString, int pos) {
		return new StringBuffer(aXmlString.substring(0, pos));
	}

	/**
	 * Returns the input itself when nothing needs escaping, and builds the buffer only at the
	 * first such character, e.g. "a<b" gives "a&lt;b". Null gives "".
	 */
	public String xmlEncodeString(String xmlString) {
		if (xmlString == null)
			return "";

		char[] characters = xmlString.toCharArray();
		StringBuffer out = null;
		for (int i = 0; i < characters.length; i++) {
			char character = characters[i];
			switch (character) {
			// Tab, newline and carriage return are written back unchanged; they only force the
			// buffer into existence.
			case '\t': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(TAB);
				break;
			}
			case '\n': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(LF);
				break;
			}
			case '\r': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(CR);
				break;
			}
			// Only the double quote, ampersand and angle brackets become entities; an apostrophe
			// falls through to the default branch and passes unchanged.
			case '\"': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(QUOTE);
				break;
			}
			case '&': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(AMP);
				break;
			}
			case '<': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(LESS);
				break;
			}
			case '>': {
				if (out == null)
					out = getInitialBuffer(xmlString, i);

				out.append(GREATER);
				break;
			}
			default: {
				// XML spec says character values 1 to 31 (except for TAB, CR
				// and LF) cannot appear in XML, even if escaped
				if (character < ' ') {
					// Any other character below space, such as 0x01, aborts the call, with the
					// character code in hex and the whole input in the message.
					String message = "invalidXmlCharacter"
							+ Integer.toHexString(character) + xmlString;
					throw new IllegalArgumentException(message);
				}

				// Before the first escaped character, plain characters are not copied here;
				// getInitialBuffer later picks them up as one prefix.
				if (out != null)
					out.append(character);

			}
			}
		}

		if (out == null)
			return xmlString;

		return out.toString();
	}
}
