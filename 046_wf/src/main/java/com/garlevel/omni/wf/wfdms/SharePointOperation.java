/*
 * Turns each WFDMSImpl operation except addDocument into a SOAP call and returns one result
 * element from the reply. Every call follows the same order. It gathers the endpoint, library URL,
 * library name and domain, either from the request XML or from a SharePointProperty lookup.
 * InvokeSharePointWS then builds attribute XML, WFXmlParseGen.makeDoc merges it into a template
 * read as a resource, and the request is sent with the operation's SOAP action. The reply is
 * cleaned by handleSpecialCharInXmlOut, parsed, and logged together with a copy of the request in
 * which the DMSPassword value is masked.
 */
package com.garlevel.omni.wf.wfdms;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.data.SharePointProperty;
import com.garlevel.omni.wf.data.WFDocumentLibrary;
import com.garlevel.omni.wf.util.InvokeSharePointWS;
import com.garlevel.omni.wf.util.WFXmlParseGen;

import java.util.HashMap;

public class SharePointOperation extends WFDMSImpl
{
	public SharePointOperation(){
	}
    /**
     * Sends nothing and always returns an empty string.
     */
    @Override
   public String addDocument(String inputxml) {
        return "";
    }

    /**
     * Returns the text of CreateFolderResult. The new folder's parent comes from
     * ParentFolderIndex, and its name comes from FolderName.
     */
    @Override
    public String addFolder(XMLParser parser, String sUName, String sUpass) throws JTSException, Exception {
    	String url = null;
		String listName = null;
		String site = null;
		String folderGuid = null;
		String strFolderName = null;
		String strOutXml = null;

		int Libraryid = 0;
		String domainName = null;
		String sSvcUrl = null;
		int InputRecordCount = 0;
		long startTime = 0;
		long endTime = 0;
		try {
			String sEngName=parser.getValueOf("EngineName");
			folderGuid = parser.getValueOf("ParentFolderIndex","",true);
			strFolderName = parser.getValueOf("FolderName","",true);
			int ProcessDefId = parser.getIntOf("ProcessDefId", 0, true);
			Libraryid = parser.getIntOf("LibraryId", 0, true);
			// A nonzero count of DocumentLibraryInfo fields means the caller supplied the library
			// details inline, so no property lookup or app-server round trip is made.
			InputRecordCount = parser.getNoOfFields("DocumentLibraryInfo");
			if (InputRecordCount != 0) {
				url = parser.getValueOf("URL", "",false);
				listName = parser.getValueOf("DocumentLibraryName", "",false);
				// The trim is applied only to the first comparison. For example, " Supervisor "
				// gets the domain Workgroup, but " supervisor2" does not match and falls through
				// to DomainName. A null user name throws, which lands in the Throwable catch and
				// returns null.
				if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
					domainName ="Workgroup";
				}else{
					domainName = parser.getValueOf("DomainName","",false);
				}
				sSvcUrl = parser.getValueOf("ServiceUrl","",false);
			} else {
				// With no inline library info, the service URL comes from the property map under
				// ServiceUrl. The library URL, name and domain come from the WFDocumentLibrary
				// that matches the process definition and library ids.
				String sAppServerName = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerName");
				String sAppServerPort=WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
				String sAppServerType = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("appServerType");
				SharePointProperty sharePointProps = new SharePointProperty(sEngName, parser.getValueOf("SessionId"), ProcessDefId, Libraryid, sAppServerName, sAppServerPort,sAppServerType);
				HashMap custMap = sharePointProps.getPropMap();
				WFDocumentLibrary docLibraryInfo = sharePointProps.getWfDocumentLibrary();
				sSvcUrl = (String) custMap.get("ServiceUrl");
				url = docLibraryInfo.getUrl();
				listName = docLibraryInfo.getDocumentLibraryName();
				site = docLibraryInfo.getSite();
				if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
					domainName ="Workgroup";
				}else{
					domainName = docLibraryInfo.getDomainName();
				}
			}

			String soapActionCO = "http://tempuri.org/CreateFolder";
			// The attribute XML carries the credentials, library, parent folder and new folder
			// name. makeDoc places it into the WFAddFolderSoapRequest.xml template to form the
			// SOAP body.
			String attribXmlCO = InvokeSharePointWS.getAddFolderAttribXml(sUName,sUpass, url, listName,folderGuid, strFolderName, domainName);
			String strCOTemplateXml = InvokeSharePointWS.readFileAsResource("WFAddFolderSoapRequest.xml");
			String strCOInputXml = WFXmlParseGen.makeDoc(strCOTemplateXml,attribXmlCO);
			// Only the SOAP round trip is timed, and writeLog records the start and end times for
			// addFolder.
			startTime = System.currentTimeMillis();
			String strsoapResponse = InvokeSharePointWS.sendSOAPRequest(sSvcUrl,strCOInputXml, soapActionCO);
			endTime = System.currentTimeMillis();
			WFSUtil.writeLog("SharePointOperation","addFolder", startTime, endTime, 0, "", "");
			// The reply is adjusted before it is parsed, so CreateFolderResult is read from the
			// adjusted text, not the raw response.
			strsoapResponse = InvokeSharePointWS.handleSpecialCharInXmlOut(strsoapResponse);
			XMLParser outpars = new XMLParser();
			outpars.setInputXML(strsoapResponse);
			strOutXml = outpars.getValueOf("CreateFolderResult");
		}catch (Throwable e) {
			WFSUtil.writeSPLog("\n addFolder call :::::::::","");
			String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(parser.toString())).replaceValueOf("DMSPassword","*******",false);
			WFSUtil.writeSPLog(strLogXml, String.valueOf(e));
			return strOutXml;
		}
		// The success path writes the same header and masked request as the failure path, but logs
		// the extracted result in place of the exception text.
		WFSUtil.writeSPLog("\n addFolder call :::::::::","");
		String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(parser.toString())).replaceValueOf("DMSPassword","*******",false);
		WFSUtil.writeSPLog(strLogXml, strOutXml);
		return strOutXml;
    }

    /**
     * Always resolves the service URL and library details through SharePointProperty, using the
     * engine name, session id, ProcessDefId and LibraryId. It then lists the documents under the
     * folder given by FolderGuid.
     */
    @Override
    public String getDocumentList(XMLParser inputXML, String sUName, String sUpass) throws JTSException, Exception {
    	String url = null;
		String listName = null;
		String folderGuid = null;
		String strOutXml = null;

		HashMap propMap = null;
		int Libraryid = 0;

		String sSvcUrl = null;
		String site = null;
		String domainName = null;
		long startTime = 0;
		long endTime = 0;
		
		try {
			String sEngName=inputXML.getValueOf("EngineName");
			int ProcessDefId = inputXML.getIntOf("ProcessDefId", 0, true);
			Libraryid = inputXML.getIntOf("LibraryId", 0, true);

			String sAppServerName = WFServerProperty.getSharedInstance()
					.getCallBrokerData().getProperty("jndiServerName");
			String sAppServerPort = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
			String sAppServerType = WFServerProperty.getSharedInstance()
					.getCallBrokerData().getProperty("appServerType");
			SharePointProperty sharePointProps = new SharePointProperty(sEngName, inputXML.getValueOf("SessionId"), ProcessDefId, Libraryid, sAppServerName,sAppServerPort, sAppServerType);
			HashMap custMap = sharePointProps.getPropMap();
			WFDocumentLibrary docLibraryInfo = sharePointProps
					.getWfDocumentLibrary();
			// FolderGuid is read here, whereas addFolder takes its parent from ParentFolderIndex.
			folderGuid = inputXML.getValueOf("FolderGuid", "",true);
			sSvcUrl = (String) custMap.get("ServiceUrl");
			String soapActionCO = "http://tempuri.org/GetDocumentList";
			url = docLibraryInfo.getUrl();
			listName = docLibraryInfo.getDocumentLibraryName();
			site = docLibraryInfo.getSite();
			if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
				domainName ="Workgroup";
			}else{
				domainName = docLibraryInfo.getDomainName();
			}
			String attribXmlCO = InvokeSharePointWS.getDocumentListAttribXml(sUName,sUpass, url, listName,folderGuid,domainName);
			String strCOTemplateXml = InvokeSharePointWS.readFileAsResource("WFGetDocListSoapRequest.xml");
			String strCOInputXml = WFXmlParseGen.makeDoc(strCOTemplateXml,attribXmlCO);
			startTime = System.currentTimeMillis();
			String strsoapResponse = InvokeSharePointWS.sendSOAPRequest(sSvcUrl,strCOInputXml, soapActionCO);
			endTime = System.currentTimeMillis();
			strsoapResponse = InvokeSharePointWS.handleSpecialCharInXmlOut(strsoapResponse);
			XMLParser outpars = new XMLParser();
			outpars.setInputXML(strsoapResponse);
			strOutXml = outpars.getValueOf("GetDocumentListResult");
			// If GetDocumentListResult is missing or blank, the whole cleaned SOAP reply is
			// returned instead. A caller can therefore receive either the result text or a full
			// envelope.
			if(strOutXml == null || strOutXml.trim().equalsIgnoreCase("")){
				strOutXml = strsoapResponse;
			}
		}catch (Throwable e) {
			WFSUtil.writeSPLog("\n getDocumentList call :::::::::","");
			String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
			WFSUtil.writeSPLog(strLogXml, String.valueOf(e));
			return strOutXml;
		}
		WFSUtil.writeSPLog("\n getDocumentList call :::::::::","");
		String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
		WFSUtil.writeSPLog(strLogXml, strOutXml);
		return strOutXml;
    }

    /**
     * Reads every connection value from the request, so the service URL, library URL, library,
     * site and domain must all be present in inputXML. No property lookup is made.
     */
    @Override
    public String getSharePointMetaData(XMLParser inputXML, String sUName, String sUPwd) throws JTSException, Exception {
    	String url = null;
		String listName = null;
		String folderGuid = null;
		String strOutXml = null;

		HashMap propMap = null;
		int Libraryid = 0;

		String sSvcUrl = null;
		String site = null;
		String domainName = null;
		long startTime = 0;
		long endTime = 0;
		try {
			String sEngName=inputXML.getValueOf("EngineName");
			int ProcessDefId = inputXML.getIntOf("ProcessDefId", 0, true);
			Libraryid = inputXML.getIntOf("LibraryId", 0, true);

			sSvcUrl = inputXML.getValueOf("ServiceUrl","",true);
			String soapActionCO = "http://tempuri.org/GetDocLibMetaData";
			url = inputXML.getValueOf("URL","",true);
			// The library name is read from DocumentLibrary here, while addFolder and
			// isDocLibExists read it from DocumentLibraryName.
			listName = inputXML.getValueOf("DocumentLibrary","",true);
			site = inputXML.getValueOf("Site","",true);
			if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
				domainName ="Workgroup";
			}else{
				domainName = inputXML.getValueOf("DomainName","",true);
			}
			String attribXmlCO = InvokeSharePointWS.getSharePointMetaDataAttribXml(sUName,sUPwd, url, listName,domainName);
			String strCOTemplateXml = InvokeSharePointWS.readFileAsResource("WFGetMetaDataSoapRequest.xml");
			String strCOInputXml = WFXmlParseGen.makeDoc(strCOTemplateXml,attribXmlCO);
			startTime = System.currentTimeMillis();
			String strsoapResponse = InvokeSharePointWS.sendSOAPRequest(sSvcUrl,strCOInputXml, soapActionCO);
			endTime = System.currentTimeMillis();
			WFSUtil.writeLog("SharePointOperation", "getSharePointMetaData",startTime, endTime, 0, "", "");
			strsoapResponse = InvokeSharePointWS.handleSpecialCharInXmlOut(strsoapResponse);
			XMLParser outpars = new XMLParser();
			outpars.setInputXML(strsoapResponse);
			strOutXml = outpars.getValueOf("GetDocLibMetaDataResult");
		}catch (Throwable e) {
			WFSUtil.writeSPLog("\n getSharePointMetaData call :::::::::","");
			String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
			WFSUtil.writeSPLog(strLogXml, String.valueOf(e));
			return strOutXml;
		}
		WFSUtil.writeSPLog("\n getSharePointMetaData call :::::::::","");
		String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
		WFSUtil.writeSPLog(strLogXml, strOutXml);
		return strOutXml;
    }

    /**
     * Asks the service whether the library named in the request exists at the given URL and
     * returns the text of IsDocLibExistsResult. The endpoint is the soapUrl argument, not a value
     * from the request.
     */
    @Override
    public String isDocLibExists(XMLParser inputXML,String soapUrl, String sUName, String sUpass) throws JTSException, Exception {
		String url = null;
		String listName = null;
		String strOutXml = null;
		String domainName = null;
		long startTime = 0;
		long endTime = 0;
		try {
			String soapActionCO = "http://tempuri.org/IsDocLibExists";
			url = inputXML.getValueOf("URL","",true);
			listName = inputXML.getValueOf("DocumentLibraryName","",true);
			if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
				domainName ="Workgroup";
			}else{
				domainName = inputXML.getValueOf("DomainName","",true);
			}
			String attribXmlCO = InvokeSharePointWS.getIsDocLibExistsAttribXml(sUName,sUpass, url, listName,domainName);
			String strCOTemplateXml = InvokeSharePointWS.readFileAsResource("WFIsDocLibExistsSoapRequest.xml");
			String strCOInputXml = WFXmlParseGen.makeDoc(strCOTemplateXml,attribXmlCO);
			startTime = System.currentTimeMillis();
			// The request is posted to soapUrl as passed in, so a caller that passes null or an
			// empty URL fails inside sendSOAPRequest and gets null back.
			String strsoapResponse = InvokeSharePointWS.sendSOAPRequest(soapUrl,strCOInputXml, soapActionCO);
			endTime = System.currentTimeMillis();
			WFSUtil.writeLog("SharePointOperation", "isDocLibExists",startTime, endTime, 0, "", "");
			strsoapResponse = InvokeSharePointWS.handleSpecialCharInXmlOut(strsoapResponse);
			XMLParser outpars = new XMLParser();
			outpars.setInputXML(strsoapResponse);
			strOutXml = outpars.getValueOf("IsDocLibExistsResult");
		}catch (Throwable e) {
			WFSUtil.writeSPLog("\n isDocLibExists call :::::::::","");
			String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
			WFSUtil.writeSPLog(strLogXml, String.valueOf(e));
			return strOutXml;
		}
		WFSUtil.writeSPLog("\n isDocLibExists call :::::::::","");
		String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
		WFSUtil.writeSPLog(strLogXml, strOutXml);
		return strOutXml;

    }
    /**
     * Sends the caller's MetaDataAPIInput block along with the chosen domain as an UpdateDocument
     * call and returns the text of UpdateDocumentResult.
     */
    @Override
    public String updateDocument(XMLParser inputXML, String sUName, String sUpass) throws JTSException, Exception {
    	String metaDataAPIXml = null;
		String strOutXml = null;
		String domainName = null;
		long startTime = 0;
		long endTime = 0;
		try {
			String sEngName=inputXML.getValueOf("EngineName");
			metaDataAPIXml = inputXML.getValueOf("MetaDataAPIInput", "",false);
			String sSvcUrl = inputXML.getValueOf("ServiceUrl", "",false);
			if(sUName.trim().equalsIgnoreCase("supervisor") || sUName.equalsIgnoreCase("supervisor2")){
				domainName ="Workgroup";
			}else{
				domainName = inputXML.getValueOf("DomainName", "",false);
			}
			String soapActionCO = "http://tempuri.org/UpdateDocument";
			// Only the metadata block and domain reach the attribute XML. sUName decides the
			// domain, but neither it nor sUpass is passed to getUpdateDocumentXml.
			String attribXmlCO = InvokeSharePointWS.getUpdateDocumentXml(metaDataAPIXml,domainName);
			String strCOTemplateXml = InvokeSharePointWS.readFileAsResource("WFUpdateDocSoapRequest.xml");
			String strCOInputXml = WFXmlParseGen.makeDoc(strCOTemplateXml,attribXmlCO);
			startTime = System.currentTimeMillis();
			String strsoapResponse = InvokeSharePointWS.sendSOAPRequest(sSvcUrl,strCOInputXml, soapActionCO);
			endTime = System.currentTimeMillis();
			WFSUtil.writeLog("SharePointOperation", "updateDocument",startTime, endTime, 0, "", "");
			strsoapResponse = InvokeSharePointWS.handleSpecialCharInXmlOut(strsoapResponse);
			XMLParser outpars = new XMLParser();
			outpars.setInputXML(strsoapResponse);
			strOutXml = outpars.getValueOf("UpdateDocumentResult");
		}catch (Throwable e) {
			WFSUtil.writeSPLog("\n updateDocument call :::::::::","");
			String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
			WFSUtil.writeSPLog(strLogXml, String.valueOf(e));
			return strOutXml;
		}
		WFSUtil.writeSPLog("\n updateDocument call :::::::::","");
		String  strLogXml = (new com.garlevel.omni.wf.util.xml.XMLParser(inputXML.toString())).replaceValueOf("DMSPassword","*******",false);
		WFSUtil.writeSPLog(strLogXml, strOutXml);
		return strOutXml;
    }
}
