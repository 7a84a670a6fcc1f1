/*
 * Uploads documents to, and downloads them from, a SharePoint document library through a SOAP web
 * service. Each operation builds an attribute XML with InvokeSharePointWS and merges it into a
 * classpath template with WFXmlParseGen.makeDoc. It then posts the request, cleans the reply with
 * SPpackUtil, and counts only a Status of 0 as success. Add and get each come in two forms: one
 * asks the workflow server for the service URL and library through SharePointProperty, and the
 * other takes those values directly. The main methods are hand-run drivers.
 */
package com.garlevel.omni.wf.util;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.wf.constt.SPPackConstants;
import com.garlevel.omni.wf.data.SharePointProperty;
import com.garlevel.omni.wf.data.WFDocumentLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class :: SPISDocumentTxn Purpose :: Process various document transactions
 * with the SharePoint Repository
 */

public class SPISDocumentTxn {

	/**
	 * Shows that assigning one list to another shares a single list: both lines print [1, 2, 3].
	 */
	public static void main2(String[] args) {

		System.out.println("asds");
		
		ArrayList aList = new ArrayList();
		ArrayList tList = new ArrayList();
		
		tList = aList;
		tList.add("1");
		tList.add("2");
		tList.add("3");
		
		System.out.println("aList :: "+aList);
		System.out.println("tList :: "+tList);
		
	}
	/**
	 * Manual driver: fetches one document by GUID into docPath, then exits the JVM. The first
	 * argument is a live session of the cabinet.
	 */
	public static void main(String[] args) {
		String response = null;

		try {
			String docName= "Test111";
			System.out.println("Document Name::"+docName);
			String docPath= "D:\\doctest.txt";
			String documentGuid  = "1C386378-A8E3-4F76-99B9-41F36AC3066E";
			String userName  	= "demo.user";
			String password   	= "<PASSWORD>";
			String engineName 	= "sharepointcab";
			String appServerIp 	= "192.168.73.201";
			int appServerPort 	= 1099;
			String appServerType = "JBoss";
			int processDefId = 6;
			int libraryId = 2;
			OutputStream outStream = null;
			String sessionId = args.length > 0 ? args[0] : ""; // a live session of the cabinet (WMConnect)
			
			// outStream is null here, so the document is only written to docPath.
			response =  getDocument_MT(appServerIp, appServerPort, appServerType, engineName, sessionId, processDefId, libraryId, documentGuid, docPath, userName, password, outStream);
			
			System.out.println("********************");

			System.out.println("\n\n\n RESPONSE OLD BAPI_PO_GETDETAIL :- \n\n\n"
					+ response + "\n\n\n");
			System.out.println("********************");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even after an exception, so the exit code is 0 either way.
		System.exit(0);

	}
	
	/**
	 * Sets up local values but sends no request, so it prints a null response and exits.
	 */
	public static void main1(String args[]) throws JPISException {

		String response = null;
		try {
			String documentGuid = "643AD691-554D-4C46-AAD1-96A1655D0E";
			documentGuid = "7AC617BA-46FF-4F36-96DF-58486B25A551";
			String docPath = "D:\\Image12345.tif";
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			String userName		= "administrator";
			String password 	= "<PASSWORD>";
			
			System.out.println("********************");

			System.out.println("\n\n\n RESPONSE OLD BAPI_PO_GETDETAIL :- \n\n\n"
					+ response + "\n\n\n");
			System.out.println("********************");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);

	}
	
	
	/**
	 * Looks up the service URL and library settings through SharePointProperty (on the caller's
	 * live session sessionId), uploads the file, and returns the Output value when Status is 0.
	 */
	public static String addDocument_MT(String appServerIp, int appServerPort, String appServerType, String engineName, String sessionId, int processDefId, int libraryId, String folderGuid, String docName, String docPath, String userName, String password)
	throws IOException, Exception
	{
		String soapRequest = null;
		String response = null;
		String fetchAttribXml = null;
		String returnStr = null;
		try
		{	String encodedData = null;
		
			// The file is encoded before the library lookup and the SOAP call.
			encodedData = SPpackUtil.encodedData(docPath);
			String docType   = null;
			// The type is the text after the last dot: "C:\docs\report.pdf" gives "pdf". A file
			// name with no dot has an empty type.
			docType 		= docPath.lastIndexOf(".") <= docPath.lastIndexOf(File.separator) ? "" : docPath.substring(docPath.lastIndexOf(".")+1);
			if(docName == null || docName.trim().equals("")){
				// A blank name falls back to the file name without its extension: "report.pdf"
				// becomes "report". A file name with no dot is kept whole.
				docName			= docPath.substring(docPath.lastIndexOf(File.separator)+1);
				docName			= docName.lastIndexOf(".") < 0 ? docName : docName.substring(0, docName.lastIndexOf("."));
			}
			
			// A new SharePointProperty is built for each call, so every upload makes its own round
			// trip to the workflow server. The port is passed as text, so 1099 becomes "1099".
			SharePointProperty spProperty = new SharePointProperty(engineName, sessionId, processDefId, libraryId, appServerIp, String.valueOf(appServerPort), appServerType);
			HashMap spInfoMap = spProperty.getPropMap();
			WFDocumentLibrary docLibrary = spProperty.getWfDocumentLibrary();
			
			String serviceUrl = (String)spInfoMap.get(SPPackConstants.SPPACK_PROP_SOAPURL);
			// The action is fixed here; the SoapAction values from the settings file are not used.
			String soapAction = "http://tempuri.org/AddDocument";
			String url = docLibrary.getUrl();
			String listName = docLibrary.getDocumentLibraryName();
			String site = docLibrary.getSite();
			String domainName = docLibrary.getDomainName();
			
			System.out.println("domnain :" + domainName);
			System.out.println("listName :" + listName);
			
			fetchAttribXml		=	InvokeSharePointWS.getAddDocumentAttribXml(userName, password, url, listName, folderGuid, encodedData, docName, docType, domainName);
			String mappingXml = InvokeSharePointWS.readFileAsResource(SPPackConstants.SPPACK_SOAPREQ_ADDDOC);
			// Merges the attributes (credentials, library, folder GUID, encoded content, name and
			// type) into the AddDocument template.
			soapRequest = WFXmlParseGen.makeDoc(mappingXml, fetchAttribXml);
			
			System.out.println("SOAP Request prepared for addDocument");

			System.out.println("SOAPUrl for addDocument::"+serviceUrl);
			System.out.println("SOAPAction for addDocument::"+soapAction);
			response = InvokeSharePointWS.sendSOAPRequest(serviceUrl, soapRequest, soapAction);
			// Cleaned before parsing, because XMLParser reads the reply from this string.
			response = SPpackUtil.handleSpecialCharInXml(response);
			
			XMLParser outParser = new XMLParser(response);
			// Any Status other than 0 is an error. A missing Status defaults to -1, as in
			// getDocument_MT.
			int status		= outParser.getIntOf("Status", -1, false);
			if(status != 0)
				throw new Exception("Error in AddDocument webservice");
			
			// Returned unchanged to the caller.
			returnStr = outParser.getValueOf("Output");
			
		}
		catch (Throwable e) {
			throw e;
		}
		return returnStr;		
	}

	/**
	 * The same upload without the workflow server lookup. The caller supplies serviceUrl and the
	 * library fields, so no session is needed.
	 */
	public static String addDocument_MT(String serviceUrl, String url, String listName, String folderGuid, String docName, String docPath, String userName, String password, String domainName) 
	throws IOException, Exception
	{
		String soapRequest = null;
		String response = null;
		String fetchAttribXml = null;
		String returnStr = null;
		try
		{	String encodedData = null;
		
			encodedData = SPpackUtil.encodedData(docPath);
			String docType   = null;
			// Same derivation as the other overload: "/tmp/a.b.txt" gives type "txt" and, for a
			// blank docName, the name "a.b".
			docType 		= docPath.lastIndexOf(".") <= docPath.lastIndexOf(File.separator) ? "" : docPath.substring(docPath.lastIndexOf(".")+1);
			if(docName == null || docName.trim().equals("")){
				docName			= docPath.substring(docPath.lastIndexOf(File.separator)+1);
				docName			= docName.lastIndexOf(".") < 0 ? docName : docName.substring(0, docName.lastIndexOf("."));
			}
			
			
			String soapAction = "http://tempuri.org/AddDocument";
			
			System.out.println("domnain :" + url);
			System.out.println("listName :" + listName);
			
			fetchAttribXml		=	InvokeSharePointWS.getAddDocumentAttribXml(userName, password, url, listName, folderGuid, encodedData, docName, docType, domainName);
			String mappingXml = InvokeSharePointWS.readFileAsResource(SPPackConstants.SPPACK_SOAPREQ_ADDDOC);
			soapRequest = WFXmlParseGen.makeDoc(mappingXml, fetchAttribXml);
			
			System.out.println("SOAP Request prepared for addDocument");

			System.out.println("SOAPUrl for addDocument::"+serviceUrl);
			System.out.println("SOAPAction for addDocument::"+soapAction);
			// Sent to the caller's serviceUrl, not to a ServiceUrl from the settings file.
			response = InvokeSharePointWS.sendSOAPRequest(serviceUrl, soapRequest, soapAction);
			response = SPpackUtil.handleSpecialCharInXml(response);
			
			XMLParser outParser = new XMLParser(response);
			// Same rule: a reply without Status counts as -1 and throws.
			int status		= outParser.getIntOf("Status", -1, false);
			if(status != 0)
				throw new Exception("Error in AddDocument webservice");
			
			returnStr = outParser.getValueOf("Output");
			
		}
		catch (Throwable e) {
			throw e;
		}
		return returnStr;		
	}
	
	/**
	 * Writes the decoded document to docPath and, if given, copies it to outStream. Returns the
	 * raw SOAP response, not the document bytes. The library comes from SharePointProperty, on the
	 * caller's live session sessionId.
	 */
	public static String getDocument_MT(String   appServerIp,
			int	appServerPort,
			String    appServerType,
			String engineName, 
			String sessionId,
			int processDefId, 
			int libraryId,
			String documentGuid, 
			String docPath,
			String	   userName, 
		    String	   password,
		    OutputStream outStream) 
			throws IOException, Exception{
		
		FileOutputStream fos = null;
		String soapRequest		= null;
		String response 		= null;
		String fetchAttribXml	= null;
		try
		{
			// If the workflow server lookup throws, the method fails here, before any SharePoint
			// call and before docPath is touched.
			SharePointProperty spProperty = new SharePointProperty(engineName, sessionId, processDefId, libraryId, appServerIp, String.valueOf(appServerPort), appServerType);
			HashMap spInfoMap = spProperty.getPropMap();
			WFDocumentLibrary docLibrary = spProperty.getWfDocumentLibrary();
			
			String serviceUrl = (String)spInfoMap.get(SPPackConstants.SPPACK_PROP_SOAPURL);
			String soapAction = "http://tempuri.org/GetDocument";
			String url = docLibrary.getUrl();
			String listName = docLibrary.getDocumentLibraryName();
			String site = docLibrary.getSite();
			String domainName = docLibrary.getDomainName();

			System.out.println("url::: " + url);
			System.out.println("listName::: " + listName);
			
			// A download needs only the document GUID plus the library and credentials; no folder
			// is sent.
			fetchAttribXml = InvokeSharePointWS.getDocumentAttribXml(userName, password, url, listName, documentGuid, domainName);
			String mappingXml = InvokeSharePointWS.readFileAsResource(SPPackConstants.SPPACK_SOAPREQ_GETDOC);
			soapRequest = WFXmlParseGen.makeDoc(mappingXml, fetchAttribXml);
			
			// Posted with the fixed GetDocument action.
			response = InvokeSharePointWS.sendSOAPRequest(serviceUrl, soapRequest, soapAction);
			response = SPpackUtil.handleSpecialCharInXml(response);
			XMLParser outParser = new XMLParser(response);
			
			int status		= outParser.getIntOf("Status", -1, false);
			if(status != 0)
				throw new Exception("Error in getDocument webservice");
			
			// Output holds the document content as encoded text, and EncodeImage.decodeImageData
			// turns it back into bytes.
			String encodedData = outParser.getValueOf("Output");
			
			byte[] decodedBytes = EncodeImage.decodeImageData(encodedData);
			
			// Creates or overwrites docPath. The file is written before outStream gets the bytes,
			// so if the file write fails, nothing reaches outStream.
			fos = new FileOutputStream(docPath);
			fos.write(decodedBytes);
			fos.close();
		
			if (outStream != null) {
				// Array.getLength equals decodedBytes.length here, so the whole document is
				// copied.
				outStream.write(decodedBytes, 0, Array.getLength(decodedBytes));
				outStream.flush();
			}
		} finally {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			// The caller's stream is closed here even on success, so a stream passed in cannot be
			// written to afterwards.
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
		}
		// Returns the cleaned SOAP reply, which still holds the encoded Output, not the decoded
		// bytes.
		return response;
	}
	
	/**
	 * The download counterpart that takes the service URL and library fields directly, with no
	 * workflow server lookup or session.
	 */
	public static String getDocument_MT(String   serviceUrl, String url, String listName, String documentGuid, String docPath, String userName, 
		    String password, String domainName, OutputStream outStream
			)
			throws IOException, Exception{
		
		FileOutputStream fos = null;
		String soapRequest		= null;
		String response 		= null;
		String fetchAttribXml	= null;
		try
		{
			
			String soapAction = "http://tempuri.org/GetDocument";

			
			fetchAttribXml = InvokeSharePointWS.getDocumentAttribXml(userName, password, url, listName, documentGuid, domainName);
			String mappingXml = InvokeSharePointWS.readFileAsResource(SPPackConstants.SPPACK_SOAPREQ_GETDOC);
			soapRequest = WFXmlParseGen.makeDoc(mappingXml, fetchAttribXml);
			System.out.println("soapRequest prepared for getDocument");
			
			response = InvokeSharePointWS.sendSOAPRequest(serviceUrl, soapRequest, soapAction);
			response = SPpackUtil.handleSpecialCharInXml(response);
			XMLParser outParser = new XMLParser(response);
			
			// A Status other than 0, or none at all, throws before the file is created.
			int status		= outParser.getIntOf("Status", -1, false);
			if(status != 0)
				throw new Exception("Error in getDocument webservice");
			
			String encodedData = outParser.getValueOf("Output");
			
			byte[] decodedBytes = EncodeImage.decodeImageData(encodedData);
			
			// Same order as the other overload: file first, then the optional stream, and both are
			// closed in finally.
			fos = new FileOutputStream(docPath);
			fos.write(decodedBytes);
			fos.close();
		
			if (outStream != null) {
				outStream.write(decodedBytes, 0, Array.getLength(decodedBytes));
				outStream.flush();
			}
		} finally {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
		}
		return response;
	}
	
	
	/**
	 * Takes a JTS connection and an index but ignores them, and always returns an empty string.
	 */
	@SuppressWarnings("finally")
	public static String deleteDocument_MT(JtsConnection JtsCon, String JtsAddress, short JtsPortId, String cabinetName, JPISIsIndex IsIndex)
			throws JPISException
	{
		return "";

	}

}
