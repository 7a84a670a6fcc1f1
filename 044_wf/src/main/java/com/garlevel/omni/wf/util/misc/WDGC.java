/*
 * Fills placeholders written as &<name>& in a word-processing document through a UNO connection to
 * an office process that listens on a local socket, then saves the document in place, as a .doc
 * copy or as a PDF. read takes its values from one input string made of "&<tag>&value@type"
 * entries, replaces matching placeholders, marks the rest as unknown and fills named tables from a
 * workitem's complex attributes; replaceValues takes ready-made tag/value/type triples and only
 * replaces. Both build a config file path, read the socket port through getListenerPort and pass
 * date-typed values through dateFormat, which reads the same properties file. The shared maincode
 * field carries the result: 0 on success, 2 when the main flow throws, 3 after a date-format error
 * and 4 after a port-reading error. adaptURL is a separate helper that rewrites a path or URL into
 * a form with an explicit host part.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.workitem.WFAttribute;
import com.garlevel.omni.wf.util.workitem.WFWorkitem;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XReplaceDescriptor;
import com.sun.star.util.XReplaceable;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class WDGC {

    /**
     * Building blocks used only by adaptURL to take a URL apart and put it back together; the
     * protocol and port dividers are the same colon.
     */
    private final String DEFAULT_PROTOCOL = "file";
    private final String LOCALHOST = "localhost";
    private final String LOCALIP = "127.0.0.1";
    private final String PROTOCOL_DEVIDER = ":";
    private final String PORT_DEVIDER = ":";
    private final String EMPTY_STRING = "";
    private final String BLANK_STRING = " ";
    private final String BLANK_ENCODED = "%20";
    private final char PATH_DEVIDER_CHAR = '/';
    /**
     * This is an instance field. read and replaceValues clear it at their start, so they return
     * only a code set by that call.
     */
    private int maincode;
    /**
     * Supplies the config folder names, the timer-service flag and the logger; read,
     * replaceValues, dateFormat and getListenerPort all dereference it, so it must not be null
     * when they are called.
     */
    private RegistrationInfo regInfo = null;

    public WDGC(RegistrationInfo regInfo) {
        this.regInfo = regInfo;
    }

    public String adaptURL(String url) throws java.net.MalformedURLException, UnknownHostException {
        if (url == null) {
            return null;
        }
        String localhostAddress = null;
        java.net.URL urlObj = null;
        int port = -1;
        String path, host, protocol;
        //Workaround to get the localhosts resolvable IP Address
        try {
            // A failed lookup leaves localhostAddress null; the localhost branch then sets host to
            // null, and the rebuild treats that like an empty host.
            localhostAddress = java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException unknownHostException) {
        }

        //replace win path devider with unix
        url = url.replace('\\', '/');

        //try to get the protocol, perhaps used on an other machine
        // if so, we can take it as is; or file as a default
        protocol = DEFAULT_PROTOCOL;
        try {
            urlObj = new URL(url);
            String tmpProtocol = urlObj.getProtocol();
            port = urlObj.getPort();
            if (port < 0) {
                port = urlObj.getDefaultPort();
            }
            if (tmpProtocol != null && tmpProtocol.length() > 0) {
                protocol = tmpProtocol;
            }
        } catch (java.net.MalformedURLException mue) {
            //do nothing
        }

        // When the first parse failed, "file:" is prefixed unless it is already there, and the
        // string is parsed again; a failure this time is thrown to the caller.
        if (urlObj == null) {
            if (!url.startsWith(protocol + PROTOCOL_DEVIDER)) {
                url = protocol + PROTOCOL_DEVIDER + url;
            }
            urlObj = new URL(url);
        }

        path = urlObj.getPath();
        host = urlObj.getHost();

        // A host of zero or one character is treated as no host, so the result takes the form
        // without a host.
        if (host.equals(EMPTY_STRING) || host.length() <= 1) {
            //Empty
            host = EMPTY_STRING;
        } else if (host.equals(LOCALHOST) && path.indexOf(":") >= 0) {
            // A localhost URL whose path holds a colon, as a drive letter does, loses its host so
            // that it is rebuilt as a local path.
            host = EMPTY_STRING;
        } else if (host.equals(LOCALHOST) && path.indexOf(":") < 0) {
            //localhost -> local IP
            if (LOCALIP.equals(localhostAddress)) {
                throw new java.net.MalformedURLException("localhost " + LOCALIP +
                        " not allowed - leave host empty");
            }
            // Plain localhost without a colon in the path is replaced by the address found above.
            host = localhostAddress;
        } else if (!host.equals(LOCALHOST) && path.indexOf(":") >= 0) {
            //remote host -> its IP address
            host = java.net.InetAddress.getByName(host).getHostAddress();
        }

        //rebuilding of URL
        String portString = EMPTY_STRING;
        // The port is only written when positive, and only in the form with a host; the branches
        // without a host drop it.
        if (port > 0) {
            portString = PORT_DEVIDER + String.valueOf(port);
        }
        if (host == null || host.equals(EMPTY_STRING)) {
            if (path.startsWith(String.valueOf(PATH_DEVIDER_CHAR))) {
                //begins with '/', so only two slashes
                url = protocol + PROTOCOL_DEVIDER + String.valueOf(PATH_DEVIDER_CHAR) +
                        String.valueOf(PATH_DEVIDER_CHAR) + path;
            } else {
                //Path does not start with slash, e.g. C:/programs
                //protocol ":///" path
                url = protocol + PROTOCOL_DEVIDER + String.valueOf(PATH_DEVIDER_CHAR) +
                        String.valueOf(PATH_DEVIDER_CHAR) +
                        String.valueOf(PATH_DEVIDER_CHAR) + path;
            }
        } else {
            //host exists
            //protocol "://" host portString path
            url = protocol + PROTOCOL_DEVIDER + String.valueOf(PATH_DEVIDER_CHAR) +
                    String.valueOf(PATH_DEVIDER_CHAR) + host + portString + path;
        }
        // The blank is used as a regex here, which matches one literal space; no other characters
        // are encoded.
        url = url.replaceAll(BLANK_STRING, BLANK_ENCODED);

        return url;
    }

    /**
     * Runs the full fill without PDF export or workitem; any entry of type "11" then fails inside
     * its table step, is logged and skipped while the other steps go on.
     */
    public int read(String url, String input) {
        return read(url, input, false, null);
    }

    /**
     * Connects to the office process, loads url hidden, replaces placeholders with values parsed
     * from input, turns any leftovers into "**Not known**", fills type-"11" tables from wfItem,
     * saves, and closes. The file extension of url and pdfFlag choose how it is saved. Returns
     * maincode as left by this call and the helpers it runs.
     */
    public int read(String url, String input, boolean pdfFlag, WFWorkitem wfItem) {
        maincode = 0;

        XComponentContext xContext = null;
        XComponentLoader xComponentLoader = null;
        PropertyValue propertyValue[] = null;
        XMultiComponentFactory xRemoteServiceManager = null;
        XComponent xComp = null;
        XTextDocument xTextDocument = null;
        XStorable xStorable = null;
        XReplaceDescriptor xReplaceDescr = null;
        XSearchDescriptor xSearchDescr = null;
        XReplaceable xReplaceable = null;
        XSearchable xSearchable = null;
        XCloseable xCloseable = null;
        XText xText = null;
        long nResult = 0;
        String REGEX = null;
        String docText = null;
        ArrayList docTags = new ArrayList();
        ArrayList tagValues = new ArrayList();
        ArrayList tags = new ArrayList();
        ArrayList tagTypes = new ArrayList();
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int docTagCount = 0;
        int tagCount = 0;
        int tagTypeCount = 0;
        String str = null;
        String entryPart = null;
        PropertyValue storeProps[] = null;
        String fileName = null;

        try {

            // The local bootstrap context is only used to create the URL resolver; the remote
            // context replaces it further down.
            xContext = Bootstrap.createInitialComponentContext(null);

            String configfile = "config.ini";
            WFConfigLocator wfConfigLocator = new WFConfigLocator(regInfo);
            // The same path is handed to getListenerPort and to every dateFormat call, so port and
            // date pattern come from one file.
            configfile = wfConfigLocator.getPath("Omniflow_Config_Location") + regInfo.WFSConfigFolder + File.separatorChar + regInfo.PFEUtilityFolder + File.separatorChar + configfile;
            // to get the listener port defined in the config file.
            int lstnPort = getListenerPort(configfile);
            regInfo.getServiceLogger().printOut("Listener Port from config.ini::"+lstnPort);
            regInfo.getServiceLogger().printOut("pdfFlag:::" + pdfFlag);
            // The port is 2001 when the config file is missing or its listenerport value cannot be
            // parsed.
            String DefCon = "uno:socket,host=localhost,port=" + lstnPort + ";urp;StarOffice.ServiceManager";

            xRemoteServiceManager = xContext.getServiceManager();
            Object obj = xRemoteServiceManager.createInstanceWithContext(
                    "com.sun.star.bridge.UnoUrlResolver", xContext);
            XUnoUrlResolver xUnoUrlResolver = UnoRuntime.queryInterface(
                    XUnoUrlResolver.class, obj);
            // Opens the socket connection; if nothing listens on that port this throws and the
            // outer catch sets maincode to 2.
            obj = xUnoUrlResolver.resolve(DefCon);
            xRemoteServiceManager = UnoRuntime.queryInterface(
                    XMultiComponentFactory.class, obj);
            XPropertySet xPropertySet = UnoRuntime.queryInterface(
                    XPropertySet.class, xRemoteServiceManager);
            // Switching to the remote DefaultContext makes the Desktop below be created inside the
            // office process rather than locally.
            obj = xPropertySet.getPropertyValue("DefaultContext");
            xContext = UnoRuntime.queryInterface(
                    XComponentContext.class, obj);




            Object desktop = xRemoteServiceManager.createInstanceWithContext(
                    "com.sun.star.frame.Desktop",
                    xContext);
            xComponentLoader = UnoRuntime.queryInterface(
                    XComponentLoader.class, desktop);

            // Hidden=true loads the document without showing a window.
            propertyValue = new PropertyValue[1];
            propertyValue[0] = new PropertyValue();
            propertyValue[0].Name = "Hidden";
            propertyValue[0].Value = new Boolean(true);

            // The url must be one the office loader accepts; its extension is what later picks
            // between storing in place and writing a .doc copy.
            xComp = xComponentLoader.loadComponentFromURL(
                    url, "_blank", 0, propertyValue);

            xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComp);

            xText = xTextDocument.getText();
            docText = xText.getString();

            xReplaceable = UnoRuntime.queryInterface(XReplaceable.class, xTextDocument);
            xReplaceDescr = xReplaceable.createReplaceDescriptor();

            xSearchable = UnoRuntime.queryInterface(XSearchable.class, xTextDocument);
            xSearchDescr = xSearchable.createSearchDescriptor();

            // The lookbehind and lookahead keep only the name between "&<" and ">&", and the lazy
            // group stops at the first ">&", so "&<A>& x &<B>&" yields "A" and "B". A name that
            // occurs twice is collected twice.
            REGEX = "(?<=&<)(.*?)(?=>&)";
            Pattern p1 = Pattern.compile(REGEX);
            Matcher m1 = p1.matcher(docText);


            while (m1.find()) {
                docTags.add(m1.group());
            }

            //For Complex Data Handling
            REGEX = "&<.*?>&.*?@[\\d]+";
            Pattern p = Pattern.compile(REGEX, Pattern.DOTALL);

            Matcher m = p.matcher(input);


            String strTmp = "";
            while (m.find()) {
                strTmp = m.group();

                // The three lists grow in step, so index j refers to the same entry in tags,
                // tagValues and tagTypes.
                int iBegIndex = strTmp.indexOf("&<");

                entryPart = strTmp.substring(iBegIndex + 2, strTmp.indexOf(">&"));

                tags.add(entryPart);

                strTmp = strTmp.substring(strTmp.indexOf(">&") + 2, strTmp.length());

                // lastIndexOf is used because the match ends with the type's '@'; a value such as
                // "a@b" (no digit after its '@') stays whole, e.g. "&<X>&a@b@5" gives value "a@b"
                // and type "5".
                entryPart = strTmp.substring(0, strTmp.lastIndexOf("@"));

                tagValues.add(entryPart);

                strTmp = strTmp.substring(strTmp.lastIndexOf("@") + 1, strTmp.length());

                tagTypes.add(strTmp);
            }
            docTagCount = docTags.size();
            tagCount = tags.size();
            tagTypeCount = tagTypes.size();
            String strDateFormat = "";
            String timeFlag = "false";

            // Each placeholder found in the document is compared, case-sensitively, with each
            // input tag. replaceAll changes every occurrence at once, so later matches of the same
            // name find nothing left to replace.
            for (k = 0; k < docTagCount; k++) {
                for (j = 0; j < tagCount; j++) {
                    // The per-pair try means one failing tag is logged and skipped without
                    // stopping the others or changing maincode.
                    try {
                        i = docTags.get(k).toString().compareTo(tags.get(j).toString());

                        if (i == 0) {

                            xReplaceDescr.setSearchString("&<" + docTags.get(k).toString() + ">&");

                            //changing date format
                            boolean flag = (tagTypes.get(j).toString().endsWith("8") && !(tagTypes.get(j).toString().endsWith("18"))) ? true : false;

                            if (flag) {
                                String newDate = dateFormat(tagValues.get(j).toString(), configfile);
                                // tagValues is overwritten in place, so the formatted value is what
                                // gets inserted.
                                tagValues.set(j, newDate);
                            }


                            xReplaceDescr.setReplaceString(tagValues.get(j).toString());


                            nResult = xReplaceable.replaceAll(xReplaceDescr);
                        }
                    } catch (Exception ex) {
                        WFSUtil.printErr("", "Error in WDGC while generate document ", ex);
                    }
                }
            }



            // reset rescans the original docText, so every placeholder name is searched again;
            // those already replaced are gone from the document, so only names with no matching
            // input become "**Not known**".
            m1.reset();
            while (m1.find()) {
                xReplaceDescr.setSearchString("&<" + m1.group() + ">&");
                xReplaceDescr.setReplaceString("**Not known**");
                nResult = xReplaceable.replaceAll(xReplaceDescr);
            }
            //for Complex data handling, if the type is 11, the values are filled into the table.
            XTextTablesSupplier xTablesSupplier =
                    UnoRuntime.queryInterface(
                    XTextTablesSupplier.class, xTextDocument);

            XNameAccess xNamedTables = xTablesSupplier.getTextTables();

            String tableName;

            // For every input entry of type "11", its tag serves both as the table's name in the
            // document and, upper-cased, as the key into the workitem's attribute map.
            for (int t = 0; t < tagTypes.size(); t++) {
                tableName = "";

                try {
                    if (tagTypes.get(t).toString().equals("11")) {
                        tableName = tags.get(t).toString();
                        // Needs a non-null wfItem; without one this throws and the entry is logged
                        // and skipped.
                        LinkedHashMap<String, WFAttribute> attributeMap = (LinkedHashMap) wfItem.getAttributeMap();
                        WFAttribute compWdeskAttrib = attributeMap.get(tableName.toUpperCase());
                        // getByName throws when the document has no table of that name, which is
                        // caught below so the other entries still run.
                        Object table = xNamedTables.getByName(tableName);
                        XTextTable xTable = UnoRuntime.queryInterface(XTextTable.class, table);
                        XTableRows xRows = xTable.getRows();
                        XTableColumns xColumns = xTable.getColumns();


                        if (compWdeskAttrib != null) {
                            List complexList = new ArrayList();

                            if (compWdeskAttrib.getSiblings() != null) {
                                complexList = compWdeskAttrib.getSiblings();
                            }
                            // The main attribute goes first, followed by its siblings, so record n
                            // sits at index n.
                            complexList.add(0, compWdeskAttrib);

                            // The table is taken to have a header in row 0 and a row 1 of
                            // "table.FIELD" cells. New rows are added from index 2, one per
                            // record. Example: two records and columns "EMP.NAME", "EMP.AGE" give
                            // keys NAME and AGE, with rows 2 and 3 filled from records 0 and 1.
                            xRows.insertByIndex(2, complexList.size());
                            String key;
                            List<String> keyList = new ArrayList<String>();
                            String Column = "";
                            XCellRange xCellRange = UnoRuntime.queryInterface(XCellRange.class, table);
                            for (int z = 1; z < xRows.getCount(); ++z) {
                                if (z == 1) {
                                    for (int x = 0; x < xColumns.getCount(); ++x) {
                                        XCell xCell = xCellRange.getCellByPosition(x, z);
                                        XText xCellText =
                                                UnoRuntime.queryInterface(XText.class, xCell);
                                        Column = xCellText.getString();
                                        if (Column.indexOf(".") > -1) {
                                            // Only the text after the first '.' is kept,
                                            // upper-cased; keys line up with columns only when
                                            // every cell in this row holds a '.'.
                                            keyList.add(Column.substring(Column.indexOf(".") + 1).toUpperCase());
                                        }
                                    }
                                } else {
                                    // Row z holds record z-2, since row 0 is the header and row 1
                                    // is the key row.
                                    LinkedHashMap<String, WFAttribute> complexMap = ((WFAttribute) complexList.get(z - 2)).getChildMap();
                                    for (int y = 0; y < xColumns.getCount(); ++y) {
                                        key = keyList.get(y);
                                        WFAttribute wdeskAttrib = complexMap.get(key);
                                        XCell xCell = xCellRange.getCellByPosition(y, z);
                                        XText xCellText = UnoRuntime.queryInterface(XText.class, xCell);
                                        if (wdeskAttrib != null) {
                                            xCellText.setString(wdeskAttrib.getValue());
                                        } else {
                                            // A field the record lacks is written as "table.KEY",
                                            // e.g. "EMP.AGE", so gaps stay visible in the output.
                                            xCellText.setString(tableName + "." + keyList.get(y));
                                        }
                                    }
                                }
                            }
                        }
                        // Removes the key row so that the records sit right under the header; this
                        // also runs when no matching attribute was found, leaving the header
                        // alone.
                        xRows.removeByIndex(1, 1);
                    }
                } catch (Exception Ex) {
                    WFSUtil.printErr("", "Error in WDGC while generate document with Array of complex data ", Ex);
                }
            }

            //end of complex data handling
            xStorable = UnoRuntime.queryInterface(XStorable.class, xTextDocument);

            // Without PDF, a ".doc" file (any case) is stored in place and any other extension is
            // written next to it as a .doc copy, e.g. "letter.odt" gives "letter.doc". With PDF,
            // the same base name is used with ".pdf". The base name is cut at the last '.' of the
            // whole url.
            if (!pdfFlag) {
                if (url.substring(url.lastIndexOf('.') + 1).equalsIgnoreCase("doc")) {
                    xStorable.store();
                } else {
                    fileName = url.substring(0, url.lastIndexOf('.'));
                    storeProps = new PropertyValue[1];
                    storeProps[0] = new PropertyValue();
                    storeProps[0].Name = "FilterName";
                    storeProps[0].Value = "MS Word 97";
                    xStorable.storeToURL(fileName + ".doc", storeProps);
                }
            } else {
                fileName = url.substring(0, url.lastIndexOf('.'));
                storeProps = new PropertyValue[1];
                storeProps[0] = new PropertyValue();
                storeProps[0].Name = "FilterName";
                storeProps[0].Value = "writer_pdf_Export";
                xStorable.storeToURL(fileName + ".pdf", storeProps);
            }
            xCloseable = UnoRuntime.queryInterface(XCloseable.class, xTextDocument);
            xCloseable.close(false);

        } catch (Exception e) {
            maincode = 2;
            WFSUtil.printErr("", "Error in WDGC while generate document 2 ", e);
        } finally {
            // Closes the document even when an earlier step threw; errors here are only logged and
            // do not change maincode.
            try {
                xCloseable = UnoRuntime.queryInterface(XCloseable.class, xTextDocument);
                xCloseable.close(false);
            } catch (Exception ex) {
                WFSUtil.printErr("", "Error in WDGC while generate document 3 ", ex);
            }
        }
        return maincode;
    }

    /**
     * Fills the document at url from triples in arrayVal, each array holding tag, value and type
     * at indexes 0 to 2. Unlike read, it does no placeholder scan, no "**Not known**" marking and
     * no table filling. Returns 0, or 2, 3 or 4 as described for maincode.
     */
    public int replaceValues(String url, ArrayList<String[]> arrayVal, boolean pdfFlag) {
        maincode = 0;

        XComponentContext xContext = null;
        XComponentLoader xComponentLoader = null;
        PropertyValue propertyValue[] = null;
        XMultiComponentFactory xRemoteServiceManager = null;
        XComponent xComp = null;
        XTextDocument xTextDocument = null;
        XStorable xStorable = null;
        XReplaceDescriptor xReplaceDescr = null;
        XSearchDescriptor xSearchDescr = null;
        XReplaceable xReplaceable = null;
        XSearchable xSearchable = null;
        XCloseable xCloseable = null;
        XText xText = null;
        PropertyValue storeProps[] = null;
        String fileName = null;
        long nResult = 0;
        String REGEX = null;
        String docText = null;
        ArrayList docTags = new ArrayList();
        ArrayList tagValues = new ArrayList();
        ArrayList tags = new ArrayList();
        ArrayList tagTypes = new ArrayList();
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int docTagCount = 0;
        int tagCount = 0;
        int tagTypeCount = 0;
        String str = null;
        String entryPart = null;


        try {
           
            String configfile = "config.ini";
            WFConfigLocator wfConfigLocator = new WFConfigLocator(regInfo);
            // As a timer service the config file is taken from the configured folders; otherwise
            // it is config.ini in the working directory.
            if (regInfo.isRunAsTimerService()) {
                configfile = wfConfigLocator.getPath("Omniflow_Config_Location") + regInfo.WFSConfigFolder + File.separatorChar + regInfo.PFEUtilityFolder + File.separatorChar + configfile;
            } else {
                configfile = System.getProperty("user.dir") + System.getProperty("file.separator") + configfile;
            }
            // normalize resolves "." and ".." segments and doubled separators before the path is
            // used to read the port and the date pattern.
            configfile = FilenameUtils.normalize(configfile);
 // to get the listener port defined in the config file.
            int lstnPort = getListenerPort(configfile);
            regInfo.getServiceLogger().printOut("Listener Port from config.ini::" + lstnPort);
            regInfo.getServiceLogger().printOut("pdfFlag:::" + pdfFlag);
            String DefCon = "uno:socket,host=localhost,port=" + lstnPort + ";urp;StarOffice.ServiceManager";
            regInfo.getServiceLogger().printOut("Connecting with openoffice listener");
            xContext = Bootstrap.createInitialComponentContext(null);

            xRemoteServiceManager = xContext.getServiceManager();
            Object obj = xRemoteServiceManager.createInstanceWithContext(
                    "com.sun.star.bridge.UnoUrlResolver", xContext);
            XUnoUrlResolver xUnoUrlResolver = UnoRuntime.queryInterface(
                    XUnoUrlResolver.class, obj);
            obj = xUnoUrlResolver.resolve(DefCon);
            xRemoteServiceManager = UnoRuntime.queryInterface(
                    XMultiComponentFactory.class, obj);
            XPropertySet xPropertySet = UnoRuntime.queryInterface(
                    XPropertySet.class, xRemoteServiceManager);
            obj = xPropertySet.getPropertyValue("DefaultContext");
            xContext = UnoRuntime.queryInterface(
                    XComponentContext.class, obj);
            regInfo.getServiceLogger().printOut("Connection established with openoffice listener");
            Object desktop = xRemoteServiceManager.createInstanceWithContext(
                    "com.sun.star.frame.Desktop",
                    xContext);
            xComponentLoader = UnoRuntime.queryInterface(
                    XComponentLoader.class, desktop);

            propertyValue = new PropertyValue[1];
            propertyValue[0] = new PropertyValue();
            propertyValue[0].Name = "Hidden";
            propertyValue[0].Value = new Boolean(true);

            xComp = xComponentLoader.loadComponentFromURL(
                    url, "_blank", 0, propertyValue);

            xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComp);

            xText = xTextDocument.getText();
            docText = xText.getString();

            xReplaceable = UnoRuntime.queryInterface(XReplaceable.class, xTextDocument);
            xReplaceDescr = xReplaceable.createReplaceDescriptor();

            xSearchable = UnoRuntime.queryInterface(XSearchable.class, xTextDocument);
            xSearchDescr = xSearchable.createSearchDescriptor();

            // Each array needs at least three elements; a shorter one throws here and the whole
            // call returns 2.
            for (int ctr = 0; ctr < arrayVal.size(); ctr++) {
                tags.add(arrayVal.get(ctr)[0]);
                tagValues.add(arrayVal.get(ctr)[1]);
                tagTypes.add(arrayVal.get(ctr)[2]);
            }
            docTagCount = docTags.size();
            tagCount = tags.size();
            tagTypeCount = tagTypes.size();

            // Every given tag is searched for whether or not the document contains it; replaceAll
            // just finds nothing when it is absent, and a repeated tag finds nothing after its
            // first replacement.
            for (j = 0; j < tagCount; j++) {
                xReplaceDescr.setSearchString("&<" + tags.get(j).toString() + ">&");

                // Unlike read, any type ending in "8" is formatted here, "18" included.
                boolean flag = (tagTypes.get(j).toString().endsWith("8")) ? true : false;

                regInfo.getServiceLogger().printOut("checking the flag in dateformat method"+ flag);
                if (flag) {
                    String newDate = dateFormat(tagValues.get(j).toString(), configfile);
                    tagValues.set(j, newDate);

                }

                xReplaceDescr.setReplaceString(tagValues.get(j).toString());

                nResult = xReplaceable.replaceAll(xReplaceDescr);
            }

            xStorable = UnoRuntime.queryInterface(XStorable.class, xTextDocument);


            // Without PDF the document is always stored in place, whatever its extension.
            if (!pdfFlag) {
                xStorable.store();
            } else {
                regInfo.getServiceLogger().printOut("Exporting document into PDF");
                fileName = url.substring(0, url.lastIndexOf('.'));
                storeProps = new PropertyValue[1];
                storeProps[0] = new PropertyValue();
                storeProps[0].Name = "FilterName";
                storeProps[0].Value = "writer_pdf_Export";
                xStorable.storeToURL(fileName + ".pdf", storeProps);
                regInfo.getServiceLogger().printOut("PDF Exported successfully");

            }
            xCloseable = UnoRuntime.queryInterface(XCloseable.class, xTextDocument);
            xCloseable.close(false);

        } catch (Exception e) {
            maincode = 2;
            regInfo.getServiceLogger().printErr(e);

        } finally {
            try {
                xCloseable = UnoRuntime.queryInterface(XCloseable.class, xTextDocument);
                xCloseable.close(false);
            } catch (Exception ex) {
                regInfo.getServiceLogger().printOut("unable to close document");
            }
        }
        return maincode;
    }

    /**
     * Converts a value written as "yyyy-MM-dd HH:mm:ss" into the pattern given by the "dateformat"
     * key in the config file. If the file is missing, the input is returned unchanged. Empty input
     * gives an empty string.
     */
    public String dateFormat(String inputdate, String configfilename) {
        // Beyond the cases above, a missing "dateformat" key or input that does not parse ends in
        // the catch, which returns null and sets maincode to 3.
        regInfo.getServiceLogger().printOut("InputDateFormat:::" + inputdate + " , configfilename:::" + configfilename);
        String datePattern = null;
        String dateString = null;
        try {
            File configfile = new File(configfilename);
            if (!configfile.exists()) {
               return inputdate;
            }
            FileInputStream fstream = new FileInputStream(configfile);

            Properties prop = new Properties();
            try { prop.load(fstream); } finally { fstream.close(); }


            datePattern = prop.getProperty("dateformat");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Parsing with a position reads only as far as the pattern needs, so extra text after
            // the seconds field is ignored rather than causing a failure.
            ParsePosition pos = new ParsePosition(0);

            if (inputdate.equals("")) {
                dateString = "";
            } else {
                // This parse returns null rather than throwing on bad input; formatting that null
                // then throws into the catch.
                Date parsedDate = formatter.parse(inputdate, pos);
                SimpleDateFormat fr = new SimpleDateFormat(datePattern);
                dateString = fr.format(parsedDate);
            }
        } catch (Exception ex) {
            regInfo.getServiceLogger().printErr("some exception occur during changing the date format");
            // Setting the shared field lets read or replaceValues return 3, unless a later failure
            // there overwrites it with 2.
            maincode = 3;
            regInfo.getServiceLogger().printErr(ex);
        }
        return dateString;
    }

    /**
     * Reads "listenerport" from the properties file at configfilename, e.g. "listenerport=8100"
     * gives 8100. A missing file returns 2001 without touching maincode; a missing or non-numeric
     * value throws in parseInt, sets maincode to 4 and still returns 2001, since listenerPort only
     * changes after a successful parse.
     */
    private int getListenerPort(String configfilename) {
        int listenerPort = 2001;
        String strPort = null;
        try {
            File configfile = new File(configfilename);
            if (!configfile.exists()) {
               return listenerPort;
            }
            FileInputStream fstream = new FileInputStream(configfile);

            Properties prop = new Properties();
            try { prop.load(fstream); } finally { fstream.close(); }

            strPort = prop.getProperty("listenerport");
            listenerPort =  Integer.parseInt(strPort);

        } catch (Exception ex) {
            regInfo.getServiceLogger().printErr("some exception occur during getting listener port");
            maincode = 4;
            regInfo.getServiceLogger().printErr(ex);
        }
        return listenerPort;
    }
}
