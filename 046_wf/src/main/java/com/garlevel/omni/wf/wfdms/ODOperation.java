/*
 * Implements the WFDMSImpl operations for a back end reached through WFDMSCallBroker, and only
 * addFolder does any work. addDocument, getDocumentList, getSharePointMetaData, isDocLibExists and
 * updateDocument each return an empty string without reading their arguments. addFolder pulls the
 * engine name, session id, parent folder index and folder name from the request parser. It reads
 * the JNDI server name, port and app server type from the shared WFServerProperty call-broker
 * settings, then forwards the request that CreateXML.NGOAddFolder builds.
 */
package com.garlevel.omni.wf.wfdms;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.wf.srvr.WFDMSCallBroker;
import com.garlevel.omni.wf.util.xml.api.CreateXML;

public class ODOperation extends WFDMSImpl
{
	public ODOperation(){}
    @Override
    public String addDocument(String inputxml) {
        return "";
    }

    @Override
    public String addFolder(XMLParser parser, String sUName, String sUpass) throws JTSException, Exception
    {
    	String strXml=null;
    	String sSessionId=null;
		String parentFolderIndex = null;
		String strFolderName = null;
		String sAppServerName = null;
		String sAppServerType=null;
		String sAppServerPort = null;
    	String sEngName=parser.getValueOf("EngineName");
    	sSessionId=parser.getValueOf("SessionId","",false);
    	parentFolderIndex = parser.getValueOf("ParentFolderIndex","",true);
		strFolderName = parser.getValueOf("FolderName","",true);

		sAppServerName = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerName");
		sAppServerPort=WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
		sAppServerType = WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("appServerType");
    	// A new broker is built on each call from the current shared settings, so a changed
    	// property is picked up by the next addFolder. The broker's response is returned
    	// unchanged, and any exception it throws passes straight to the caller.
    	WFDMSCallBroker wfDmsCallBroker = new WFDMSCallBroker(sAppServerName,sAppServerPort,sAppServerType);
    	strXml=wfDmsCallBroker.execute(CreateXML.NGOAddFolder(sEngName,sSessionId,strFolderName,parentFolderIndex,"").toString());
    	return strXml;
    }
    @Override
    public String getDocumentList(XMLParser inputXML, String sUName, String sUpass) throws JTSException, Exception {
        return "";
    }
    @Override
    public String getSharePointMetaData(XMLParser inputXML, String sUName, String sUPwd) throws JTSException, Exception {
        return "";
    }

    @Override
    public String isDocLibExists(XMLParser inputXML,String soapUrl, String sUName, String sUpass) throws JTSException, Exception {
        return "";
    }
    @Override
    public String updateDocument(XMLParser inputXML, String sUName, String sUpass) throws JTSException, Exception {
        return "";
    }
}
