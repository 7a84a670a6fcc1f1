/*
 * Finds the configuration directory for the LDAP hooks and exposes it as a single shared ini path.
 * On first use, it derives the directory holding this class's jar or class folder and reads
 * Omni_Configurations.xml from it. Each Location entry is passed in order to setconfigInstance, so
 * ini_path ends up holding the value from the last entry. A Location with an empty Path rewrites
 * the file with every empty Path replaced by user.dir. getStatus reports whether the file was read
 * and parsed without an exception.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * 
 * Singleton that provides the configuration path. It reads
 * Omni_Configurations.xml from the directory of the code source and uses the
 * configured Location path, or user.dir when no path is configured.
 * 
 */
public final class LdapConfigLocator {
    // Constant declaration
	final static String PROPS_PATH = "Omni_Configurations.xml";

    // Whether the configuration file was loaded
	private static boolean status_ConfigLocator = false;

    // Created lazily in getInstance
    private static LdapConfigLocator configInstance = null;

    /**
     * Overwritten by every Location entry processed, so only the last entry's path remains.
     */
    static String ini_path;

	/**
	 * Directory of the code source, ending in '/', to which PROPS_PATH is appended for both
	 * reading and rewriting.
	 */
	static String file_Path;

	static URL file_Url = null;

	/**
	 * Whole file text with line breaks removed, because readLine strips them before the lines are
	 * appended.
	 */
	static String config_Xml;

	final static Logger hookLogger = Logger
			.getLogger("HookLog");

    // prevent Instantiation
    private LdapConfigLocator() {

	// Stays false if loadProperty fails or the file is absent, because loadProperty only sets it
	// to true at the end of a successful parse.
	status_ConfigLocator = false;
	try {
		loadProperty();
	} catch (Exception ex) {
		hookLogger.error("", ex);
	}
    }

    /**
     * 
     * @return LdapConfigLocator instance
     */
    public static synchronized LdapConfigLocator getInstance() {
		hookLogger.info("inside get instance");
	// Lazy creation inside a synchronized method, so only one instance is built and the file is
	// read once.
	if (configInstance == null) {
	    configInstance = new LdapConfigLocator();
	}
	return configInstance;
    }

    /**
     * Reads Omni_Configurations.xml from the directory of the code source and
     * configures the ini path from its Location entries.
     */
    private static void loadProperty() {
    	URL url = LdapConfigLocator.class.getProtectionDomain().getCodeSource().getLocation();
		file_Path = url.getPath();
			if(file_Path.indexOf("file:")!= -1){
				file_Path = file_Path.substring(file_Path.indexOf("file:")+"file:".length());
			}
			// Cuts anything after the jar name, then the next step keeps only the directory part.
			if(file_Path.indexOf(".jar")!=-1){
				file_Path = file_Path.substring(0, file_Path.indexOf(".jar")+".jar".length());
			}
			// On Windows, the URL path looks like /C:/app/lib/x.jar, so the leading slash is
			// dropped to give C:/app/lib/. On Unix, /opt/app/lib/x.jar becomes /opt/app/lib/.
			if (File.separatorChar == '/') {
				file_Path = file_Path.substring(0, file_Path.
						lastIndexOf('/') + 1);
			} else {
				file_Path = file_Path.substring(1, file_Path.
						lastIndexOf('/') + 1);
			}
		 
		
			// URL paths encode spaces as %20, which File would otherwise treat literally.
			file_Path = file_Path.replaceAll("%20"," ");
			hookLogger.info("The file path is " + file_Path + "\n\n\n");
		StringBuilder propPathXML = new StringBuilder();

		File file = new File(file_Path+PROPS_PATH);
		
		if(file.exists()){
			InputStream conIS;
		try{
			file_Url=new URL("File:///"+file_Path+PROPS_PATH);
			URLConnection con = file_Url.openConnection();
			con.setDoInput(true);
			conIS = con.getInputStream();
			
			InputStreamReader isReader = new InputStreamReader(conIS);
			BufferedReader br = new BufferedReader(isReader);
			String line=null;
			
			while( (line = br.readLine()) != null){
				propPathXML.append(line);
			}
			conIS.close();
			
			config_Xml = propPathXML.toString();
			XMLParser toparse  = new XMLParser(config_Xml);
		    // The first Location is applied here and the loop applies the rest, so noofpaths
		    // entries are processed in file order.
		    int noofpaths = toparse.getNoOfFields("Location");
		    String strpath  = toparse.getFirstValueOf("Location");
		    hookLogger.info("The file path is " + file_Path + "\n\n\n");
			setconfigInstance(strpath);
			while(noofpaths>1){
				strpath  = toparse.getNextValueOf("Location");
				setconfigInstance(strpath);
				noofpaths--;
			}
			status_ConfigLocator = true;
			} catch (IOException ex) {
				hookLogger.error("", ex);
		}catch(Exception exp){
		   	hookLogger.error("",exp);
		   }
			 
		}else{
			hookLogger.error(file_Path+PROPS_PATH+" does not exist");
		}

	}

	/**
	 * Returns the configured ini path
	 * 
	 * @return the configured ini path
	 */
	public String getiniLocation() {
		hookLogger.info("path is " + ini_path);
		return ini_path;
	}

	/**
	 * sets the ini path from a Location entry
	 */
	private static void setconfigInstance(final String strprop) {

		XMLParser tparser = new XMLParser(strprop);
		tparser.getValueOf("Name");
		// Name is read but not used; Path and CustomProperty decide the result.
		String propPath = tparser.getValueOf("Path");
		String custProp = tparser.getValueOf("CustomProperty");
		try {
			ini_path = propPath;
			// With an empty Path, the file is rewritten with every Location, each empty Path set
			// to user.dir.
			if (propPath.equals("")) {
				
					StringBuilder outputXML = new StringBuilder();
					XMLGenerator generator = new XMLGenerator();
					outputXML.append("<?xml version=\"1.0\"?>\n");
					outputXML
							.append("<!-- ===================================================================== -->\n");
					outputXML
							.append("<!--  OmniDocs Server Configuration                                        -->\n");
					outputXML
							.append("<!-- ===================================================================== -->\n");
					outputXML.append("<PathInfo>\n");
					XMLParser allparser = new XMLParser(config_Xml);
					int noofpaths = allparser.getNoOfFields("Location");
					for (int i = 0; i < noofpaths; i++) {
						XMLParser locparser = new XMLParser(i == 0 ? allparser.getFirstValueOf("Location") : allparser.getNextValueOf("Location"));
						String locPath = locparser.getValueOf("Path");
						outputXML.append("\t<Location>\n\t\t");
						outputXML.append(generator.writeValueOf("Name",locparser.getValueOf("Name")));
						outputXML.append("\n\t\t");
						// Each entry is regenerated with its Name, its Path (empty ones replaced
						// by user.dir) and its CustomProperty when that is non-empty.
						outputXML.append(generator.writeValueOf("Path", locPath.equals("") ? System.getProperty("user.dir") : locPath));
						if (!locparser.getValueOf("CustomProperty").equals("")) {
							outputXML.append("\n\t\t");
							outputXML.append(generator.writeValueOf("CustomProperty", locparser.getValueOf("CustomProperty")));
						}
						outputXML.append("\n\t</Location>\n");
					}
					outputXML.append("</PathInfo>\n");
					propPath = System.getProperty("user.dir");
					ini_path = propPath;
					setConfigXML(outputXML.toString());
					hookLogger.info("the path is " + ini_path + "or" + propPath + "\n\n\n");
			}
			
		} catch (Exception ex) {
			hookLogger.error("", ex);
		}
			
		// The value of the system property named by CustomProperty is appended as a subdirectory.
		// For example, Path /srv/conf with CustomProperty env and -Denv=prod gives /srv/conf/prod
		// on Unix.
		if (custProp != null && custProp.length() > 0
				&& System.getProperty(custProp) != null) {

			propPath = propPath + File.separator
				+ System.getProperty(custProp);
		}
		try {
			ini_path = propPath;
		} catch (NoSuchElementException exp) {
		    hookLogger.error("Location Name or Path not found");
		}
    }

		public boolean getStatus() {

			hookLogger.info("In LdapconfigLocator , status is "
					+ status_ConfigLocator);
			return status_ConfigLocator;
    }

    /**
     * Replaces slashes and backslashes in the path with the platform file
     * separator.
     */
	public String setFileSeprator(String file_path) {
		// Converts every '/', '//' and '\' in the path to the platform separator.
		String replacementStr;
		// If File separator us / (for Unix) then replacement string is only
		// charater
		if (File.separatorChar == '/') {
			replacementStr = "" + File.separatorChar;
		} else {
			// On Windows, the replacement holds two backslashes because replaceAll treats a single
			// backslash in the replacement as an escape; the pair yields one literal '\'.
			replacementStr = "\\" + File.separatorChar;
		}
		// The pattern "\\\\" is the regex for a single backslash, so on Unix a path such as a\b
		// becomes a/b.
		return file_path.replaceAll("//", replacementStr).replaceAll("/",
				replacementStr).replaceAll("\\\\", replacementStr);
	}

    /**
     * Set the xml with the changes and write to file
     **/
	public synchronized static void setConfigXML(String NewConfigXML)
				throws IOException, FileNotFoundException {
			StringBuffer xmlStringBuf = new StringBuffer(NewConfigXML);
		// Overwrites the configuration file that was read, in the same directory, encoded as
		// UTF-8.
		FileOutputStream fout = new FileOutputStream(file_Path+PROPS_PATH);
		fout.write(NewConfigXML.getBytes("UTF-8"));
	    fout.flush();
	    fout.close();
	    fout = null;
    }

}
