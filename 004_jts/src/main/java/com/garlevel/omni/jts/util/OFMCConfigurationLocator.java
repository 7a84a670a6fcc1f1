/*
 * Loads a table of named filesystem locations once, during class initialization, from
 * OFMC_Configurations.xml in the directory that holds this class's jar or class folder. Each
 * Location element supplies a Name and a Path. Names are stored trimmed and upper-cased, and paths
 * get a trailing separator and the platform's separator character. getPath then looks names up
 * without regard to case through the singleton from getSharedInstance. If the file is missing or
 * fails to parse, the table stays empty or partly filled and lookups return "".
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.CodeSource;
import java.util.Hashtable;

public final class OFMCConfigurationLocator {
    /**
     * The instance is built during static initialization, and its constructor fills hTable and
     * filePath. Those two fields must keep having no initializer: static initializers run in
     * textual order, so an initializer on them would run after the constructor and wipe what it
     * loaded.
     */
    private static OFMCConfigurationLocator configInstance = new OFMCConfigurationLocator();
    private static final String configFileName = "OFMC_Configurations.xml";
    private static Hashtable hTable;
    private static String filePath;

    private OFMCConfigurationLocator() {
        // An exception from loading is printed rather than thrown, so class initialization goes on
        // and lookups simply find nothing.
        try {
            loadProperty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method returns singleton OFMCConfigurationLocator class instance
     * 
     * @return OFMCConfigurationLocator
     */
    public static OFMCConfigurationLocator getSharedInstance() {
        return configInstance;
    }

    private void loadProperty() {
        File file = null;
        String propertiesText = null;

        CodeSource codeSource = OFMCConfigurationLocator.class.getProtectionDomain().getCodeSource();
        // filePath ends with '/', so the file name is appended directly; a class in
        // /opt/app/lib/jts.jar looks for /opt/app/lib/OFMC_Configurations.xml.
        filePath = OFMCConfigurationLocator.getClassLocation(codeSource.getLocation());

        file = new File(filePath + configFileName);

        if (file.exists()) {
            try {
                propertiesText = OFMCConfigurationLocator.readFile(file);

                hTable = new Hashtable();

                XMLParser xmlParser = new XMLParser(propertiesText.toString());
                int noOfLocation = xmlParser.getNoOfFields("Location");

                // The first Location is read with getFirstValueOf and the remaining count minus
                // one with getNextValueOf. Entries therefore load in document order, and a later
                // duplicate Name replaces an earlier one.
                populateHTable(xmlParser.getFirstValueOf("Location"));

                for (int i = 1; i < noOfLocation; i++) {
                    populateHTable(xmlParser.getNextValueOf("Location"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("OFMC_Configurations.xml does not exist at " + filePath);
        }
    }

    /**
     * This method will return the configured path for the passed location name,
     * or an empty string if none is configured
     * 
     * @param locationValue
     */
    public String getPath(String locationValue) {
        String path = "";

        if (locationValue != null) {
            // Keys are stored trimmed and upper-cased, so " data " and "DATA" find the same entry.
            // A null name or an unloaded table gives "" rather than null.
            String key = locationValue.trim().toUpperCase();

            if (hTable != null && hTable.containsKey(key)) {
                path = (String) hTable.get(key);
            }
        }

        return path;
    }

    /**
     * this method will add resource with path value
     * 
     * @param locationElement
     */
    private void populateHTable(String locationElement) {
        XMLParser xmlParser = new XMLParser(locationElement);
        String name = xmlParser.getValueOf("Name");
        String path = xmlParser.getValueOf("Path");

        // Locations with an empty Name are skipped. An empty Path is stored as "" with no
        // separator added, so getPath cannot tell it apart from an unknown name.
        if (!name.equals("")) {
            if ((!path.equals("")) && (!path.endsWith("" + File.separatorChar))) {
                path = path + File.separatorChar;
            }

            path = setFileSeprator(path);

            hTable.put(new String(name.trim().toUpperCase()), new String(path.trim()));
        }
    }

    /**
     * this method set file seperator to passed string
     * 
     * @param sourceValue
     */
    private String setFileSeprator(String sourceValue) {
        String replaceString = "";

        // In a replaceAll replacement string a backslash is an escape character, so on Windows it
        // is doubled to insert one literal backslash.
        if (File.separatorChar == '/') {
            replaceString = "" + File.separatorChar;
        } else {
            replaceString = "\\" + File.separatorChar;
        }

        // On '/' systems, "/opt//in" with its added trailing "/" collapses to "/opt/in/", and any
        // backslash becomes '/'. On Windows, "C:/data/in\" becomes "C:\data\in\", and the last
        // replacement turns each backslash into itself.
        sourceValue = sourceValue.replaceAll("//", replaceString);
        sourceValue = sourceValue.replaceAll("/", replaceString);
        sourceValue = sourceValue.replaceAll("\\\\", replaceString);

        return sourceValue;
    }

    /**
     * This method read file and return data into string
     * 
     * @param file
     */
    private static String readFile(File file) {
        // Reads the whole file in 1024-byte chunks and decodes it with the platform default
        // charset. A read error is logged to standard error, and whatever was read before it is
        // returned, possibly "".
        StringBuffer returnString = new StringBuffer(1024);
        FileInputStream inputStream = null;
        byte[] buffer = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bytesRead = 0;
        try {
            inputStream = new FileInputStream(file);
            buffer = new byte[1024];
            bytesRead = inputStream.read(buffer);
            while (bytesRead > 0) {
                bytes.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
        } catch (Exception ex) {
            System.err.println("\n\nreadFile() Exception while reading file " + ex.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        returnString.append(bytes.toString());
        return returnString.toString();
    } // end readFile()

    /**
     * this method returns the class location of passed URL
     * 
     * @param codeSourceLocationURL
     */
    public static String getClassLocation(URL codeSourceLocationURL) {
        String classPath = "";

        try {
            // For a "jar:" URL the jar file's own URL takes its place, so the result is the jar's
            // directory, not a path inside the jar.
            classPath = codeSourceLocationURL.toString();
            if (classPath.startsWith("jar")) {
                JarURLConnection connection = (JarURLConnection) codeSourceLocationURL
                        .openConnection();
                codeSourceLocationURL = connection.getJarFileURL();
            }
            // The result runs up to and including the last '/'. On Windows the leading '/' before
            // the drive letter is dropped, so "/C:/app/lib/jts.jar" gives "C:/app/lib/"; elsewhere
            // a folder such as "/opt/app/classes/" is returned whole. After an exception the URL's
            // toString form is returned.
            if (File.separatorChar == '/') {
                classPath = codeSourceLocationURL.toURI().getPath().substring(0,
                        codeSourceLocationURL.toURI().getPath().lastIndexOf('/') + 1);
            } else {
                classPath = codeSourceLocationURL.toURI().getPath().substring(1,
                        codeSourceLocationURL.toURI().getPath().lastIndexOf('/') + 1);
            }

        } catch (Exception e) {
            System.out
                    .println("[OFMCConfigurationLocator] getClassLocation()... Exception in getting location of url ->"
                            + codeSourceLocationURL);
            OFMCUtil.printErr("", e);
            e.printStackTrace();
        }

        return classPath;
    }

}
