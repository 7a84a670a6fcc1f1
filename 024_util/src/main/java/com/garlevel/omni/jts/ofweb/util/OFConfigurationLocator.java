/*
 * Loads a name-to-path table once, when the singleton is created, from an XML file in the folder
 * that holds this class's jar or class directory, and answers lookups by name. loadProperty finds
 * that folder through getClassLocation(URL), reads the file and passes each Location block to
 * populateHTable, which normalizes the path before storing it in the shared static table. getPath
 * only reads that table, so if loading failed every lookup returns an empty string. The remaining
 * static helpers work out code locations on their own, without the table.
 */
package com.garlevel.omni.jts.ofweb.util;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public final class OFConfigurationLocator
{
	/**
	 * Eager creation runs loadProperty during class initialization, so the table is filled before
	 * getReference can hand out the instance.
	 */
	private static OFConfigurationLocator configInstance = new OFConfigurationLocator();
	private final static String configFileName = "OmniflowWeb_Configuration.xml"; 
	/**
	 * Keys are trimmed, upper-cased names and values are normalized paths; it stays null if the
	 * file could not be opened.
	 */
	private static Hashtable hTable;
	private static String filePath;
	/**
	 * private constructor
	 */
	private OFConfigurationLocator() 
	{
		try 
		{
			loadProperty();
		} 
		
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

	}

	/**
	 * gets the reference of the current class	
	 * @return
	 */
	public static OFConfigurationLocator getReference() 
	{
		return configInstance;
	}

	/**
	 * load all properties
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException 
	 */
	private void loadProperty() throws FileNotFoundException, UnsupportedEncodingException 
	{
		XMLParser parser = null;
		String strConfigFile = "";
                
                URL url = 
                        OFConfigurationLocator.class.getProtectionDomain().getCodeSource().getLocation(); 
                
		strConfigFile = getClassLocation(url);
                
                // Plus signs are escaped first so URLDecoder keeps them literal instead of turning
                // them into spaces, while sequences such as %20 still decode.
                strConfigFile = URLDecoder.decode(strConfigFile.replace("+", "%2B"), "Utf-8");
                
		// When no location was found the file name is not appended, so opening an empty name fails
		// and the table is never created.
		if (strConfigFile != null && strConfigFile.length() > 0) {

			strConfigFile = strConfigFile + configFileName;
		}

		BufferedReader bReader = null;
		String line = "";
		StringBuffer propPathXML = new StringBuffer();

		try {
			InputStream input = new FileInputStream(strConfigFile);
                        
			if (input != null) 
			{	
				bReader = new BufferedReader(new InputStreamReader(input));
				// Lines are joined without their line breaks, so the XML is parsed as a single
				// string.
				line = bReader.readLine();

				while (line != null) {
					propPathXML.append(line);
					line = bReader.readLine();
				}

				hTable = new Hashtable();
				parser = new XMLParser(propPathXML.toString());

				int noofpaths = parser.getNoOfFields("Location");
				String strpath = parser.getFirstValueOf("Location");
				populateHTable(strpath);

				// The first Location was already taken, so this fetches the remaining noofpaths -
				// 1; with three entries it loops twice.
				while (noofpaths > 1) {
					strpath = parser.getNextValueOf("Location");
					populateHTable(strpath);
					noofpaths--;
				}
			}
		}

		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
				}
			}
		}

	}


	public String getPath(String propName) {
		String key = "";
		String path = "";

		if (propName != null) {
			// Trimmed and upper-cased the same way populateHTable stores names, so " db " finds an
			// entry named "Db".
			key = propName.trim().toUpperCase();

			if (hTable != null && hTable.containsKey(key)) {
				path = (String) hTable.get(key);
			}
		}

		return path;
	}

	private void populateHTable(String strprop) {
		XMLParser tparser = new XMLParser(strprop);
		String propName = tparser.getValueOf("Name");
		String propPath = tparser.getValueOf("Path");

		// Entries without a Name are skipped entirely.
		if (!propName.equals("")) {
			String custProp = tparser.getValueOf("CustomProperty");

			if (!propPath.equals("")) {
				if (!propPath.endsWith("" + File.separatorChar)) {
					propPath = propPath + File.separatorChar;
				}

			}

			// CustomProperty names a system property whose value is appended as an extra folder;
			// on Unix, Path "conf" with property value "app" becomes "conf/app/".
			if ((custProp != null) && (custProp.length() > 0)) {
				if (!propPath.equals("") && !propPath.endsWith("" + File.separatorChar)) {
					propPath = propPath + File.separatorChar
							+ System.getProperty(custProp) + File.separator;
				} else {
					propPath = propPath + System.getProperty(custProp)
							+ File.separator;
				}
			}

			// After this, forward and back slashes alike become the platform separator.
			propPath = setFileSeprator(propPath);
			hTable.put(new String(propName.trim().toUpperCase()),
					new String(propPath.trim()));
		}
	}

	/**
	 * @param  filePath String
	 * @return String
	 * */

	private String setFileSeprator(String filePath) {
		String replacementStr = null;

		if (File.separatorChar == 47) {
			replacementStr = "" + File.separatorChar;
		} else {
			// On Windows the backslash is doubled because a lone backslash in a replaceAll
			// replacement acts as an escape; the regex output is one backslash.
			replacementStr = "\\" + File.separatorChar;
		}

		// Double slashes collapse first, then single slashes, then backslashes; on Windows
		// "C:/a//b" becomes "C:\a\b".
		return filePath.replaceAll("//", replacementStr).replaceAll("/",
				replacementStr).replaceAll("\\\\", replacementStr);
	}

	/**
	 * Read The Specified File
	 * @param file File
	 * @return String
	 */
	private static String readFile(File file) 
	{
		StringBuffer fileBuffer = new StringBuffer(1024);
		FileInputStream fIn = null;
		byte buffer[] = null;
		int read = 0;

		try 
		{
			fIn = new FileInputStream(file);
			buffer = new byte[1024];
			read = fIn.read(buffer);

			while (read > 0) {
				fileBuffer.append(new String(buffer, 0, read));
				read = fIn.read(buffer);
			}
		} catch (Exception ex) {
			// On failure the message is printed and whatever was read so far is returned.
			System.err.println("\n\nreadFile() Exception while reading file "
					+ ex.getMessage());

		} finally {
			try {
				if (fIn != null) {
					fIn.close();
					fIn = null;
				}
			} catch (Exception ex) {
			}
		}
		return fileBuffer.toString();
	}

	/**
	 * Get class Loactaion by passing url
	 * @param url URL
	 * @return String
	 */
	public static String getClassLocation(URL url) 
	{
		String location = "";
		try 
		{
			location = url.toString();
			// For jar: URLs the connection yields the jar file's own URL, so the folder containing
			// the jar is returned.
			if (location.startsWith("jar")) 
			{
				JarURLConnection conn = (JarURLConnection) url.openConnection();
				url = conn.getJarFileURL();
			}

			if (File.separatorChar == 47) {
				location = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
			} else {
				location = url.getPath().substring(1, url.getPath().lastIndexOf('/') + 1);
			}
		}

		catch (Exception exp) 
		{
			System.out.println("[OFConfigurationLocator] getClassLocation()... Exception in getting location of url ->"+ url);
			exp.printStackTrace();
		}
		
		return location;
	}

	public String libFolderPath() {

		String libFolder = "";
		try {

                URL resource = 
                                OFConfigurationLocator.class.getProtectionDomain().getCodeSource().getLocation();

                // Takes the text between the first '/' and "ofwebshared.jar";
                // "/opt/lib/ofwebshared.jar" gives "opt/lib/", and the next step restores the
                // leading separator. If the jar name is absent, substring throws and "" is
                // returned.
                libFolder =
                                resource.getPath().substring(resource.getPath().indexOf("/") + 1, resource.getPath().lastIndexOf("ofwebshared.jar"));
                libFolder = libFolder.replaceAll("\\%20", " ");
                if(!System.getProperty("os.name").contains("Windows")){
                    libFolder = File.separatorChar + libFolder;
                }

                if(libFolder.indexOf("/") != -1 && !File.separator.equalsIgnoreCase("/")) {
                    // The doubled separator makes the regex emit a single backslash for each '/'.
                    libFolder = libFolder.replaceAll("/",File.separator+File.separator);
                }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return libFolder;
	}

	/**
	 * According to OS Type This method will extract the properties file path
	 * @return String
	 */
	public static String getClassLocation() 
	{
		String location = "";
		try 
		{
			URL url = OFConfigurationLocator.class.getProtectionDomain().getCodeSource().getLocation();
			location = url.toString();
			if (location.startsWith("jar"))
			{
                                JarURLConnection conn = (JarURLConnection) url.openConnection();
                                url = conn.getJarFileURL();
			}
			
			
			
			String strPath = url.getPath();

			
			strPath = strPath.replaceAll("\\%20", " ");
			
                        
			
			// Removing a trailing '/' makes a class directory such as ".../classes/" yield its
			// parent folder, unlike getClassLocation(URL), which returns the directory itself.
			if(strPath.endsWith("/"))
			{
				strPath = strPath.substring(0, strPath.lastIndexOf('/'));
			}
			
			
			
			if(File.separatorChar == '/')
			{
				location = strPath.substring(0, strPath.lastIndexOf('/') + 1);
			}
			else
			{
				location = strPath.substring(1, strPath.lastIndexOf('/') + 1);
			}
			

		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
			try 
			{
				System.out.println("[OFConfigurationLocator] getClassLocation()... Exception in getting location  ->"+ exp);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return location;
	}
	
	
}
