/*
 * Gathers SharePoint connection settings in one of two ways. The no-argument constructor, used for
 * the shared singleton, reads an XML settings file from the working directory into propMap. The
 * seven-argument constructor instead asks the workflow server for one library, then keeps the
 * reply's ServiceUrl and a WFDocumentLibrary. Two static builders produce the XML requests sent to
 * that server. docLibraryInfo and libraryAssocMap are only created and returned in this class.
 */
package com.garlevel.omni.wf.data;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.wf.constt.SPPackConstants;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class SharePointProperty {
	/**
	 * Built eagerly when the class loads, so the settings file is read then. A missing file is
	 * only printed and leaves propMap empty; class loading does not stop.
	 */
	private static SharePointProperty propInstance = new SharePointProperty();

	/**
	 * Raw text of the last file read by loadProperty, replaced on each call.
	 */
	StringBuffer ofmeSettingsXml = null;
	/**
	 * Keys are SPPackConstants names. After populateMap the values are Strings, except AddDocument
	 * and GetDocument, which hold SharePointPropInfo objects. After the server-backed constructor,
	 * the map holds only ServiceUrl.
	 */
	private HashMap propMap = new HashMap();
	private HashMap docLibraryInfo = new HashMap();
	private HashMap libraryAssocMap = new HashMap();
	
	/**
	 * Sets nothing, so the maps stay empty and getWfDocumentLibrary returns null.
	 */
	public SharePointProperty(String engineName){
		
	}

	/**
	 * Set only by the server-backed constructor; null after the other two.
	 */
	private WFDocumentLibrary wfDocumentLibrary;

	/**
	 * Asks the workflow server (WFGetDocLibraryInfo, with its SharePoint information) for the
	 * library of this process: its ServiceUrl goes into propMap, the library into
	 * getWfDocumentLibrary(). The request is an internal one (OmniService Y), which the server
	 * accepts only with the caller's live session.
	 */
	public SharePointProperty(String engineName, String sessionId, int processDefId, int libraryId, String appServerIp, String appServerPort, String appServerType) throws Exception {
		// Any exception from the server call propagates out of the constructor, and no object is
		// produced.
		String out = NGEjbClient.getSharedInstance().makeCall(appServerIp, appServerPort, appServerType,
				WFGetDocLibraryInfo(engineName, sessionId, String.valueOf(processDefId), String.valueOf(libraryId), "Y", true).toString());
		XMLParser parser = new XMLParser(out);
		propMap.put(SPPackConstants.SPPACK_PROP_SOAPURL, parser.getValueOf(SPPackConstants.SPPACK_PROP_SOAPURL));
		// Read from the same reply as ServiceUrl, so one round trip supplies both the endpoint and
		// the library.
		wfDocumentLibrary = new WFDocumentLibrary(parser.getValueOf("URL"), parser.getValueOf("DocumentLibraryName"),
				parser.getValueOf("Site"), parser.getValueOf("DomainName"));
	}

	public WFDocumentLibrary getWfDocumentLibrary() {
		return wfDocumentLibrary;
	}
	
	public SharePointProperty() {
		try {
			populateMap("SPpackConfig.xml");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static SharePointProperty getSharedInstance() {
		return propInstance;
	}
	
	public HashMap getPropMap(){
		return propMap;
	}

	public HashMap getDocLibraryInfo() {
		return docLibraryInfo;
	}

	public HashMap getLibraryAssocMap() {
		return libraryAssocMap;
	}

	/**
	 * Copies three plain settings first, then points the same parser at each nested block in turn,
	 * so each ServiceUrl and SoapAction is read from its own block. The order matters because
	 * setInputXML replaces the parser's input.
	 */
	public HashMap populateMap(String fileName) throws Exception {
		System.out.println("within :: populateMap");
		String configXml = loadProperty(fileName);
		XMLParser parser = new XMLParser(configXml);
		SharePointPropInfo spPropInfo = null;
		// Both nested blocks are captured as text before the parser is pointed elsewhere.
		String addDoc = parser.getValueOf(SPPackConstants.SPPACK_PROP_ADDDOC);
		String getDocument = parser.getValueOf(SPPackConstants.SPPACK_PROP_GETDOC);
				
		propMap.put(SPPackConstants.SPPACK_PROP_USERNAME, parser.getValueOf(SPPackConstants.SPPACK_PROP_USERNAME));
		propMap.put(SPPackConstants.SPPACK_PROP_DOMAIN, parser.getValueOf(SPPackConstants.SPPACK_PROP_DOMAIN));
		propMap.put(SPPackConstants.SPPACK_PROP_LISTNAME, parser.getValueOf(SPPackConstants.SPPACK_PROP_LISTNAME));
		
		parser.setInputXML(addDoc);
		spPropInfo = new SharePointPropInfo(parser.getValueOf(SPPackConstants.SPPACK_PROP_SOAPURL),
				parser.getValueOf(SPPackConstants.SPPACK_PROP_SOAPACTION));
		propMap.put(SPPackConstants.SPPACK_PROP_ADDDOC, spPropInfo);
		
		parser.setInputXML(getDocument);
		spPropInfo = new SharePointPropInfo(parser.getValueOf(SPPackConstants.SPPACK_PROP_SOAPURL),
				parser.getValueOf(SPPackConstants.SPPACK_PROP_SOAPACTION));
		propMap.put(SPPackConstants.SPPACK_PROP_GETDOC, spPropInfo);
		
		return this.propMap;
	}

	/**
	 * Resolves the name against the JVM working directory, so "SPpackConfig.xml" run from /opt/app
	 * reads /opt/app/SPpackConfig.xml. Lines are joined without separators, so line breaks inside
	 * values are lost.
	 */
	public String loadProperty(String strFile) throws Exception {
		String line = "";
		String strFileName = "";
		String strFilePath = ""; 
		BufferedReader br = null;
		ofmeSettingsXml = new StringBuffer(500);
		
		strFileName = System.getProperty("user.dir") + File.separator+ strFile;
		br = new BufferedReader(new FileReader(strFileName));

		do {
			line = br.readLine();
			if (line != null)
				ofmeSettingsXml.append(line);
		} while (line != null);

		if (br != null) {
			br.close();
			br = null;
		}

		return ofmeSettingsXml.toString();
	}
	
	/**
	 * Builds the library lookup request. OmniService is written only when isOmniService is true;
	 * otherwise the element is absent, not "N".
	 */
	public static StringBuffer WFGetDocLibraryInfo(String sEngineName,
			String sSessionId, String sProcessDefId, String sLibraryId, String sSharePointInfoAlso ,boolean isOmniService) {

		XMLGenerator xmlGenObj = new XMLGenerator();
		xmlGenObj.createXMLHeader(1);
		xmlGenObj.writeBeginCall("WFGetDocLibraryInfo");
		xmlGenObj.writeElement("Option", "WFGetDocLibraryInfo");
		xmlGenObj.writeElement("EngineName", sEngineName);
		xmlGenObj.writeElement("SessionId", sSessionId);
		xmlGenObj.writeElement("ProcessDefId", sProcessDefId);
		xmlGenObj.writeElement("LibraryId", sLibraryId);
		xmlGenObj.writeElement("SharePointInfoAlso", sSharePointInfoAlso);
		if(isOmniService)
			xmlGenObj.writeElement("OmniService", "Y");
		xmlGenObj.writeEndCall("WFGetDocLibraryInfo");

		return xmlGenObj.getXml();
	}
	
	/**
	 * Same pattern for the engine's library associations. It takes no process or library id.
	 */
	public static StringBuffer WFGetLibraryAssociation(String sEngineName,
			String sSessionId, boolean isOmniService) {

		XMLGenerator xmlGenObj = new XMLGenerator();
		xmlGenObj.createXMLHeader(1);
		xmlGenObj.writeBeginCall("WFGetLibraryAssociation");
		xmlGenObj.writeElement("Option", "WFGetLibraryAssociation");
		xmlGenObj.writeElement("EngineName", sEngineName);
		xmlGenObj.writeElement("SessionId", sSessionId);
		if (isOmniService)
			xmlGenObj.writeElement("OmniService", "Y");
		xmlGenObj.writeEndCall("WFGetLibraryAssociation");

		return xmlGenObj.getXml();
	}
	
}
