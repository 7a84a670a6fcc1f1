/*
 * Carries out document-library operations against a SharePoint web service. Every operation except
 * addDocument reads its fields from the request XMLParser and gathers the library URL, library
 * name, domain and service URL, either from the request or from SharePointProperty configuration.
 * It then builds an attribute XML through InvokeSharePointWS, merges it into a SOAP template
 * loaded as a resource and posts the message with an operation-specific namespace. It returns only
 * the text of that operation's result element. The methods share no state, and every exception is
 * rethrown unchanged.
 */
package com.garlevel.omni.wf.wfdms;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.wf.data.SharePointProperty;
import com.garlevel.omni.wf.data.WFDocumentLibrary;
import com.garlevel.omni.wf.util.InvokeSharePointWS;
import com.garlevel.omni.wf.util.WFXmlParseGen;

import java.util.HashMap;

public class SharePointOperation extends WFDMSImpl { 

	/**
	 * Returns an empty string without reading the input or contacting the service.
	 */
	@Override
	public String addDocument(String input) { 
		String swParam = "";
		return swParam;
	}

	/**
	 * Creates FolderName under ParentFolderIndex in the library chosen by ProcessDefId and
	 * LibraryId, and returns the text of CreateFolderResult. A missing folder or parent tag
	 * becomes an empty string rather than null.
	 */
	@Override
	public String addFolder(XMLParser parser,String user,String pwd) throws JTSException, Exception{
		String wsUrl = null;
		String nameSpace = "http://tempuri.org/CreateFolder";
		String url = null;
		String docLibName = null;
		String site = null;
		String folderName = null;
		String attribXml = null;
		String soapreqMsg = null;
		String res = null;
		String engineName = null;
		int processDefId = 0;
		int libId = 0;
		String parentfoldername = null;
		String domainName = null;
		int noOfFileds = 0;
		XMLParser outpars = null;
		try
		{
			engineName = parser.getValueOf("EngineName");
			parentfoldername = parser.getValueOf("ParentFolderIndex", "", true);
			folderName = parser.getValueOf("FolderName", "", true);
			processDefId = parser.getIntOf("ProcessDefId", 0, true);
			libId = parser.getIntOf("LibraryId", 0, true);
			
			// A count of zero means the request carries no DocumentLibraryInfo, which selects the
			// configuration branch below.
			noOfFileds = parser.getNoOfFields("DocumentLibraryInfo");
			
			// library details come from the input when present, otherwise from the SharePoint configuration
			if (noOfFileds != 0) {
				url = parser.getValueOf("URL", "", false);
				docLibName = parser.getValueOf("DocumentLibraryName", "", false);
				domainName = parser.getValueOf("DomainName", "", false);
				wsUrl = parser.getValueOf("ServiceUrl", "", false);
			} else {
				// Host, port and application server type come from the server's call broker data.
				// Together with the engine, session, process and library ids they are given to
				// SharePointProperty, whose property map supplies the service URL and whose
				// document library object supplies the rest.
				String hostname = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerName");
				String port = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
				String serverType = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("appServerType");
				SharePointProperty spObj = new SharePointProperty(engineName, parser.getValueOf("SessionId"), processDefId, libId, hostname, port, serverType);
				HashMap metaDataMap = spObj.getPropMap();
				
				System.out.println("addFolder :: spInfoMap :: " + metaDataMap);
				WFDocumentLibrary wfdoclibobj = spObj.getWfDocumentLibrary();
				// The map is raw, so a ServiceUrl entry that is not a String throws
				// ClassCastException here, and a missing entry leaves wsUrl null.
				wsUrl = (String) metaDataMap.get("ServiceUrl");
				url = wfdoclibobj.getUrl();
				docLibName = wfdoclibobj.getDocumentLibraryName();
				site = wfdoclibobj.getSite();
				domainName = wfdoclibobj.getDomainName();
			}
			
			nameSpace = "http://tempuri.org/CreateFolder";
			
			// The attribute XML carries the caller's credentials together with the target library
			// and folder names.
			attribXml = InvokeSharePointWS.getAddFolderAttribXml(user, pwd, url, docLibName, parentfoldername, folderName, domainName) ;
			String soapreq = "WFAddFolderSoapRequest.xml";
			soapreqMsg = InvokeSharePointWS.readFileAsResource(soapreq);
			// makeDoc fills the template text read just above with the attribute XML, so the
			// resource must be loaded before this step.
			soapreqMsg = WFXmlParseGen.makeDoc(soapreqMsg, attribXml);
			
			// Each method passes its own namespace value here, and it matches the template that
			// method loads.
			res = InvokeSharePointWS.sendSOAPRequest(wsUrl, soapreqMsg,nameSpace);
			res = InvokeSharePointWS.handleSpecialCharInXmlOut(res);
			outpars = new XMLParser();
			outpars.setInputXML(res);
			// The rest of the SOAP response is dropped and only this element's text is returned.
			res = outpars.getValueOf("CreateFolderResult" );
			
		} catch(Throwable e){
			// The catch adds no handling: runtime exceptions, errors and checked exceptions all
			// reach the caller as thrown.
			throw e;
		}
		return res;
	}
	
	@Override
	public String getDocumentList(XMLParser parser, String user, String pwd) throws JTSException, Exception {
		String wsUrl = null;
		String url = null;
		String docLibName = null;
		String folderIndex = null;
		String attribXml = null;
		String soapreqMsg = null;
		String res = null;
		String engineName = null;
		int processDefId = 0;
		int libId = 0;
		String nameSpace = null;
		XMLParser outpars = null;
		String domainName = null;
		String site = null;
		
		try {
			engineName = parser.getValueOf("EngineName");
			processDefId = parser.getIntOf("ProcessDefId", 0, true);
			libId = parser.getIntOf("LibraryId", 0, true);
			
			String hostname = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerName");
			String port = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
			String serverType = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("appServerType");

			SharePointProperty spObj = new SharePointProperty(engineName, parser.getValueOf("SessionId"), processDefId, libId, hostname, port, serverType);
			HashMap spInfoMap = spObj.getPropMap();

			System.out.println("addFolder :: spInfoMap :: " + spInfoMap);

			WFDocumentLibrary wfdoclibobj = spObj.getWfDocumentLibrary();

			// When FolderGuid is absent it becomes an empty string, which is passed on to the
			// attribute XML as is.
			folderIndex = parser.getValueOf("FolderGuid", "", true);			

			wsUrl = (String) spInfoMap.get("ServiceUrl");
			nameSpace = "http://tempuri.org/GetDocumentList";
			
			url = wfdoclibobj.getUrl();
			docLibName = wfdoclibobj.getDocumentLibraryName();
			site = wfdoclibobj.getSite();
			domainName = wfdoclibobj.getDomainName();
			
			// No parent or folder name is sent here, only the folder GUID, so listing is keyed by
			// identifier rather than by name.
			attribXml = InvokeSharePointWS.getDocumentListAttribXml(user, pwd, url, docLibName, folderIndex, domainName);
			String soapreq = "WFGetDocListSoapRequest.xml";
			soapreqMsg = InvokeSharePointWS.readFileAsResource(soapreq);
			soapreqMsg = WFXmlParseGen.makeDoc(soapreqMsg, attribXml);			
			res = InvokeSharePointWS.sendSOAPRequest(wsUrl, soapreqMsg,nameSpace);			
			res = InvokeSharePointWS.handleSpecialCharInXmlOut(res);
			
			System.out.println("[WFDMSLib]Soap Response " +  res);
			
			outpars = new XMLParser();
			outpars.setInputXML(res);
			// The result is returned as raw text; callers must parse any document entries it
			// contains themselves.
			res = outpars.getValueOf("GetDocumentListResult" );

		} catch (Throwable e) {
			throw e;			
		}
		return res;
	}
	
	@Override
	public String getSharePointMetaData(XMLParser parser, String user, String pwd) throws JTSException, Exception {
		String wsUrl = null;
		String url = null;
		String docLibName = null;
		String attribXml = null;
		String soapreqMsg = null;
		String res = null;
		String engineName = null;
		int processDefId = 0;
		int libId = 0;
		String nameSpace = null;
		XMLParser outpars = null;
		String domainName = null;
		String site = null;
		
		try {
			engineName = parser.getValueOf("EngineName");
			processDefId = parser.getIntOf("ProcessDefId", 0, true);
			libId = parser.getIntOf("LibraryId", 0, true);

			wsUrl = parser.getValueOf("ServiceUrl", "", true);
			nameSpace = "http://tempuri.org/GetDocLibMetaData";
			
			url = parser.getValueOf("URL", "", true);
			// The library name is read from the DocumentLibrary tag, not from DocumentLibraryName
			// as in addFolder and isDocLibExists, so requests for this operation must use that
			// tag.
			docLibName = parser.getValueOf("DocumentLibrary", "", true);
			site = parser.getValueOf("Site", "", true);
			domainName = parser.getValueOf("DomainName", "", true);
			
			attribXml = InvokeSharePointWS.getSharePointMetaDataAttribXml(user, pwd, url, docLibName, domainName);
			String soapreq = "WFGetMetaDataSoapRequest.xml";
			soapreqMsg = InvokeSharePointWS.readFileAsResource(soapreq);
			soapreqMsg = WFXmlParseGen.makeDoc(soapreqMsg, attribXml);			
			res = InvokeSharePointWS.sendSOAPRequest(wsUrl, soapreqMsg,nameSpace);			
			res = InvokeSharePointWS.handleSpecialCharInXmlOut(res);
			
			System.out.println("[WFDMSLib]Soap Response " +  res);
			
			outpars = new XMLParser();
			outpars.setInputXML(res);
			res = outpars.getValueOf("GetDocLibMetaDataResult" );

		} catch (Throwable e) {
			throw e;			
		}
		return res;
	}

	@Override
	public String isDocLibExists(XMLParser parser, String wsUrl, String user, String pwd) throws JTSException, Exception {
		String url = null;
		String attribXml = null;
		String soapreqMsg = null;
		String res = null;
		String docLibName = null;
		String nameSpace = null;
		XMLParser outpars = null;
		String domainName = null;
		try {
			nameSpace = "http://tempuri.org/IsDocLibExists";
			url = parser.getValueOf("URL", "", true);
			docLibName = parser.getValueOf("DocumentLibraryName", "", true);
			domainName = parser.getValueOf("DomainName", "", true);
			
			attribXml = InvokeSharePointWS.getIsDocLibExistsAttribXml(user, pwd, url, docLibName, domainName);
			String soapreq = "WFIsDocLibExistsSoapRequest.xml";
			soapreqMsg = InvokeSharePointWS.readFileAsResource(soapreq);

			soapreqMsg = WFXmlParseGen.makeDoc(soapreqMsg, attribXml);
			
			res = InvokeSharePointWS.sendSOAPRequest(wsUrl, soapreqMsg,nameSpace);
			res = InvokeSharePointWS.handleSpecialCharInXmlOut(res);
			System.out.println("[WFDMSLib]Soap Response " + res);
			outpars = new XMLParser();
			outpars.setInputXML(res);
			// The IsDocLibExistsResult text is returned as a string and is not converted to a
			// boolean, so callers must interpret its value themselves.
			res = outpars.getValueOf("IsDocLibExistsResult" );
		} catch (Throwable e) {
			throw e;			
		}
		return res;
	}

	@Override
	public String updateDocument(XMLParser parser, String uname, String pwd) throws JTSException, Exception {
			String url=null;
			String soapreqMsg=null,res=null;
			String attribXml = null, metaDataAPIXml = null;
			String nameSpace ="http://tempuri.org/UpdateDocument";
			String domainName = null;
			
			try
			{
				String engineName = parser.getValueOf("EngineName");			
				metaDataAPIXml = parser.getValueOf("MetaDataAPIInput", "", false);			
				// Here url holds the web service endpoint taken from ServiceUrl, not a library URL
				// as in the other methods.
				url = parser.getValueOf("ServiceUrl", "", false);
				domainName = parser.getValueOf("DomainName", "", false);
		        nameSpace = "http://tempuri.org/UpdateDocument";
		        
		        // The attribute XML is built from the metadata fragment and domain alone; neither
		        // library name nor URL is read for this operation.
		        attribXml = InvokeSharePointWS.getUpdateDocumentXml(metaDataAPIXml, domainName);
		        String soapreq = "WFUpdateDocSoapRequest.xml";		
		        soapreqMsg = InvokeSharePointWS.readFileAsResource(soapreq);
				soapreqMsg = WFXmlParseGen.makeDoc(soapreqMsg, attribXml);
				
				res = InvokeSharePointWS.sendSOAPRequest(url, soapreqMsg,nameSpace);
				res = InvokeSharePointWS.handleSpecialCharInXmlOut(res);
				System.out.println("[WFDMSLib]Soap Response " + res);
				
				XMLParser outpars = new XMLParser();
				outpars.setInputXML(res);
				res = outpars.getValueOf("UpdateDocumentResult" );
			}
			catch(Throwable e)
			{
				// As in the other operations, whatever was thrown propagates unchanged to the
				// caller.
				throw e;
			}
			return res;
	}
}
