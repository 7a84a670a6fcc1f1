package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hook Implementer is a Singleton class <P> This is a hook Object
 * <p>
 * <P/>
 */
public final class HookImplementer {
	/**
	 * Created lazily by getInstance(). The constructor reads the hook file only once, so later
	 * edits to the file are not seen.
	 */
	private static HookImplementer hookInstance = null;
	private boolean initialized = false;
	private Hashtable hookInfo;
	/** Path of the HookData.xml file */
	public static String HookFileName;

	/**
	 * <P>
	 * <P/>
	 * Ensures that only one object of HookImplementer is ever created
	 * 
	 * @return HookImplementer object reference
	 */
	public static synchronized HookImplementer getInstance() {
		if (hookInstance == null) {
			hookInstance = new HookImplementer();
		}
		return hookInstance;
	}

	/**
	 * <P>
	 * <P/>
	 * Invoked by getInstance() to load the hook definitions that have
	 * been specified in the HookData.xml file.(Constructor)
	 * 
	 */
	private HookImplementer() {
		// check if Omni_Config_Location environment variable is set or not
		OmniConfigLocator ConfigInstance = OmniConfigLocator.getInstance();
		if (!ConfigInstance.getStatus()) // environment variable is not set
		{
			// Without the config location, this path is relative to the working directory of the
			// process.
			HookFileName = "ngdbini" + File.separator + "HookData.xml";
		} else // environment variable is set
		{
			HookFileName = ConfigInstance.getLocation("Omni_Config_Location")
					+ File.separator + "ngdbini" + File.separator
					+ "HookData.xml";
		}

		try {

			// check whether HookData.Xml file exists or not
			File hookFile = new File(HookFileName);
			// hookInfo is only built when the file exists and loads without error. Callers check
			// isInitialized() before getValue() or listProperty().
			if (hookFile.exists()) {
				InputStream inStream = init();
				try {
					hydrateHookCollection(inStream);
				} finally {
					inStream.close();
				}
				initialized = true;
			}
		} catch (IOException ioe) // catches the I/O exceptions that may occur
									// while the HookData.xml file is being
									// accessed
		{
			// Errors are logged and swallowed, so getInstance() still returns an object, but
			// initialized stays false.
			DatabaseTransactionServer
					.writeErrorLog(null, null, "", ioe); // error
															// logging
		} catch (Exception e) {
			DatabaseTransactionServer
					.writeErrorLog(null, null, "", e); // error
														// logging
		}
	}

	/**
	 * <P>
	 * <P/>
	 * Invoked by the constructor to acquire an input stream to the HookData.xml
	 * file that contains all the information about HookName,RequestString and
	 * Class name.
	 * 
	 * @return InputStream to the HookData.xml file
	 * @throws IOException
	 */
	private InputStream init() throws IOException // acquires an input stream
													// to the HookData.xml file
	{
		FileInputStream fin = null;
		// try to get an input stream to the HookData.xml file
		try {
			fin = new FileInputStream(HookFileName);
		} catch (IOException e) // pass the open error to the caller
		{
			throw e;
		}
		// Throws the open error if the file cannot be opened.
		return fin;
	}

	/**
	 * <P>
	 * <P/>
	 * Invoked by the constructor to populate the Hook data from the HookData
	 * File
	 * 
	 * @param inStream
	 *            to the HookData File
	 * @throws IOException
	 */
	private void hydrateHookCollection(InputStream inStream)
			throws IOException {
		int noOfHooks;
		String line;
		int ch = 0;
		String strHookName, strHookClass;
		StringBuffer hookDataXml = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream,
				"UTF-8"));
		hookInfo = new Hashtable();

		// Lines are joined without separators, so the parser sees the whole file as one line.
		do {
			// reads the next line from the HookData.xml file
			line = in.readLine();

			if (line != null) {
				hookDataXml.append(line);
			}
		} while (line != null);
		

		XMLParser toparse = new XMLParser(hookDataXml.toString());
		noOfHooks = toparse.getNoOfFields("HookName");

		// The key is the trimmed, lower-cased hook name and the value is the hook package plus the
		// name. For example, "Audit" gives key "audit" and class "com.garlevel.omni.jts.hook.Audit".
		strHookName = toparse.getFirstValueOf("HookName");
		strHookClass = "com.garlevel.omni.jts.hook." + strHookName.trim();

		hookInfo.put(strHookName.trim().toLowerCase(), strHookClass.trim());

		// The first value is read above, so this loop calls getNextValueOf noOfHooks-1 times. A
		// duplicate name keeps the last entry.
		for (; noOfHooks > 1; --noOfHooks) {
			strHookName = toparse.getNextValueOf("HookName");
			strHookClass = "com.garlevel.omni.jts.hook." + strHookName.trim();
			hookInfo.put(strHookName.trim().toLowerCase(),
					strHookClass.trim());
		}

	}

	/**
	 * Prints every "key = class" pair to standard output.
	 */
	public void listProperty() {
		Enumeration em = hookInfo.keys();
		while (em.hasMoreElements()) {
			String key = (String) em.nextElement();
			System.out.println(key + " = " + hookInfo.get(key));
		}
	}

	/**
	 * <P>
	 * <P/>
	 * Retrieves the hook class name for the given hook name from the hashtable.
	 * 
	 * @param key
	 *            (type -String)
	 * @return Value If not found it will have a value false
	 */
	public String getValue(String key) {
		// Keys are stored lower-cased, so callers pass the lower-cased hook name. A miss returns
		// the string "false", not null.
		String theValue = null;
		// looks up the hook class registered for the key
		theValue = (String) hookInfo.get(key);

		// return statement
		return theValue == null ? "false" : theValue;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
