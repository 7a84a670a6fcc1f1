/*
 * Finds the directory holding this class's code source, reads Omni_Configurations.xml from it, and
 * stores each Location's Name, trimmed and upper-cased, with its trimmed Path in a shared static
 * table. loadProperty must run before getLocation, because it creates that table and sets the
 * status flag. getInstance returns a lazily created singleton whose methods read this static
 * state. When a Location has an empty Path, setConfigPath rewrites the whole file through
 * setConfigXML, filling in the working directory. getLocation passes each stored path through
 * setFileSeprator to convert its separators.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;

    public final class OmniConfigLocator{

        static final String PROPS_PATH = "Omni_Configurations.xml";

        /**
         * Becomes true only after every Location has been stored without an exception, and nothing
         * here sets it back to false.
         */
        private static boolean status_OmniConfigLocator ;
        /**
         * Stays null until loadProperty finds the file, and getLocation reads from it.
         */
        private static Hashtable hproptable;

        /**
         * Holds the directory of the code source, always ending in '/'.
         */
        static String file_Path;
        static URL file_Url;
        /**
         * Holds the file's lines joined with no line breaks, and setConfigPath parses it again.
         */
        private static String config_Xml;


        /**
         * The JVM initializes this holder on the first getInstance call, so the instance is
         * created once and only when first needed.
         */
        private static class ConfigInstanceHolder {       
             private static final OmniConfigLocator CONFIG_INSTANCE = new OmniConfigLocator();
       }
        
        /**
         * Creating the instance leaves the shared status flag as loadProperty set it.
         */
        private OmniConfigLocator(){
        }

        /**
         * Caches the Class lookup so that later loadProperty calls skip classForName.
         */
        static Class omniConfigLocatorClass;

        public static OmniConfigLocator getInstance() {
        		return OmniConfigLocator.ConfigInstanceHolder.CONFIG_INSTANCE;
        }
        
        public static void loadProperty() {
        final Class type = ((omniConfigLocatorClass == null) ? (omniConfigLocatorClass = classForName("com.garlevel.omni.jts.srvr.OmniConfigLocator")) : omniConfigLocatorClass);
        final java.security.ProtectionDomain pd = type.getProtectionDomain();
        final java.security.CodeSource cs = pd.getCodeSource();
        // Gives the URL of the jar file or classes directory this class was loaded from.
        final URL path = cs.getLocation();
    
        try {
        	// Decodes escapes such as %20. For example, "/opt/app/lib/x.jar" becomes
        	// "/opt/app/lib/", and on Windows "/C:/app/lib/x.jar" drops its leading '/' to give
        	// "C:/app/lib/".
        	final String plainPath = URLDecoder.decode(path.getPath(), "UTF-8");
            if (File.separatorChar=='/') {
            	file_Path = plainPath.substring(0, plainPath.lastIndexOf('/') + 1);
            } else {
                file_Path = plainPath.substring(1, plainPath.lastIndexOf('/') + 1);
            }
        } catch (UnsupportedEncodingException n) {
            DatabaseTransactionServer.errorlog.debug("", n);
        }

        File file = null;
        StringBuffer sbXml = new StringBuffer();
        InputStream is = null;
        String fileLine = null;
        BufferedReader reader = null;

        try {
            file = new File(file_Path + PROPS_PATH);
            if (file.exists()) {
                file_Url = new URL("File:///" + file_Path + PROPS_PATH);
                final URLConnection urlConnection = file_Url.openConnection();
                urlConnection.setDoInput(true);
                is = urlConnection.getInputStream();
                final InputStreamReader isReader = new InputStreamReader(is, "UTF-8");
                reader = new BufferedReader(isReader);

                fileLine = null;
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                while ((fileLine = reader.readLine()) != null) {
                    sbXml.append(fileLine);
                }
                is.close();

                config_Xml = sbXml.toString();
                XMLParser parser = new XMLParser(config_Xml);
                hproptable = new Hashtable();
                int iFrequency = parser.getNoOfFields("Location");
                setConfigPath(parser.getFirstValueOf("Location"));
                // Starts at 1 because the first Location was already read with getFirstValueOf,
                // and each getNextValueOf call advances the parser's cursor.
                for (int i = 1; i < iFrequency; i++) {
                    setConfigPath(parser.getNextValueOf("Location"));
                }

                // Any exception above skips this step, and getStatus then stays false.
                status_OmniConfigLocator = true;

            }//if
            else {
                DatabaseTransactionServer.errorlog.debug(file_Path + PROPS_PATH + " does not exist");
            }
        } catch (IOException i) {
            DatabaseTransactionServer.errorlog.debug("", i);
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
        }
    }

    public String getLocation(final String locName) {
        // Applies the same key normalization as setConfigPath, so " temp " finds the key TEMP.
        final String strLoc = (String) hproptable.get(locName.trim().toUpperCase(Locale.ENGLISH));
        return setFileSeprator(strLoc);
    }

    /**
     * If Path is empty, the working directory is used, and the whole configuration file is
     * rewritten with every Location, each empty Path set to the working directory.
     */
    private static void setConfigPath(String xmlPathInfo) {
        String strName = null;
        String strPath = null;
        XMLParser objXmlPathInfo = new XMLParser(xmlPathInfo);
        strName = objXmlPathInfo.getValueOf("Name");
        strPath = objXmlPathInfo.getValueOf("Path");

        try {
            if (strPath.equals("")) {
                StringBuffer strXML = new StringBuffer();
                XMLGenerator objXMLGen = new XMLGenerator();
                strXML.append("<?xml version=\"1.0\"?>\n");
                strXML.append("<!-- ===================================================================== -->\n");
                strXML.append("<!--  OmniDocs Server Configuration                                        -->\n");
                strXML.append("<!-- ===================================================================== -->\n");
                strXML.append("<PathInfo>\n");
                XMLParser objAllInfo = new XMLParser(config_Xml);
                int iCount = objAllInfo.getNoOfFields("Location");
                for (int i = 0; i < iCount; i++) {
                    // Builds a fresh parser over the unchanged config_Xml, so this loop does not
                    // depend on loadProperty's parser cursor.
                    XMLParser objLoc = new XMLParser(i == 0 ? objAllInfo.getFirstValueOf("Location") : objAllInfo.getNextValueOf("Location"));
                    String strLocPath = objLoc.getValueOf("Path");
                    strXML.append("\t<Location>\n\t\t");
                    strXML.append(objXMLGen.writeValueOf("Name", objLoc.getValueOf("Name")));
                    strXML.append("\n\t\t");
                    // Replaces only empty paths with user.dir and writes non-empty paths back
                    // unchanged.
                    strXML.append(objXMLGen.writeValueOf("Path", strLocPath.equals("") ? System.getProperty("user.dir") : strLocPath));
                    strXML.append("\n\t</Location>\n");
                }
                strXML.append("</PathInfo>\n");

                // Runs once for each empty-Path Location. config_Xml is not updated, so every run
                // writes the same content.
                setConfigXML(strXML.toString());
                // Gives this Location's own table entry the working directory as well.
                strPath = System.getProperty("user.dir");

            }
        } catch (Exception ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
        }
        try {
            // A repeated Name replaces the earlier entry, because Hashtable.put overwrites the
            // value for an existing key.
            hproptable.put(strName.trim().toUpperCase(Locale.ENGLISH), strPath.trim());
        } catch (NoSuchElementException ne) {
            DatabaseTransactionServer.errorlog.debug("Location Name or Path not found");
            DatabaseTransactionServer.errorlog.debug("", ne);
        }
    }

    public boolean getStatus() {
        return status_OmniConfigLocator;
    }

    public String setFileSeprator(final String filePath) {
        String separator = null;
        if (File.separatorChar=='/') {
        	separator = "" + File.separatorChar;
        } else {
        	// replaceAll treats a backslash in the replacement as an escape, so this two-character
        	// string inserts a single backslash.
        	separator = "\\" + File.separatorChar;
        }
        // Collapses "//" first, then converts each '/'; the regex "\\\\" matches one backslash. On
        // Windows "C:/a//b" becomes "C:\a\b", and on Unix "a\b" becomes "a/b".
        return filePath.replaceAll("//", separator).replaceAll("/", separator).replaceAll("\\\\", separator);
    }

    /**
     * Synchronized on the class, so two rewrites of the file never overlap.
     */
    public static synchronized void setConfigXML(final String xmlContent) throws IOException, FileNotFoundException {
        StringBuffer strXML = new StringBuffer(xmlContent);
        // Creates the file in file_Path, or truncates it if it exists, and then writes the content
        // as UTF-8 bytes.
        FileOutputStream fos = new FileOutputStream(file_Path + PROPS_PATH);
        fos.write(xmlContent.getBytes("UTF-8"));
        fos.flush();
        fos.close();
        fos = null;
    }


    /**
     * Loads the class with specified name.
     * @param className name of the class to be loaded.
     * @return the corresponding Class for the <i>className</i>
     * raises java.lang.NoClassDefFoundError if the class is not found.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException n) {
            // Turns the checked exception into an Error, so callers need no try block.
            throw new NoClassDefFoundError(n.getMessage());
        }
    }
    }
