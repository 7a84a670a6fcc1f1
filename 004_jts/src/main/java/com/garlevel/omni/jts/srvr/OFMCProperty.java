/*
 * Loads XML configuration text from disk and reads single tag values from it with XMLParser. All
 * files sit under the directory given by the configfilepath key of the OFMCConfigFilePath resource
 * bundle. The global OFMCSettings.xml, with its CallBrokerData and ServerInfo sections, lives in
 * the OFMCConfig folder there, and files for one org and apk live two folders deeper. Nothing is
 * cached, so each getter rereads and reparses its file on every call. The JNDI map feeds
 * OFMCCallBroker.execute, while getOFMCConfigInfo and the static helpers wrap results or error
 * codes in an XML response envelope.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.util.OFMCConfigurationLocator;
import com.garlevel.omni.jts.util.OFMCUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.PropertyResourceBundle;

public class OFMCProperty {

    /**
     * Holds the settings text from the latest getJndiInfo or getCabinetData call. Because the
     * class is used through one shared instance, each of those calls overwrites it.
     */
    String OFMCSettingStr = null;
    /**
     * Created eagerly when the class loads. The implicit public constructor still lets callers
     * make more instances.
     */
    private static OFMCProperty propInstance = new OFMCProperty();
    /**
     * Replaced on every loadProperty call.
     */
    private static OFMCConfigurationLocator configLocator;

    public static OFMCProperty getSharedInstance() {
        return propInstance;
    }

    /**
     * This function returns the HashMap of the JNDI Information
     *
     *
     * @return the hshJndiInfo HashMap
     * @throws Exception
     */
    public HashMap getJndiInfo() throws Exception {
        // Throws rather than catching, so a missing or unreadable settings file reaches the
        // caller. OFMCCallBroker.execute catches it and returns "".
        XMLParser objXMLParser = null;
        HashMap<String, String> hshJndiInfo = new HashMap<String, String>();

        OFMCSettingStr = loadProperty("OFMCSettings.xml");
        objXMLParser = new XMLParser(OFMCSettingStr);
        objXMLParser.setInputXML(OFMCSettingStr);

        // Narrows the parser input to the body of CallBrokerData, so the getValueOf lookups below
        // only search inside that section.
        objXMLParser.setInputXML(objXMLParser.getValueOf("CallBrokerData"));
        // Keys are stored upper-cased, for example "JNDISERVERNAME". OFMCCallBroker.execute reads
        // the first three keys with the same toUpperCase conversion.
        hshJndiInfo.put("jndiServerName".toUpperCase(), objXMLParser.getValueOf("jndiServerName"));
        hshJndiInfo.put("jndiServerPort".toUpperCase(), objXMLParser.getValueOf("jndiServerPort"));
        hshJndiInfo.put("appServerType".toUpperCase(), objXMLParser.getValueOf("appServerType"));
        hshJndiInfo.put("ApplicationServerName".toUpperCase(), objXMLParser.getValueOf("ApplicationServerName"));
        return hshJndiInfo;
    }

    /**
     * This function returns back the Cabinet name for the given ORG and APK
     *
     * @param nOrgID
     * @param nApkID
     * @return The cabinet name for the given orgId and apkId
     * @exception none
     */
    public String getCabinetData(int nOrgID, int nApkID) {
        // Gives back "" when the file can't be read, a record has a non-numeric id, or no record
        // matches. Exceptions are printed here and not rethrown.
        XMLParser objXMLParser = null;
        String sCabinetDetails = "";

        try {
            OFMCSettingStr = loadProperty("OFMCSettings.xml");
            objXMLParser = new XMLParser(OFMCSettingStr);
            objXMLParser.setInputXML(OFMCSettingStr.toString());
            // Restricts the search to the ServerInfo section before the ContextData/CabinetData
            // records are scanned.
            objXMLParser.setInputXML(objXMLParser.getValueOf("ServerInfo"));
            sCabinetDetails = populateCabinetData(objXMLParser, nOrgID, nApkID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sCabinetDetails;
    }

    public String getCabinetData(int nOrgID, int nApkID, int nFormId) {
        // Works the same way as the two-id overload but also matches FormId, so every CabinetData
        // record must carry a numeric FormId.
        XMLParser objXMLParser = null;
        String sCabinetDetails = "";

        try {
            OFMCSettingStr = loadProperty("OFMCSettings.xml");
            objXMLParser = new XMLParser(OFMCSettingStr);
            objXMLParser.setInputXML(OFMCSettingStr.toString());
            objXMLParser.setInputXML(objXMLParser.getValueOf("ServerInfo"));
            sCabinetDetails = populateCabinetData(objXMLParser, nOrgID, nApkID, nFormId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sCabinetDetails;
    }

    private String populateCabinetData(XMLParser objXMLParser, int nOrgID, int nApkID) {
        int i = 0;
        String sCabinetDetails = "";
        StringBuilder sbCabinetDetails = null;
        int i_No = 0;
        int iTempOrgId = 0;
        int iTempApkId = 0;
        int iStartIndex = 0;
        int iEndIndex = 0;
        String strCabinetName = null;
        XMLParser objXMLParser1 = null;
        // Counts the CabinetData records inside the first ContextData element, which gives the
        // number of passes the loop makes.
        iStartIndex = objXMLParser.getStartIndex("ContextData", 0, 0);
        i_No = objXMLParser.getNoOfFields("CabinetData", iStartIndex, objXMLParser.getEndIndex("ContextData", iStartIndex, 0));

        OFMCUtil.printOut("OFMCProperty populateCabinetData> noOfFields::" + i_No);
        for (i = 0; i < i_No; i++) {
            // iEndIndex starts at 0, and each pass searches from the end of the previous record,
            // so the records are visited in document order. Example: records A (org 1, apk 2) and
            // B (org 1, apk 3) with a request for (1, 3): pass 1 reads A and doesn't match, pass 2
            // starts at A's end, finds B and returns B's CabinetName.
            iStartIndex = objXMLParser.getStartIndex("CabinetData", iEndIndex, 0);
            iEndIndex = objXMLParser.getEndIndex("CabinetData", iStartIndex, 0);
            // parseInt throws NumberFormatException if OrgId or ApkId is absent or not numeric.
            // The exception isn't caught here; it goes up to getCabinetData, which then returns
            // "".
            iTempOrgId = Integer.parseInt(objXMLParser.getValueOf("OrgId", iStartIndex, iEndIndex));
            iTempApkId = Integer.parseInt(objXMLParser.getValueOf("ApkId", iStartIndex, iEndIndex));
            strCabinetName = objXMLParser.getValueOf("CabinetName", iStartIndex, iEndIndex);
            OFMCUtil.printOut("OFMCProperty populateCabinetData> ORGID : " + iTempOrgId + " APKID : " + iTempApkId + " CabinetName : " + strCabinetName);
            // The first matching record wins and any later duplicates are ignored. If nothing
            // matches, "" is returned.
            if ((iTempApkId == (nApkID)) && (iTempOrgId == nOrgID)) { // Check for OrgID too
                sCabinetDetails = strCabinetName;
                break;
            }
        }
        OFMCUtil.printOut("OFMCProperty populateCabinetData> Setting XML cabinetName : " + sCabinetDetails);
        return sCabinetDetails;
    }

    private String populateCabinetData(XMLParser objXMLParser, int nOrgID, int nApkID, int nFormId) {
        int i = 0;
        String sCabinetDetails = "";
        StringBuilder sbCabinetDetails = null;
        int i_No = 0;
        int iTempOrgId = 0;
        int iTempApkId = 0;
        int iStartIndex = 0;
        int iEndIndex = 0;
        int iTempFormId = 0;
        String strCabinetName = null;
        XMLParser objXMLParser1 = null;
        // Walks the CabinetData records of the first ContextData the same way as the two-id
        // version, but a record matches only when OrgId, ApkId and FormId all agree.
        iStartIndex = objXMLParser.getStartIndex("ContextData", 0, 0);
        i_No = objXMLParser.getNoOfFields("CabinetData", iStartIndex, objXMLParser.getEndIndex("ContextData", iStartIndex, 0));

        OFMCUtil.printOut("OFMCProperty populateCabinetData noOfFields : " + i_No);
        for (i = 0; i < i_No; i++) {
            iStartIndex = objXMLParser.getStartIndex("CabinetData", iEndIndex, 0);
            iEndIndex = objXMLParser.getEndIndex("CabinetData", iStartIndex, 0);
            iTempOrgId = Integer.parseInt(objXMLParser.getValueOf("OrgId", iStartIndex, iEndIndex));
            iTempApkId = Integer.parseInt(objXMLParser.getValueOf("ApkId", iStartIndex, iEndIndex));
            // A record without a numeric FormId throws here and ends the whole scan, even when a
            // later record would have matched.
            iTempFormId = Integer.parseInt(objXMLParser.getValueOf("FormId", iStartIndex, iEndIndex));
            strCabinetName = objXMLParser.getValueOf("CabinetName", iStartIndex, iEndIndex);
            OFMCUtil.printOut("OFMCProperty populateCabinetData> ORGID : " + iTempOrgId + " APKID : " + iTempApkId + " FormID : " + iTempFormId + " CabinetName : " + strCabinetName);
            if ((iTempApkId == (nApkID)) && (iTempOrgId == (nOrgID)) && (iTempFormId == (nFormId))) {
                sCabinetDetails = strCabinetName;
                break;
            }
        }
        OFMCUtil.printOut("OFMCProperty populateCabinetData> Setting XML cabinetName : " + sCabinetDetails);
        return sCabinetDetails;
    }

    public String loadProperty(String sFileName) throws Exception {
        String strBundleName = "";
        String strTempConfigFilePath = "";
        String configFilePath = "";
        PropertyResourceBundle bundle = null;
        PropertyResourceBundle bundle1 = null;
        StringBuffer sbFileContent = new StringBuffer(500);
        configLocator = OFMCConfigurationLocator.getSharedInstance();
        // getBundle loads the OFMCConfigFilePath bundle from the classpath. A missing bundle or
        // key throws MissingResourceException, which goes to the caller.
        configFilePath = PropertyResourceBundle.getBundle("OFMCConfigFilePath").getString("configfilepath");
        // Example: with configfilepath set to /opt/cfg and sFileName OFMCSettings.xml, the path on
        // a Unix system is /opt/cfg/OFMCConfig/OFMCSettings.xml.
        String sFilePath = configFilePath + File.separator + "OFMCConfig" + File.separator + sFileName;
        OFMCUtil.printOut("OFMCProperty loadProperty> XML FileName : " + sFilePath);
        BufferedReader objBR = new BufferedReader(new FileReader(sFilePath));
        String sLine = null;
        // readLine strips line terminators and the lines are appended with nothing between them.
        // The file therefore becomes one string, and text that crossed a line break is joined with
        // no space.
        do {
            sLine = objBR.readLine();
            if (sLine != null) {
                sbFileContent.append(sLine);
            }
        } while (sLine != null);
        if (objBR != null) {
            objBR.close();
            objBR = null;
        }
        return sbFileContent.toString();
    }

    /**
     * Function is used for loading the File as a String and storing it in StringBuffer.
     * @param sFileName
     * @param nOrgID
     * @param nApkID
     * @return
     * @throws Exception
     */
    public String loadProperty(String sFileName, int nOrgID, int nApkID) throws Exception {
        String strBundleName = "";
        String strTempConfigFilePath = "";
        String configFilePath = "";
        PropertyResourceBundle bundle = null;
        PropertyResourceBundle bundle1 = null;
        StringBuffer sbFileContent = new StringBuffer(500);
        configLocator = OFMCConfigurationLocator.getSharedInstance();
        configFilePath = PropertyResourceBundle.getBundle("OFMCConfigFilePath").getString("configfilepath");
        StringBuilder sbFilePath = new StringBuilder();
        sbFilePath.append(configFilePath).append(File.separator).append("OFMCConfig").append(File.separator);
        // Example: org 5, apk 12 and OFMCConfigFile.xml resolve to
        // <configfilepath>/OFMCConfig/ORG_OFMCConfig_5/APK_OFMCConfig_12/OFMCConfigFile.xml. A
        // missing folder for that org or apk throws FileNotFoundException.
        sbFilePath.append("ORG_OFMCConfig").append("_").append(nOrgID).append(File.separator);
        sbFilePath.append("APK_OFMCConfig").append("_").append(nApkID).append(File.separator);
        sbFilePath.append(sFileName);
        String sFilePath = sbFilePath.toString();
        OFMCUtil.printOut("OFMCProperty loadProperty ii> XML FileName : " + sFilePath);
        BufferedReader objBR = new BufferedReader(new FileReader(sFilePath));
        String sLine = null;
        do {
            sLine = objBR.readLine();
            if (sLine != null) {
                sbFileContent.append(sLine);
            }
        } while (sLine != null);
        if (objBR != null) {
            objBR.close();
            objBR = null;
        }
        return sbFileContent.toString();
    }

    /**
     * This function replaces every occurrence of a substring within a string
     *
     *
     * @param xmldata
     * @param substring
     * @param rep
     * @return the resulting string
     * @exception none
     */
    public static String replace(String xmldata, String substring, String rep) {
        int index = 0;
        int previousindex = 0;
        StringBuffer returnstring = new StringBuffer();
        // Matches are found left to right and don't overlap, and inserted text is never scanned
        // again. The substring must be non-empty, because the search position moves forward by its
        // length. Example: replace("a&b&c", "&", "&amp;") gives "a&amp;b&amp;c".
        while ((index = xmldata.indexOf(substring, previousindex)) >= 0) {
            returnstring.append(xmldata.substring(previousindex, index));
            returnstring.append(rep);
            previousindex = index + substring.length();
        }
        // Copies the text after the last match, or the whole input when nothing matched.
        returnstring.append(xmldata.substring(previousindex));
        return returnstring.toString();
    }

    /**
     * This function returns back the Version of Application for the given
     * ORGANIZATION and APK
     *
     * @param nOrgID and nApkID
     * @return
     * @throws Exception
     */
    public String getVersion(int nOrgID, int nApkID) throws Exception {

        // Reads the file for this org and apk on every call. The Version value comes back exactly
        // as XMLParser returns it, with no check for absence.
        String confStr = loadProperty("OFMCConfigFile.xml",nOrgID,nApkID);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        String sVersion = objxmlParser.getValueOf("Version");

        return sVersion;
    }

    /*
     * This function is used to get the group name
     * from OFMCConfigFile.xml file
     *
     * */

    public String getGroupName(int nOrgID, int nApkID) throws Exception {

        // The full configuration text is logged before parsing, the same as in getVolumeIndex and
        // getPreValidateHookClass.
        String confStr = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        OFMCUtil.printOut("OFMCProperty getGroupName> confStr : " + confStr);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        OFMCUtil.printOut("OFMCProperty GroupName> GroupName : " + objxmlParser.getValueOf("GroupName"));
        return objxmlParser.getValueOf("GroupName");
    }

    /**
     * method to fetch Volume Index from OFMCConfigFile.xml
     *
     * @param nOrgID - org ID
     * @param nApkID - application/project number
     * @return
     * @throws Exception
     */
    public String getVolumeIndex(int nOrgID, int nApkID) throws Exception {

        String confStr = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        OFMCUtil.printOut("OFMCProperty getVolumeIndex> confStr : " + confStr);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        OFMCUtil.printOut("OFMCProperty getVolumeIndex> VolumeIndex : " + objxmlParser.getValueOf("VolumeIndex"));
        String vIndex = objxmlParser.getValueOf("VolumeIndex");

        return vIndex;
    }

    /**
     * method to fetch Site Index from OFMCConfigFile.xml
     *
     * @param nOrgID - org ID
     * @param nApkID - application/project number
     * @return nSiteIndex
     * @throws Exception
     */
    public int getSiteIndex(int nOrgID, int nApkID) throws Exception {

        String confStr = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        OFMCUtil.printOut("OFMCProperty getSiteIndex> SiteIndex : " + objxmlParser.getValueOf("SiteIndex"));
        // parseInt throws NumberFormatException when SiteIndex is missing or not numeric, and the
        // exception goes to the caller.
        int nSiteIndex = Integer.parseInt(objxmlParser.getValueOf("SiteIndex"));

        return nSiteIndex;
    }

    /**
     * method to fetch PreValidate related information from OFMCConfigFile.xml
     *
     * @param nOrgID
     * @param nApkID
     * @return
     * @throws Exception
     */
    public String getPreValidateHookClass(int nOrgID, int nApkID) throws Exception {

        String confStr = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        OFMCUtil.printOut("OFMCProperty getPreValidateHookClass> confStr : " + confStr);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        // Returns the configured hook class name as a string; nothing here loads or checks the
        // class.
        String sPreValidateHookClass = objxmlParser.getValueOf("PreValidateHookClass");

        return sPreValidateHookClass;
    }

    /*
     *  to get upload cabinet name from config file
     * */
    public String getDataUploadCabinetName(int nOrgID, int nApkID) throws Exception {
        // Reads the per org and apk configuration file, not the global settings file that
        // getCabinetData uses.
        String confStr = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        XMLParser objxmlParser = new XMLParser(confStr);
        objxmlParser.setInputXML(confStr);
        OFMCUtil.printOut("OFMCProperty getDataUploadCabinetName> UploadCabinetName : " + objxmlParser.getValueOf("DataUploadCabinetName"));
        String sUploadCabinetName = objxmlParser.getValueOf("DataUploadCabinetName");

        return sUploadCabinetName;
    }

    /**
     * This function returns back the configuration for the given ORG and APK
     *
     * @param nOrgID and nApkID
     * @return the xml populated with configuration for the given ORG and APK
     * @exception none
     */
    public String getOFMCConfigInfo(int nOrgID, int nApkID) {

        String sSettingsTagName = null;
        String sTag1OutputXML = null;
        String sTag2OutputXML = null;
        String sFinalOutputXML = null;
        String sOutputXML = null;
        XMLGenerator objXMLGenerator = null;
        StringBuffer sbOutputXML = null;
        String sInputXML = "";
        StringBuffer sUserDetails = null;

        try {
            objXMLGenerator = new XMLGenerator();
            sbOutputXML = new StringBuffer(500);
            // Any failure from here on, including a missing org or apk folder, is caught below and
            // turned into an error envelope instead of being thrown.
            sInputXML = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
            XMLParser objxmlParser = new XMLParser(sInputXML.toString());
            sSettingsTagName = "OFMCGetConfigInfo";
            // The response is built in order: opening OFMCGetConfigInfo tag, a MainCode 0
            // Exception block, the parser's string form of the file, then the closing tag.
            sbOutputXML.append(objXMLGenerator.createOutputFile(sSettingsTagName));
            sbOutputXML.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
            sbOutputXML.append(objxmlParser.toString());
            sbOutputXML.append(objXMLGenerator.closeOutputFile(sSettingsTagName));
            sFinalOutputXML = sbOutputXML.toString();
            // Every response builder in this class passes its output through OFMCUtil.deleteTag
            // for the Option tag.
            return OFMCUtil.deleteTag("Option", sFinalOutputXML);
        } catch (Exception oExce) {
            OFMCUtil.printErr("OFMCProperty getOFMCConfigInfo> Exception II ", oExce);
            // The caller always receives XML here: MainCode 902 for a failed read, and MainCode 0
            // on success.
            return prepFileReadingException();
        }
    }

    /**
     * Static, so callers can build this MainCode 105 envelope, wrapped in their own tag sTag,
     * without an OFMCProperty instance.
     */
    public static String invalidOperationXml(String sTag) {

        StringBuffer sbXML = null;
        String sOutputXml = null;
        XMLGenerator objXMLGenerator = new XMLGenerator();
        sbXML = new StringBuffer();
        sbXML.append(objXMLGenerator.createOutputFile(sTag));
        sbXML.append("<Exception>\n"
                + "<MainCode>105</MainCode>\n"
                + "<TypeOfError>OFMC_INVALID_OPERATION_SPECIFICATION</TypeOfError>\n"
                + "</Exception>\n");
        sbXML.append(objXMLGenerator.closeOutputFile(sTag));
        sOutputXml = sbXML.toString();
        return OFMCUtil.deleteTag("Option", sOutputXml);
    }

    private String prepFileReadingException() {
        String sOutputXmlStr = null;
        StringBuffer sbXml = new StringBuffer();
        XMLGenerator objXMLGenerator = new XMLGenerator();
        StringBuffer sbOutputXML = new StringBuffer(500);
        // Uses the same OFMCGetConfigInfo root tag as getOFMCConfigInfo, so callers see one
        // envelope shape and tell success from failure by MainCode.
        sbOutputXML.append(objXMLGenerator.createOutputFile("OFMCGetConfigInfo"));
        sbOutputXML.append("<Exception>\n"
                + "<MainCode>902</MainCode>\n"
                + "<TypeOfError>OFMC_ERROR_READING_FILE</TypeOfError>\n"
                + "</Exception>\n");
        sbOutputXML.append(objXMLGenerator.closeOutputFile("OFMCGetConfigInfo"));
        sOutputXmlStr = sbOutputXML.toString();
        return OFMCUtil.deleteTag("Option", sOutputXmlStr);
    }

    /**
     * This function is used to get details of  OFMC PreValidate SP
     */
    public String getPreValidateStoredProcedureConfig(int nOrgID, int nApkID) throws Exception {
        String strConfigInfo;
        String sPreValidateStoredProcedureConfig;
        // Reads PreValidateStoredProcedureConfig from the per org and apk OFMCConfigFile.xml. Read
        // errors are thrown to the caller.
        strConfigInfo = loadProperty("OFMCConfigFile.xml", nOrgID, nApkID);
        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty getPreValidateStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("PreValidateStoredProcedureConfig"));
        sPreValidateStoredProcedureConfig = objxmlParser.getValueOf("PreValidateStoredProcedureConfig");
        return sPreValidateStoredProcedureConfig;
    }

    /**
     * This function is used to get details of  OFMC Custom API SP
     */
    public String getCustomAPIStoredProcedureConfig() throws Exception {
        // The name has no .xml extension and is resolved in the shared OFMCConfig folder through
        // the one-argument loadProperty, not a per org or apk folder.
        String strFileName = "KYC DOCUMENT ENTRY";
        String strConfigInfo = loadProperty(strFileName);
        String sCustomAPIStoredProcedureConfig;

        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty getCustomAPIStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("CustomAPIStoredProcedureConfig"));
        sCustomAPIStoredProcedureConfig = objxmlParser.getValueOf("CustomAPIStoredProcedureConfig");
        return sCustomAPIStoredProcedureConfig;
    }

    public String getCustomAPIStoredProcedureConfig(int nOrgID, int nApkID, int nFormId) throws Exception {
        // Example: form 7 gives "KYC DOCUMENT ENTRY_7.xml", which is read from the folder for the
        // given org and apk.
        String strFileName = "KYC DOCUMENT ENTRY" + "_" + nFormId + ".xml";
        OFMCUtil.printOut("OFMCProperty getCustomAPIStoredProcedureConfig> XML FileName : " + strFileName);
        String strConfigInfo = loadProperty(strFileName, nOrgID, nApkID);
        String sCustomAPIStoredProcedureConfig;

        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty getCustomAPIStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("CustomAPIStoredProcedureConfig"));
        sCustomAPIStoredProcedureConfig = objxmlParser.getValueOf("CustomAPIStoredProcedureConfig");
        return sCustomAPIStoredProcedureConfig;
    }

    /**
     * This function is used to get details of  OFMC FetchData SP
     */
    public String fetchDataStoredProcedureConfig(String strFileName, int nOrgID, int nApkID, int nFormId) throws Exception {
        // The caller supplies the full file name, extension included. It is resolved in the per
        // org and apk folder.
        OFMCUtil.printOut("OFMCProperty XMLFile OFMCProperty strFileName : " + strFileName);
        String strConfigInfo = loadProperty(strFileName, nOrgID, nApkID);
        String sFetchDataStoredProcedureConfig;
        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty fetchDataStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("FetchDataStoredProcedureConfig"));
        sFetchDataStoredProcedureConfig = objxmlParser.getValueOf("FetchDataStoredProcedureConfig");
        return sFetchDataStoredProcedureConfig;
    }

    /**
     * This function is used to get details of  OFMC BulkSalaryRecord SP
     */
    public String getBulkSalaryRecordStoredProcedureConfig(int nOrgID, int nApkID, int nFormId) throws Exception {

        // Example: form 3 gives "BULK SALARY ACCOUNT_3.xml" in the folder for the given org and
        // apk.
        String strFileName = "BULK SALARY ACCOUNT" + "_" + nFormId + ".xml";
        OFMCUtil.printOut("OFMCProperty getBulkSalaryRecordStoredProcedureConfig> XML FileName : " + strFileName);
        String strConfigInfo = loadProperty(strFileName, nOrgID, nApkID);
        String sBulkSalaryRecordStoredProcedureConfig;
        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty getBulkSalaryRecordStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("BulkSalaryRecordStoredProcedureConfig"));
        sBulkSalaryRecordStoredProcedureConfig = objxmlParser.getValueOf("BulkSalaryRecordStoredProcedureConfig");
        return sBulkSalaryRecordStoredProcedureConfig;
    }

    public String fetchListStoredProcedureConfig(String strFName, int nOrgID, int nApkID, int nFormId) throws Exception {
        OFMCUtil.printOut("OFMCProperty fetchListStoredProcedureConfig> XML FileName : " + strFName);
        // The path comes only from strFName, nOrgID and nApkID. The value read is
        // FetchListStoredProcedureConfig.
        String strConfigInfo = loadProperty(strFName, nOrgID, nApkID);
        String sFetchListStoredProcedureConfig;
        XMLParser objxmlParser = new XMLParser(strConfigInfo);
        objxmlParser.setInputXML(strConfigInfo);
        OFMCUtil.printOut("OFMCProperty fetchListStoredProcedureConfig> VolumeIndex : " + objxmlParser.getValueOf("FetchListStoredProcedureConfig"));
        sFetchListStoredProcedureConfig = objxmlParser.getValueOf("FetchListStoredProcedureConfig");
        return sFetchListStoredProcedureConfig;
    }
}
