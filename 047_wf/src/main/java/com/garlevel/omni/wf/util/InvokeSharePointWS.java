/*
 * Builds XML payloads for a SOAP folder and document service and posts them over HTTP. There are
 * two payload shapes. Complete SOAP envelopes are built directly in code. Flat <Attributes>
 * documents are instead merged into a template file through WFXmlParseGen.makeDoc. Every field
 * value passes through handleSpecialCharInXmlIn before it is appended, so markup characters in
 * user input cannot change the structure. sendSOAPRequest posts a finished string as UTF-8 and
 * returns the response body, answering authentication challenges through the nested
 * HttpAuthenticateProxy. readFileData and readFileAsResource load templates from the file system
 * or the classpath.
 */
package com.garlevel.omni.wf.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

/**
 * The class holds only static helpers and one nested Authenticator, so there is no instance state
 * to set up or share between calls.
 */
public class InvokeSharePointWS {

	/**
	 * Builds an add-folder attribute document from fixed sample values, merges it into a template
	 * file, and prints both strings to standard output.
	 */
	public static void main(String args[]) {
		String SOAPUrl = "http://192.168.4.193:8000/Service1.asmx";
		String SOAPXmlString = null;
		String response = null;
		String soapAction = "http://tempuri.org/CreateFolder";
		try {

			String userName = "supervisor";
			String password = "supervisor$%&&^";
			String url = "url$%@&";
			String listName = "listNa&me";
			String folderGuid = "folderGuid";
			String folderName = "folderName##";
			String domainName = "domainName%$";
			// In the printed XML, each & in these values appears as &amp;, while $, %, # and @
			// pass through unchanged.
			String fetchAttribXml = getAddFolderAttribXml(userName, password,
					url, listName, folderGuid, folderName, domainName);

			System.out.println("fetchAttribXml :: " + fetchAttribXml);

			// The template is read as UTF-8 and must already exist at this path, or a
			// FileNotFoundException goes to the catch below.
			String mappingXml = readFileData("d:\\WFAddFolderSoapRequest.xml");
			// makeDoc receives the raw template and the escaped attribute XML; its result is the
			// exact string that would be posted.
			SOAPXmlString = WFXmlParseGen.makeDoc(mappingXml, fetchAttribXml);

			System.out.println("soapRequest :: " + SOAPXmlString);
			System.exit(0);
			// The SOAPAction header value is passed separately from the body, because the service
			// routes on the header.
			response = sendSOAPRequest(SOAPUrl, SOAPXmlString, soapAction);
			System.out.println("********************");
			System.out
					.println("\n\n\n RESPONSE OLD BAPI_PO_GETDETAIL :- \n\n\n"
							+ response + "\n\n\n");
			System.out.println("********************");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * Posts SOAPXmlString as UTF-8 and returns the whole response body as one string. The
	 * connection is closed whether the call succeeds or throws. A URL that is not http or https
	 * fails at the cast with a ClassCastException. An HTTP error status makes getInputStream throw
	 * an IOException instead of returning the error body.
	 */
	public static String sendSOAPRequest(String SOAPUrl, String SOAPXmlString,
			String SOAPAction) throws Exception {
		URL url = new URL(SOAPUrl);
		URLConnection connection = url.openConnection();
		System.out.println("Connection established >> " + connection);

		// The cast only holds for http and https URLs; a scheme such as file yields another
		// URLConnection type.
		HttpURLConnection httpConn = (HttpURLConnection) connection;
		// The credentials answer this connection's challenges only, and only from the service's host.
		httpConn.setAuthenticator(new HttpAuthenticateProxy(url));

		// Build the request
		byte[] b = SOAPXmlString.getBytes("UTF8");
		// the request carries credentials, so only its size is logged
		System.out.println("\n\nRequest length >> " + b.length + "\n\n");

		// Content-Length is the encoded byte count, not String.length(). For example, "é" is one
		// char but two UTF-8 bytes, so using the char count would cut the body short.
		httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
		httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		httpConn.setRequestProperty("SOAPAction", SOAPAction);
		httpConn.setRequestMethod("POST");
		// These setters must all run before getOutputStream below opens the connection; afterwards
		// HttpURLConnection rejects them with IllegalStateException.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);

		// Send the request
		OutputStream out = null;
		BufferedReader in = null;
		try {
			out = httpConn.getOutputStream();
			out.write(b);
			// Closing the output stream ends the request body, so the server can answer before the
			// response is read.
			out.close();
			// The response is decoded as UTF-8, matching the request.
			InputStreamReader isr = new InputStreamReader(
					httpConn.getInputStream(), "UTF-8");

			in = new BufferedReader(isr);
			String inputLine = null;
			// 200 is only the starting capacity; the buffer grows to fit any response size.
			StringBuffer response = new StringBuffer(200);
			while ((inputLine = in.readLine()) != null) {
				// readLine strips line terminators and nothing is put back, so a body "a\nb" is
				// returned as "ab".
				response.append(inputLine);
			}
			in.close();

			return response.toString();
		} finally {
			// out stays null if getOutputStream threw; otherwise this second close follows the
			// normal close, and any IOException from it is ignored.
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException ignored) { }
			}
			// disconnect runs on both the success and the failure path, releasing the underlying
			// socket.
			httpConn.disconnect();
		}
	}

	/**
	 * Copies until end of stream, 256 bytes at a time, and closes neither stream; the caller owns
	 * both. It locks in first and then out, so any other code that locks the same two streams
	 * should take them in that order.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		synchronized (in) {
			synchronized (out) {
				byte[] buffer = new byte[256];
				while (true) {
					// read returns -1 at end of stream, otherwise 1 to 256 bytes. Only the first
					// bytesRead bytes are written, so a short final read never writes stale buffer
					// content.
					int bytesRead = in.read(buffer);
					if (bytesRead == -1)
						break;
					out.write(buffer, 0, bytesRead);
				}
			}
		}
	}

	/**
	 * Builds a complete CreateFolder envelope without any template. Child elements appear in the
	 * order UserName, Password, Domain, ListName, FolderGuid, FolderName. A null argument yields
	 * an empty element, not a missing one.
	 */
	public static String getAddFolderRequest(String userName, String password,
			String domain, String listName, String folderGuid, String folderName) {

		StringBuffer buffer = new StringBuffer(500);
		// The tem prefix is bound to the same namespace that prefixes the SOAPAction value used in
		// main, and every operation element below is written under it.
		buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
		buffer.append("<soapenv:Header/>");
		buffer.append("<soapenv:Body>");
		buffer.append("<tem:CreateFolder>");
		buffer.append("<tem:UserName>");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</tem:UserName>");
		buffer.append("<tem:Password>");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</tem:Password>");
		buffer.append("<tem:Domain>");
		buffer.append(handleSpecialCharInXmlIn(domain));
		buffer.append("</tem:Domain>");
		buffer.append("<tem:ListName>");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</tem:ListName>");
		buffer.append("<tem:FolderGuid>");
		buffer.append(handleSpecialCharInXmlIn(folderGuid));
		buffer.append("</tem:FolderGuid>");
		buffer.append("<tem:FolderName>");
		buffer.append(handleSpecialCharInXmlIn(folderName));
		buffer.append("</tem:FolderName>");
		buffer.append("</tem:CreateFolder>");
		buffer.append("</soapenv:Body>");
		buffer.append("</soapenv:Envelope>");
		return buffer.toString();
	}

	/**
	 * Template-based variant: reads filePath as UTF-8 and merges attribXml into it. attribXml is
	 * not escaped here, so it must already be well-formed XML, such as the output of
	 * getAddFolderAttribXml.
	 */
	public static String getAddFolderRequest(String filePath, String attribXml)
			throws IOException {
		// The buffer only wraps the single merged string; the result equals makeDoc's output.
		StringBuffer buffer = new StringBuffer(500);
		String mappingXml = readFileData(filePath);
		buffer.append(WFXmlParseGen.makeDoc(mappingXml, attribXml));
		return buffer.toString();
	}

	/**
	 * Same envelope layout as the CreateFolder builder, but for GetDocumentList and without a
	 * FolderName element.
	 */
	public static String getDocumentListRequest(String userName,
			String password, String domain, String listName, String folderGuid) {
		StringBuffer buffer = new StringBuffer(500);
		buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
		buffer.append("<soapenv:Header/>");
		buffer.append("<soapenv:Body>");
		buffer.append("<tem:GetDocumentList>");
		buffer.append("<tem:UserName>");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</tem:UserName>");
		buffer.append("<tem:Password>");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</tem:Password>");
		buffer.append("<tem:Domain>");
		buffer.append(handleSpecialCharInXmlIn(domain));
		buffer.append("</tem:Domain>");
		buffer.append("<tem:ListName>");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</tem:ListName>");
		buffer.append("<tem:FolderGuid>");
		buffer.append(handleSpecialCharInXmlIn(folderGuid));
		buffer.append("</tem:FolderGuid>");
		buffer.append("</tem:GetDocumentList>");
		buffer.append("</soapenv:Body>");
		buffer.append("</soapenv:Envelope>");
		return buffer.toString();
	}

	/**
	 * Loads the whole file into memory and decodes it as UTF-8. A missing file throws
	 * FileNotFoundException before any stream is created.
	 */
	public static String readFileData(String fileLocation) throws IOException {
		FileInputStream fin = new FileInputStream(fileLocation);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		copy(fin, bout);
		fin.close();
		byte[] b = bout.toByteArray();
		// Byte sequences that are not valid UTF-8 are replaced with U+FFFD rather than causing an
		// exception.
		String xmlStr = new String(b, "UTF-8");
		return xmlStr;
	}

	/**
	 * Produces an <Attributes> document with one child element per value, and every child carries
	 * the same fixed attribute set copied verbatim. The output order is UserName, Password, url,
	 * listname, domainName, folderguid, foldername, which differs from the parameter order.
	 * Element names mix case (UserName but listname), and XML is case-sensitive, so they must stay
	 * exactly as written.
	 */
	public static String getAddFolderAttribXml(String userName,
			String password, String url, String listName, String folderGuid,
			String folderName, String domainName) {
		// 100 is only the starting capacity; the StringBuffer grows as the appends exceed it.
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(folderGuid));
		buffer.append("</folderguid>");
		buffer.append("<foldername  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(folderName));
		buffer.append("</foldername>");
		buffer.append("</Attributes>");
		return buffer.toString();
	}

	/**
	 * Same as the add-folder attribute document without the foldername element, with domainName
	 * still placed before folderguid.
	 */
	public static String getDocumentListAttribXml(String userName,
			String password, String url, String listName, String folderGuid,String domainName) {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(folderGuid));
		buffer.append("</folderguid>");
		
		buffer.append("</Attributes>");
		return buffer.toString();
	}

	
	/**
	 * Delegates with a null domain, which produces an empty domainName element.
	 */
	public static String getAddDocumentAttribXml(String userName,
			String password, String url, String listName, String folderGuid,
			String encodedData, String docName, String docType) {
		
		return getAddDocumentAttribXml(userName, password, url, listName, folderGuid, encodedData, docName, docType,null);
	}
	
	/**
	 * Extends the common fields with DocumentContent, DocumentName and DocumentType. encodedData
	 * is escaped like any other value and held whole in memory, so the buffer grows to the full
	 * content size.
	 */
	public static String getAddDocumentAttribXml(String userName,
			String password, String url, String listName, String folderGuid,
			String encodedData, String docName, String docType,String domainName) {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(folderGuid));
		buffer.append("</folderguid>");
		buffer.append("<DocumentContent  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(encodedData));
		buffer.append("</DocumentContent>");
		buffer.append("<DocumentName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(docName));
		buffer.append("</DocumentName>");
		buffer.append("<DocumentType  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(docType));
		buffer.append("</DocumentType>");
		buffer.append("</Attributes>");
		return buffer.toString();
	}

	
	
	/**
	 * Delegates with a null domain, giving an empty domainName element.
	 */
	public static String getDocumentAttribXml(String userName, String password, String url, String listName, String documentGuid){
		return getDocumentAttribXml(userName,password,url,listName,documentGuid,null);
	}

	/**
	 * Emits the five common fields followed by DocumentGuid, in the same element layout as the
	 * other attribute builders.
	 */
	public static String getDocumentAttribXml(String userName, String password, String url, String listName, String documentGuid,String domainName){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("<DocumentGuid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(documentGuid));
		buffer.append("</DocumentGuid>");
		buffer.append("</Attributes>");
		return buffer.toString();
	}
	
	
	/**
	 * Emits only the five common fields; for equal arguments the output is identical to
	 * getIsDocLibExistsAttribXml.
	 */
	public static String getSharePointMetaDataAttribXml(String userName, String password, String url, String listName,String domainName){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("</Attributes>");
		return buffer.toString();
	}
	

	/**
	 * Emits only the five common fields, the same string that getSharePointMetaDataAttribXml
	 * builds for equal arguments.
	 */
	public static String getIsDocLibExistsAttribXml(String userName, String password, String url, String listName,String domainName){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(userName));
		buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(password));
		buffer.append("</Password>");
		buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(url));
		buffer.append("</url>");
		buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(listName));
		buffer.append("</listname>");
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		buffer.append("</Attributes>");
		return buffer.toString();
	}
	
	/**
	 * inputXml is escaped and embedded as text, not as child elements. For example, "<a/>" is
	 * stored as "&lt;a/&gt;".
	 */
	public static String getUpdateDocumentXml(String inputXml,String domainName){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<Attributes>");
		buffer.append("<inputxml Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		// handleSpecialCharInXmlOut reverses this escaping, so a reader of inputxml can recover
		// the original markup.
		buffer.append(handleSpecialCharInXmlIn(inputXml));
		buffer.append("</inputxml>");
		
		buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
		buffer.append(handleSpecialCharInXmlIn(domainName));
		buffer.append("</domainName>");
		
		
		buffer.append("</Attributes>");
		return buffer.toString();
		
	}
	
	/**
	 * Expects a non-null string, unlike handleSpecialCharInXmlIn, which maps null to "".
	 */
	public static String handleSpecialCharInXmlOut(String strXml) {
		// Only these five named entities are decoded; numeric references such as &#60; pass
		// through unchanged. &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<",
		// which keeps handleSpecialCharInXmlOut(handleSpecialCharInXmlIn(s)) equal to s.
		strXml = strXml.replace("&lt;", "<");
		strXml = strXml.replace("&gt;", ">");
		strXml = strXml.replace("&quot;", "\"");
		strXml = strXml.replace("&apos;", "'");
		strXml = strXml.replace("&amp;", "&");
		return strXml;
	}
	/**
	 * Makes a value safe as element text or attribute content. For example, Tom & "Jerry" becomes
	 * Tom &amp; &quot;Jerry&quot;.
	 */
	public static String handleSpecialCharInXmlIn(String strXml) {
		// missing values (e.g. no domain) become empty elements
		if (strXml == null)
			return "";
		// & must be replaced first. Otherwise the & inside the &lt;, &gt;, &quot; and &apos;
		// produced below would be escaped again. For example, "a<b" would come out as "a&amp;lt;b"
		// instead of "a&lt;b".
		strXml = strXml.replace("&", "&amp;");
		strXml = strXml.replace("<", "&lt;");
		strXml = strXml.replace(">", "&gt;");
		strXml = strXml.replace("\"", "&quot;");
		strXml = strXml.replace("'", "&apos;");
		return strXml;
	}

	/**
	 * This supplies the fixed credential pair to a challenge from the service's own host and port
	 * only, never to a proxy or another host.
	 */
	public static class HttpAuthenticateProxy extends Authenticator {
		/**
		 * Holds the service URL whose host and port a challenge must match before credentials are
		 * given.
		 */
		private final URL service;

		public HttpAuthenticateProxy(URL service) {
			this.service = service;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			if (getRequestorType() != RequestorType.SERVER || !service.getHost().equalsIgnoreCase(getRequestingHost())
					|| (service.getPort() == -1 ? service.getDefaultPort() : service.getPort()) != getRequestingPort())
				return null;
			// A new PasswordAuthentication is created on each matching challenge.
			return new PasswordAuthentication("administrator",
					"<password>".toCharArray());
		}
	}
	/**
	 * Loads a classpath resource through the class loader, so fileName is resolved from the
	 * classpath root without a leading slash. A missing resource returns "" without an error. On
	 * an IOException the trace is printed and the lines read so far are returned. Lines are joined
	 * without separators and decoded with the platform default charset, unlike readFileData, which
	 * uses UTF-8.
	 */
	public static String readFileAsResource(String fileName) {
        String line = "";
        InputStream input = InvokeSharePointWS.class.getClassLoader().getResourceAsStream(fileName);
        BufferedReader  bReader = null;  
        StringBuffer temp = new StringBuffer();
        try {
        	// getResourceAsStream returns null when no resource has that name; the method then
        	// skips straight to returning the empty buffer.
        	if(input !=null){
        		bReader = new BufferedReader(
        				new InputStreamReader(input));
        		line = bReader.readLine();
		        while(line != null){
		        	 temp.append(line);
		        	 line = bReader.readLine();
		        }
        	}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}finally {
			try {
                		if(bReader!=null)
                		{
                    		// Closing the reader also closes the wrapped input stream. The
                    		// separate close of input covers the case where no reader was ever
                    		// created.
                    		bReader.close();
                    		bReader = null;
                		}

			} catch (Exception ignored) { }

			try {
                		if(input!=null)
                		{
                    		input.close();
                    		input = null;
                 	}

			} catch (Exception ignored) { }
        }
        return temp.toString();
	}
}// End of class InvokeSharePointWS
