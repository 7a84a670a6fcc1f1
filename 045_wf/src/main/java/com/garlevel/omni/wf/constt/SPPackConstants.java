/*
 * Holds the fixed names the SharePoint code looks things up by: the settings file name, the XML
 * element names read from that file and from workflow server replies, and the classpath names of
 * the SOAP request templates.
 */
package com.garlevel.omni.wf.constt;

/**
 * @Java File Name : SPPackConstants
 * @Java File Purpose : Interface for SharePoint Utility
 */
public interface SPPackConstants {

	/**
	 * Read from the JVM working directory by SharePointProperty's no-argument constructor, which
	 * passes the same literal rather than this constant.
	 */
	public static final String SPPACK_CONFIG_FILE = "SPpackConfig.xml";
	
	public static final String SPPACK_PROP_USERNAME = "UserName";
	public static final String SPPACK_PROP_DOMAIN = "Domain";
	public static final String SPPACK_PROP_LISTNAME = "ListName";
	/**
	 * AddDocument and GetDocument name nested blocks in the settings file, and each block holds
	 * its own ServiceUrl and SoapAction.
	 */
	public static final String SPPACK_PROP_ADDDOC = "AddDocument";
	public static final String SPPACK_PROP_GETDOC = "GetDocument";
	public static final String SPPACK_REQ_MAPPINGFILE = "SoapRequestMapping.xml";
	/**
	 * Also the element read from the WFGetDocLibraryInfo reply.
	 */
	public static final String SPPACK_PROP_SOAPURL = "ServiceUrl";
	public static final String SPPACK_PROP_SOAPACTION = "SoapAction";
	public static final String SPPACK_PROP_PROXYENABLED = "ProxyEnabled";
	public static final String SPPACK_PROP_PROXYHOST = "ProxyHost";
	public static final String SPPACK_PROP_PROXYPORT = "ProxyPort";
	public static final String SPPACK_PROP_PROXYUSER = "ProxyUser";
	public static final String SPPACK_PROP_PROXYPASSWORD = "ProxyPassword";
	/**
	 * Read with InvokeSharePointWS.readFileAsResource and filled by WFXmlParseGen.makeDoc.
	 */
	public static final String SPPACK_SOAPREQ_ADDDOC = "WFAddDocSoapRequest.xml";
	public static final String SPPACK_SOAPREQ_GETDOC = "WFGetDocSoapRequest.xml";
	
}
