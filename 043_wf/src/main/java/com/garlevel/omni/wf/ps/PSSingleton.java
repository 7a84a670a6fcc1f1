package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.cabinet.WFDMSInfo;
import com.garlevel.omni.wf.util.app.Singleton;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide singleton. It holds the default template text, a template cache keyed by resolved
 * path, and WFDMSInfo entries keyed by upper-cased engine name.
 */
public class PSSingleton extends Singleton {

	private static PSSingleton psSingleton = new PSSingleton();

	private String templateHTML = null;

	private String TEMPLATE_FILE = "template";

	private String TEMPLATE_EXT = "htm";

	private HashMap dmsInfoMap = new HashMap();

	private Object obj_critical_block = new Object();

	private String location = null;

	private String ActivityName = "";

	private HashMap templateMap = new HashMap();

	protected PSSingleton() {
	}

	public void uploadRegistrationInfo() throws NumberFormatException,
			XMLParseException {

	}

	public String getTemplateHTML() {
		// Read once and kept. If the read fails the field stays null and the next call tries
		// again.
		if (templateHTML == null) {
			String fileName = null;
			fileName = TEMPLATE_FILE +"_"+Locale.getDefault().toString()+"." + TEMPLATE_EXT;
			fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;

			File fin = new File(fileName);
			if (!fin.exists()) {
				fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
			}
			try {
				templateHTML = readFile(fileName);
			} catch (IOException ex) {
			}
		}

		return templateHTML;
	}

	public synchronized String getTemplateHTML(String engineName, String processName,
		String versionNo, String activityName) {
		String templatePath = "";
		String fileName = null;
		fileName = TEMPLATE_FILE + "_" + Locale.getDefault().toString() + "."
				+ TEMPLATE_EXT;
		fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;

		File fin = new File(fileName);
		if (!fin.exists()) {
			fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
		}

		templatePath = findLocation(engineName, processName, versionNo, activityName,
				fileName);
		System.out.println("path1 :::: " + templatePath);
		String strTemplate = "";

		// findLocation returns the bare fileName when no directory has the file, so templatePath is empty
		// only if fileName is.
		if (!templatePath.equalsIgnoreCase("")) {
			// A cached template is returned without touching the disk. Entries are never removed,
			// so a changed file is not reread while the process runs.
			if (templateMap.containsKey(templatePath)) {
				System.out.println("Entry found in map");
				strTemplate = (String) templateMap.get(templatePath);

				return strTemplate;

			} else {

			// If readFile throws, nothing is cached under templatePath and null is returned.
			try {
				strTemplate = readFile(templatePath);
				} catch (IOException ex) {
					return null;
				}

				templateMap.put(templatePath, strTemplate);
				return strTemplate;
			}
		}

		return templateHTML;
	}

	/**
	 * return a WFDMSInfo for the engine , WFDMSInfo may be null if WFDMSInfo
	 * for an engine not found or could not be created
	 * 
	 * @param engineName
	 * @return WFDMSInfo
	 */
	public WFDMSInfo getWFDMSInfo(String engineName) {
		// Keys are upper-cased, so "eng1" and "ENG1" share one entry; removeWFDMSInfo uses the
		// same rule. A null engineName throws NullPointerException here.
		WFDMSInfo dmsInfo;
		synchronized (obj_critical_block) {
			dmsInfo = (WFDMSInfo) dmsInfoMap.get(engineName.toUpperCase());
		}
		if (dmsInfo == null) {
			// The first lookup also runs under the lock. It is repeated under obj_critical_block so
			// only one thread builds and stores an entry for a missing engine.
			synchronized (obj_critical_block) {
				try {
					String outputXML = null;
					dmsInfo = (WFDMSInfo) dmsInfoMap.get(engineName
							.toUpperCase());
					if (dmsInfo == null) {
						outputXML = makeCall(CreateXML.WFGetRoutingInfo(engineName, getInternalServiceFlag(), getSessionId()).toString(), "Omniflow");
						XMLParser parser = new XMLParser(outputXML);
						int iStatus = Integer.parseInt(parser
								.getStringValueOf("MainCode", 0,
										Integer.MAX_VALUE, false, null));
						// Only MainCode 0 creates and caches an entry. Any other code, or any
						// exception while calling or parsing, returns null and caches nothing, so
						// the next call tries again.
						if (iStatus == 0) {

							dmsInfo
									= new WFDMSInfo(
											Integer.parseInt(parser
													.getValueOf("DMSUserIndex")),
											parser.getValueOf("DMSUserName"),
											parser.
												getValueOf("DMSUserPassword"),
											parser.getValueOf("DMSSessionId")
											);

							dmsInfoMap.put(engineName.toUpperCase(), dmsInfo);
						}
					}
				} catch (Exception ex) {
				}
			}
		}

		return dmsInfo;
	}

	/**
	 * remove WFDMSInfo for an enginename
	 * 
	 * @param engineName
	 */
	public void removeWFDMSInfo(String engineName) {
		synchronized (obj_critical_block) {
			dmsInfoMap.remove(engineName.toUpperCase());
		}
	}

	/**
	 * get DMSSessionId for an engine returns DMSSession Id if found else throws
	 * IllegalStateException
	 * 
	 * @param engineName
	 * @return the DMS session id
	 * @throws Exception
	 */
	public String getDMSSessionId(String engineName) throws Exception {
		WFDMSInfo dmsInfo = this.getWFDMSInfo(engineName);
		if (dmsInfo != null) {
			return dmsInfo.getDmsSessionId();
		}

		// Callers get an exception, never null, when no entry could be built.
		throw new IllegalStateException(
			"[PSSingleton] getDMSSessionId() CHECK CHECK CHECK "
					+ "DMSSessionId found NULL !!! ");
	}

	public synchronized String makeCall(String inputXML, String applicationName)
			throws Exception {
		String outputXML = WFCallBroker.makeCall(regInfo, inputXML);

		return outputXML;
	}

	/**
	 * Sources are tried in order and the first that opens wins: fileName as a file URL, then a
	 * classpath resource, then a file URL under the code-source directory, then a plain filesystem
	 * path.
	 */
	public String readFile(String fileName) throws FileNotFoundException,
			IOException {
		initLocation();
		String path = location + fileName;
		String contents = null;
		URL fileUrl = null;
		InputStream input = null;

		try {
			if (contents == null) {
				fileUrl = new URL("File:///" + fileName);
				input = fileUrl.openStream();
				contents = readFileContents(input);
				if (input != null) {
					input.close();
					input = null;
				}
				return contents;
			}
		} catch (FileNotFoundException fnfe) {
		}

		try {
			contents = readFileAsResource(fileName);
			return contents;
		} catch (FileNotFoundException fnfe) {
			try {
				if (contents == null) {
					// Any exception here, not only FileNotFoundException, falls through to the
					// plain file read.
					fileUrl = new URL("File:///" + path);
					input = fileUrl.openStream();
					contents = readFileContents(input);

					if (input != null) {
						input.close();
						input = null;
					}

					return contents;
				}
			} catch (Exception ignore) {
			}

			// Exceptions from this last attempt reach the caller.
			contents = readFileContents(fileName);
			return contents;
		}

	}

	/**
	 * @param fileName
	 *            the file that needs to be locate in CLASSPATH
	 * @return the contents of the file provided it is present in the CLASSPATH
	 * @throws FileNotFoundException
	 *             if the file is not present in the CLASSPATH
	 * @throws IOException
	 */

	private String readFileAsResource(String fileName)
			throws FileNotFoundException, IOException {
		InputStream input = getClass().getClassLoader().getResourceAsStream(
				fileName);
		String contents = "";

		if (input != null) {
			contents = readFileContents(input);
			input.close();
			input = null;
			return contents;
		}

		throw new FileNotFoundException();
	}

	private void initLocation() {
		if (this.location == null) {
			URL url = this.getClass().getProtectionDomain().getCodeSource()
					.getLocation();

			// The directory of the code source is kept with its trailing slash.
			// "/opt/app/lib/ps.jar" gives "/opt/app/lib/". On Windows "/C:/app/lib/ps.jar" gives
			// "C:/app/lib/" by dropping the leading slash.
			if (File.separatorChar == '/') {
				location = url.getPath().substring(0,
						url.getPath().lastIndexOf('/') + 1);
			} else {
				location = url.getPath().substring(1,
						url.getPath().lastIndexOf('/') + 1);
			}

		}
	}

	private String readFileContents(String fileName) throws FileNotFoundException, IOException {
		long len = new File(fileName).length();
		FileInputStream fin = new FileInputStream(fileName);
		byte[] bytes = new byte[(int) len];
		int off;
		try {
			off = fin.readNBytes(bytes, 0, bytes.length);
		} finally {
			fin.close();
		}
		fin = null;
		// Bytes are decoded with the platform default charset.
		return new String(bytes, 0, off);
	}

	private String readFileContents(InputStream input)
			throws FileNotFoundException, IOException {
		BufferedReader bReader = null;
		String line = "";
		StringBuffer contents = null;

		if (input != null) {
			contents = new StringBuffer();
			bReader = new BufferedReader(new InputStreamReader(input));
			try {
				line = bReader.readLine();

				// readLine strips line terminators, so each line is followed by "\n": "a\nb"
				// yields "a\nb\n".
				while (line != null) {
					contents.append(line).append('\n');
					line = bReader.readLine();
				}
			} finally {
				// Closing the reader also closes the stream, when the read fails too.
				bReader.close();
				bReader = null;
			}
			return contents.toString();
		}

		// Null is returned only for a null stream.
		return null;
	}

	public String execUpdateOperation(String inputXML) throws Exception {
		String outputXml = "";
		try {
			XMLParser parser = new XMLParser(inputXML);
			String dmsSessionId = parser.getStringValueOf("UserDBId", 0,
					Integer.MAX_VALUE, true, "");
			String cabinetName = parser.getStringValueOf("CabinetName", 0,
					Integer.MAX_VALUE, true, "");
			String strOption = parser.getStringValueOf("Option", 0,
					Integer.MAX_VALUE, true, "");

			outputXml = makeCall(inputXML, "OmniDocs");
			parser.setInput(outputXml);

			int status = Integer.parseInt(parser.getStringValueOf("Status", 0,
					Integer.MAX_VALUE, true, ""));
			// -50146 stands for err_SessionAlreadyClosed
			if (status == -50146) {
				status = Integer.parseInt(parser.getStringValueOf("MainCode", 0,
						Integer.MAX_VALUE, true, ""));
				if(status != 0) {
					System.out.println("execUpdateOpertation (): Reconnection Failed");
					throw new Exception("Error in Reconnection ");
				} else {
					dmsSessionId = parser.getStringValueOf("DMSSessionId", 0,
								Integer.MAX_VALUE, true, "");
					parser.setInput(inputXML);
					String resendInputXML = parser.replaceValueOf("UserDBId", dmsSessionId).toString();
					outputXml = makeCall(resendInputXML, "OmniDocs");
					parser.setInput(outputXml);
					status = Integer.parseInt(parser.getStringValueOf("Status", 0,
						Integer.MAX_VALUE, true, ""));
					if(status == -50146) {
						System.out.println("execUpdateOpertation (): Reconnection Failed");
						throw new Exception("Error in : " + strOption + " after Reconnecting");
					}
				}
			} // -50146
		}// try
		catch (XMLParseException exp) {
			// XML parse errors are printed and then thrown to the caller. A non-numeric Status
			// throws NumberFormatException to the caller.
			System.out.println("execUpdateOpertation ():XMLParser Exception");
			exp.printStackTrace();
			throw exp;
			
		}

		return outputXml;
	}

	/**
	 * Searches from most to least specific under user.dir: engine/process/version/activity, then
	 * engine/process/version, engine/process, engine, and user.dir itself. With engine E, process
	 * P, version 1 and activity A, E/P/1/A/template.htm is checked first.
	 */
	public String findLocation(String strEngineName, String strProcess,
			String strVersion, String strActivityName, String fileName) {

		String loc = null;
		String cdir = System.getProperty("user.dir");
		String fSep = System.getProperty("file.separator");
		File fl = null;
		try {
			loc = cdir + fSep + strEngineName + fSep + strProcess + fSep
					+ strVersion + fSep + strActivityName;
			fl = new File(loc + fSep + fileName);
			System.out.println(cdir);
			if (fl.exists()) {
				return loc + fSep + fileName;
			}

			System.out.println("File not found at location : " + loc + fSep
					+ fileName);
			loc = cdir + fSep + strEngineName + fSep + strProcess + fSep
					+ strVersion;
			fl = new File(loc + fSep + fileName);
			if (fl.exists())
				return loc + fSep + fileName;
			else
				System.out.println("File not found at location : " + loc + fSep
						+ fileName);

			loc = cdir + fSep + strEngineName + fSep + strProcess;
			fl = new File(loc + fSep + fileName);
			if (fl.exists())
				return loc + fSep + fileName;
			else
				System.out.println("File not found at location : " + loc + fSep
						+ fileName);

			loc = cdir + fSep + strEngineName;
			fl = new File(loc + fSep + fileName);
			if (fl.exists())
				return loc + fSep + fileName;
			else
				System.out.println("File not found at location : " + loc + fSep
						+ fileName);

			loc = cdir;
			fl = new File(loc + fSep + fileName);
			if (fl.exists())
				return loc + fSep + fileName;
			else
				System.out.println("File not found at location : " + loc + fSep
						+ fileName);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// Reached when no candidate exists; the bare name is returned.
		return fileName;

	}

}
