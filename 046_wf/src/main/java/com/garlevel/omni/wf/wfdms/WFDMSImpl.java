/*
 * Declares the document-management operations that ODOperation and SharePointOperation implement,
 * so a caller can hold a WFDMSImpl and choose the back end by subclass. Each method returns its
 * result as a string, and isDocLibExists also takes the service URL to call.
 */
package com.garlevel.omni.wf.wfdms;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

public abstract class WFDMSImpl
{
    public abstract String addFolder(XMLParser inputXML,String sUName, String sUpass) throws JTSException, Exception;
    public abstract String addDocument(String strInputXml);
    public abstract String getDocumentList(XMLParser inputXML,String sUName, String sUpass) throws JTSException, Exception;
    public abstract String getSharePointMetaData(XMLParser inputXML,String sUName, String sUpass) throws JTSException, Exception;
    public abstract String isDocLibExists(XMLParser inputXML,String url, String sUName, String sUpass) throws JTSException, Exception;
    public abstract String updateDocument(XMLParser inputXML,String sUName, String sUpass) throws JTSException, Exception;
}
