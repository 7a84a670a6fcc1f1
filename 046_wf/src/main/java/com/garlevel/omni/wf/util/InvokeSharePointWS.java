/*
 * Builds XML payloads for a SOAP web service and posts them over HTTP. The attribute builders (the
 * getXxxAttribXml methods and getUpdateDocumentXml) escape each argument with
 * handleSpecialCharInXmlIn and wrap it in an element under a root Attributes element. Callers
 * merge that XML with a template, read from disk by readFileData, through WFXmlParseGen.makeDoc;
 * getAddFolderRequest(filePath, attribXml) and main both do this. sendSOAPRequest then posts the
 * finished request and returns either the response body or a fixed Status/Error fragment.
 * readFileAsResource loads text from the classpath instead, and HttpAuthenticateProxy supplies
 * HTTP credentials to one connection at a time; the only shared state read is the WFServerProperty
 * singleton that supplies the timeout.
 */
package com.garlevel.omni.wf.util;

import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class InvokeSharePointWS
{
  /**
   * The sample values contain &, $, % and #, so the escaping step is exercised: "listNa&me"
   * becomes "listNa&amp;me" and "supervisor$%&&^" becomes "supervisor$%&amp;&amp;^", while
   * "folderName##" is unchanged.
   */
  public static void main(String[] args)
  {
    String SOAPUrl = "http://192.168.4.193:8000/Service1.asmx";
    String response = null;
    String soapAction = "http://tempuri.org/CreateFolder";
    try
    {
      String fetchAttribXml = getAddFolderAttribXml("supervisor","supervisor$%&&^","url$%@&","listNa&me","folderGuid","folderName##","domainName%$");
      String mappingXml = readFileData("d:\\WFAddFolderSoapRequest.xml");

      // The attribute XML is merged with the template file's contents to form the SOAP request
      // body.
      String soapRequest = WFXmlParseGen.makeDoc(mappingXml,fetchAttribXml);
      System.exit(0);
      response = sendSOAPRequest(SOAPUrl, soapRequest,soapAction);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * Returns the response body as one string, or on any failure a fragment with Status 1 and an
   * Error text; because the finally block returns, exceptions thrown in the try or catch blocks do
   * not reach the caller.
   */
  public static String sendSOAPRequest(String SOAPUrl,String soapRequest,String SOAPAction)throws Exception
  {
  	
    StringBuffer response = new StringBuffer(200);
    BufferedReader in     = null;
    int timeOutValue;
    HttpURLConnection httpConn = null;
    OutputStream out = null;
    try
    {
      URL url = new URL(SOAPUrl );
      URLConnection connection 	= url.openConnection();
      httpConn 	= (HttpURLConnection)connection;
      // The credentials answer this connection's challenges only, and only from the service's host.
      httpConn.setAuthenticator(new HttpAuthenticateProxy(url));
      // The value is read from the SharePoint property set on each call, in milliseconds, since
      // setReadTimeout takes milliseconds; a missing or empty value falls back to 10000, that is
      // 10 seconds.
      String SharePointTimeOut 	= WFServerProperty.getSharedInstance().getSharePointData().getProperty("SharePointTimeOut");
      
      if(null == SharePointTimeOut || SharePointTimeOut.equalsIgnoreCase(""))
      {
    	  SharePointTimeOut = "10000";
      }
      // A non-numeric property throws NumberFormatException here, which the generic catch turns
      // into the error fragment. Only the read timeout is set; the connect timeout keeps the
      // platform default.
      timeOutValue  = Integer.parseInt(SharePointTimeOut);
	  httpConn.setReadTimeout(timeOutValue);	
      // Content-Length must count bytes, not characters: "é" is one char but two UTF-8 bytes.
      // "UTF8" is a Java alias for the UTF-8 charset.
      byte[] b = soapRequest.getBytes ("UTF8");
      httpConn.setRequestProperty ("Content-Length", String.valueOf (b.length));
      httpConn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
      // SOAP 1.1 services pick the operation from this header, so it must match the operation
      // named in the body.
      httpConn.setRequestProperty("SOAPAction", SOAPAction);
      httpConn.setRequestMethod("POST");
      // setDoOutput(true) is required before getOutputStream can be used to send the POST body.
      httpConn.setDoOutput(true);
      httpConn.setDoInput(true);
      out 			= httpConn.getOutputStream();
      out.write(b);
      out.close();
      // getInputStream throws IOException for HTTP status 400 and above, so a SOAP fault returned
      // with such a status reaches the generic catch. Decoding uses UTF-8.
      InputStreamReader isr 	= new InputStreamReader(httpConn.getInputStream(), "UTF-8");
      in 						= new BufferedReader(isr);
      String inputLine = null;
      // readLine strips line terminators, so "<a>\n<b>" comes back as "<a><b>".
      while ((inputLine = in.readLine()) != null) 
      {
    	  response.append(inputLine);
      }
      in.close();
    }
    catch(SocketTimeoutException e)
    {
    	// SocketTimeoutException must be caught before Exception, being its subclass. Replacing
    	// the buffer discards any partial response already read.
    	response = new StringBuffer(200);
        response.append("<Status>1</Status>" +
        		"<Error>The operation has timed out</Error>");
    	WFSUtil.printErr("Socket Time Out Occurred while fetching Document List from SharePoint :  "+ e);
    }
    catch(Exception e)
    {
        // Any other failure, including an HTTP error status, a malformed URL or a bad timeout
        // value, also discards partial content and returns this fixed fragment.
        response = new StringBuffer(200);
        response.append("<Status>1</Status>" +
        		"<Error>Some Error Occurred at SharePoint End</Error>");
    	WFSUtil.printErr("Exception Occurred at SharePoint End :  "+ e);
    }
    finally
    {
      if (in != null) 
      {
    	  in.close();
      }
      if (out != null)
      {
    	  // out was already closed after writing; this second close only matters when the write
    	  // itself failed, and its IOException is ignored.
    	  try { out.close(); } catch (IOException e) { }
      }
      if (httpConn != null)
      {
    	  // disconnect releases the underlying connection once the response is read or the call
    	  // has failed.
    	  httpConn.disconnect();
      }
      return response.toString();
    }
  }

  /**
   * Copies in 256-byte chunks until read returns -1, then leaves both streams open for the caller
   * to close. Locking in before out means other code that locks the same two streams in the
   * opposite order can deadlock with this method.
   */
  public static void copy(InputStream in, OutputStream out)throws IOException 
  {
    synchronized (in) 
    {
      synchronized (out) 
      {
        byte[] buffer = new byte[256];
        while (true) 
        {
          int bytesRead = in.read(buffer);
          if (bytesRead == -1){
        	  break;
          }
          out.write(buffer, 0, bytesRead);
        }
      }
    }
  }

  /**
   * Builds a complete SOAP 1.1 envelope for CreateFolder; the arguments are concatenated as given,
   * so a null shows up as the text "null" and values must already be XML-safe.
   */
  public static String getAddFolderRequest(String userName, String password,String domain, String listName, String folderGuid,String folderName)
  {
    StringBuffer buffer = new StringBuffer(500);
    buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
    buffer.append("<soapenv:Header/>");
    buffer.append("<soapenv:Body>");

    buffer.append("<tem:CreateFolder>");
    buffer.append("<tem:UserName>"+userName+"</tem:UserName>");
    buffer.append("<tem:Password>"+password+"</tem:Password>");
    buffer.append("<tem:Domain>"+domain+"</tem:Domain>");
    buffer.append("<tem:ListName>"+listName+"</tem:ListName>");
    buffer.append("<tem:FolderGuid>"+folderGuid+"</tem:FolderGuid>");
    buffer.append("<tem:FolderName>"+folderName+"</tem:FolderName>");
    buffer.append("</tem:CreateFolder>");

    buffer.append("</soapenv:Body>");
    buffer.append("</soapenv:Envelope>");

    return buffer.toString();
  }

  /**
   * Reads the template file and merges it with attribXml; an unreadable file raises IOException to
   * the caller.
   */
  public static String getAddFolderRequest(String filePath,String attribXml)throws IOException
  {
	    StringBuffer buffer = new StringBuffer(500);
	    String mappingXml = readFileData(filePath);
	    buffer.append(WFXmlParseGen.makeDoc(mappingXml,attribXml));
	    return buffer.toString();
  }
  
  /**
   * Same envelope layout as the CreateFolder request, for GetDocumentList, without a folder name;
   * values are inserted as given.
   */
  public static String getDocumentListRequest(String userName, String password,String domain, String listName, String folderGuid)
  {
    StringBuffer buffer = new StringBuffer(500);
    buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
    buffer.append("<soapenv:Header/>");
    buffer.append("<soapenv:Body>");

    buffer.append("<tem:GetDocumentList>");
    buffer.append("<tem:UserName>"+userName+"</tem:UserName>");
    buffer.append("<tem:Password>"+password+"</tem:Password>");
    buffer.append("<tem:Domain>"+domain +"</tem:Domain>");
    buffer.append("<tem:ListName>"+listName+"</tem:ListName>");
    buffer.append("<tem:FolderGuid>"+folderGuid+"</tem:FolderGuid>");
    buffer.append("</tem:GetDocumentList>");

    buffer.append("</soapenv:Body>");
    buffer.append("</soapenv:Envelope>");

    return buffer.toString();
  }

  /**
   * The whole file is read as bytes and then decoded as UTF-8, so line breaks are kept, unlike in
   * readFileAsResource.
   */
  public static String readFileData(String fileLocation)throws IOException 
  {
	    FileInputStream fin = new FileInputStream(fileLocation);
	    
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    copy(fin, bout);
	    fin.close();
		byte[] b =  bout.toByteArray();
		return new String(b,"UTF-8");
  }
  
  /**
   * Emits, in order, UserName, Password, url, listname, domainName, folderguid and foldername,
   * each escaped; any null argument throws NullPointerException from the escaping step.
   */
  public static String getAddFolderAttribXml(String userName, String password,String url, String listName, String folderGuid,
		    String folderName, String domainName)
  {
	  	StringBuffer buffer = new StringBuffer(100);
	  	buffer.append("<Attributes>");
	  	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  		
	  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
	  	buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
	  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));   
	  	buffer.append("</Password>");	  	
	  	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));
	    buffer.append("</url>");
	    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
	    buffer.append("</listname>");	   
	    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
	    buffer.append("</domainName>");
	    buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(folderGuid));
	    buffer.append("</folderguid>");
	    buffer.append("<foldername  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(folderName));
	    buffer.append("</foldername>");
	    buffer.append("</Attributes>");
	    return buffer.toString();
  }
  /**
   * Same elements as the folder variant minus foldername.
   */
  public static String getDocumentListAttribXml(String userName, String password,String url, String listName, String folderGuid, String domainName)
  {
	  	StringBuffer buffer = new StringBuffer(100);
	  	buffer.append("<Attributes>");
	  	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
	  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
	  	buffer.append("</UserName>");
		buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
	  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));   
	  	buffer.append("</Password>");	  	
	  	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));    
	    buffer.append("</url>");
	    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
	    buffer.append("</listname>");
	    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
	    buffer.append("</domainName>");
	    buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(folderGuid));
	    buffer.append("</folderguid>");
	    buffer.append("</Attributes>");
	    return buffer.toString();
  }

  public static String getAddDocumentAttribXml(String userName, String password,String url, String listName, String folderGuid,
			String encodedData,String docName,String docType)
  {
	 // Delegates with domainName set to an empty string.
	 return getAddDocumentAttribXml(userName, password,url, listName, folderGuid,
			encodedData,docName,docType,"");
 }
  /**
   * Extends the common credential elements with folderguid, DocumentContent, DocumentName and
   * DocumentType; encodedData is escaped like the others, so any & or < in it is turned into
   * entities.
   */
  public static String getAddDocumentAttribXml(String userName, String password,String url, String listName, String folderGuid,
		                                       String encodedData,String docName,String docType, String domainName)
  {
  	StringBuffer buffer = new StringBuffer(100);
  	buffer.append("<Attributes>");
  	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
  	buffer.append("</UserName>");
	buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
  	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));   
  	buffer.append("</Password>");	  	
  	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));
    buffer.append("</url>");
    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
    buffer.append("</listname>");
    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
    buffer.append("</domainName>");
    
    buffer.append("<folderguid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(folderGuid));
    buffer.append("</folderguid>");
    
    buffer.append("<DocumentContent  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(encodedData));
    buffer.append("</DocumentContent>");
    
    buffer.append("<DocumentName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(docName));
    buffer.append("</DocumentName>");
    
    buffer.append("<DocumentType  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(docType));
    buffer.append("</DocumentType>");    
    buffer.append("</Attributes>");
    return buffer.toString();
}
  
  public static String getDocumentAttribXml(String userName, String password,String url, String listName, String documentGuid)
  {
	     // Delegates with domainName set to an empty string.
	     return getDocumentAttribXml( userName, password, url, listName,documentGuid, "");
  }
  
  /**
   * Emits the common credential elements followed by DocumentGuid.
   */
  public static String getDocumentAttribXml(String userName, String password,String url, String listName, String documentGuid, String domainName)
  {
   	StringBuffer buffer = new StringBuffer(100);
   	buffer.append("<Attributes>");
   	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
   	buffer.append("</UserName>");
 	buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));
   	buffer.append("</Password>");	  	
   	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));
    buffer.append("</url>");
    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
    buffer.append("</listname>");
    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
    buffer.append("</domainName>");
    buffer.append("<DocumentGuid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(documentGuid));
    buffer.append("</DocumentGuid>");    
    buffer.append("</Attributes>");
    return buffer.toString();
}
  
  /**
   * Emits only the common credential and location elements: UserName, Password, url, listname and
   * domainName.
   */
  public static String getSharePointMetaDataAttribXml(String userName, String password,String url, String listName, String domainName)
  {
   	StringBuffer buffer = new StringBuffer(100);
   	buffer.append("<Attributes>");
   	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
   	buffer.append("</UserName>");
 	buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));   
   	buffer.append("</Password>");	  	
   	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));
    buffer.append("</url>");
    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
    buffer.append("</listname>");
    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
    buffer.append("</domainName>");
    buffer.append("</Attributes>");
    return buffer.toString();
}
  
  /**
   * Produces the same element set as getSharePointMetaDataAttribXml.
   */
  public static String getIsDocLibExistsAttribXml(String userName, String password,String url, String listName, String domainName)
  {
   	StringBuffer buffer = new StringBuffer(100);
   	buffer.append("<Attributes>");
   	buffer.append("<UserName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));   
   	buffer.append("</UserName>");
 	buffer.append("<Password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");	  			  		  	
   	buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));   
   	buffer.append("</Password>");	  	
   	buffer.append("<url  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(url));
    buffer.append("</url>");
    buffer.append("<listname  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(listName));
    buffer.append("</listname>");
    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
    buffer.append("</domainName>");
    buffer.append("</Attributes>");
    return buffer.toString();
  }
  
  /**
   * inputXml is escaped, so it travels as text rather than as child elements: "<a/>" becomes
   * "&lt;a/&gt;".
   */
  public static String getUpdateDocumentXml(String inputXml,String domainName)
  {
	    // Holds only the escaped inputXml and domainName elements; no credentials are included.
	    StringBuffer buffer = new StringBuffer(100);
	    buffer.append("<Attributes>");
	    buffer.append("<inputxml Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(inputXml));
	    buffer.append("</inputxml>");
	    buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	    buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
	    buffer.append("</domainName>");
	    buffer.append("</Attributes>");
	    return buffer.toString();
  }

 /**
  * Returns the fixed credentials to a challenge from the service's own host and port only, never
  * to a proxy or another host.
  */
 public static class HttpAuthenticateProxy extends Authenticator {
     /**
      * The service URL whose host and port are the only ones credentials are returned to.
      */
     private final URL service;

     public HttpAuthenticateProxy(URL service) {
         this.service = service;
     }

     protected PasswordAuthentication getPasswordAuthentication() {
         if (getRequestorType() != RequestorType.SERVER || !service.getHost().equalsIgnoreCase(getRequestingHost())
                 || (service.getPort() == -1 ? service.getDefaultPort() : service.getPort()) != getRequestingPort())
             return null;

         String username = "administrator";
         String password = "<password>";
         return new PasswordAuthentication(username, password.toCharArray());
     }
 }
  
  
   /**
    * Unlike the other builders, the credential elements here are named userName and password in
    * lower camel case, and the source fields come first; callers' templates must match these
    * names.
    */
   public static String getMoveDocumentAttribXml(String sourceUrl, String sourceDocLibName, 
		                                                                              String docGUID,String userName, String password,String domainName,
		                                                                              String destURL, String destDocLibName, String destFolderGuid,String docName){
	     StringBuffer buffer = new StringBuffer(100);
	   	 buffer.append("<Attributes>");
	   	 buffer.append("<sourceUrl  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(sourceUrl));
	     buffer.append("</sourceUrl>");
	     buffer.append("<sourceDocLibName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(sourceDocLibName));
	     buffer.append("</sourceDocLibName>");
	     buffer.append("<docGUID  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(docGUID));
	     buffer.append("</docGUID>");
    	 buffer.append("<userName Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(userName));
	     buffer.append("</userName>");
    	 buffer.append("<password Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(password));
	     buffer.append("</password>");	     
    	 buffer.append("<domainName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(domainName));
	     buffer.append("</domainName>");   
	     buffer.append("<destURL  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(destURL));
	     buffer.append("</destURL>");
	     buffer.append("<destDocLibName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(destDocLibName));
	     buffer.append("</destDocLibName>");
	     buffer.append("<destFolderGuid  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(destFolderGuid));
	     buffer.append("</destFolderGuid>");
	     buffer.append("<docName  Length=\"1024\" SystemDefinedName=\"Name\" Type=\"2310\" Unbounded=\"N\" VarFieldId=\"18\" VariableId=\"59\">");
	     buffer.append(InvokeSharePointWS.handleSpecialCharInXmlIn(docName));
	     buffer.append("</docName>");    
	     buffer.append("</Attributes>");
	    return buffer.toString();
       }
  
  
  /**
   * Decodes the five entities produced by handleSpecialCharInXmlIn, so ' passed through
   * handleSpecialCharInXmlIn and then this method comes back as '.
   */
  static public String handleSpecialCharInXmlOut(String strXml){
	  	// &amp; is decoded last, so text escaped as &amp;lt; ends up as &lt;,
	  	// not <.
	  	strXml = strXml.replace("&lt;", "<");
	  	strXml = strXml.replace("&gt;", ">");
	  	strXml = strXml.replace("&quot;", "\"");
	  	strXml = strXml.replace("&apos;", "'");
	  	strXml = strXml.replace("&amp;", "&");
		  return strXml;
  }
  
  /**
   * A null argument throws NullPointerException. Applying this twice double-escapes: "&" becomes
   * "&amp;", then "&amp;amp;".
   */
  static public String handleSpecialCharInXmlIn(String strXml){
    // & must be replaced first. Otherwise the & in entities added by later steps would be escaped
    // again: "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
    strXml = strXml.replace("&", "&amp;");
    // Once & is handled, the remaining four replacements can run in any order, since none of them
    // adds a character another one replaces.
    strXml = strXml.replace("<", "&lt;");
    strXml = strXml.replace(">", "&gt;");
    strXml = strXml.replace("\"", "&quot;");
    strXml = strXml.replace("'", "&apos;");
	  return strXml;
  }
  
  /**
   * Resolves fileName through the class loader, relative to the classpath root; a resource that
   * cannot be found yields an empty string rather than an exception.
   */
  public static String readFileAsResource(String fileName)
  {
	  InputStream input = InvokeSharePointWS.class.getClassLoader().getResourceAsStream(fileName);
	  BufferedReader bReader  = null;
	  String line 		= "";
	  StringBuffer contents	= new StringBuffer();
	  
	  
	  try
	  {
		if(input != null)
		{
			// No charset is given, so the platform default decodes the resource; readLine drops
			// line terminators, so the lines are joined without separators.
			bReader = new BufferedReader(new InputStreamReader(input));
			for(line = bReader.readLine();line != null; line = bReader.readLine())
			{
				contents.append(line);
			}
		}
	  }
	  catch(IOException ioe)
	  {
		  // On a read error the stack trace is printed and whatever was read so far is returned.
		  ioe.printStackTrace();
	  }
	  finally
	  {
		  try
		  {
			  if(bReader != null)
			  {
				  // Closing the reader also closes input, so the later input.close() has no
				  // further effect; errors from either close are ignored.
				  bReader.close();
				  bReader = null;
			  }
		  }
		  catch (Exception m_ex)
		  {
		  }
		  try
		  {
			  if(input != null)
			  {
				  input.close();
				  input = null;
			  }
		  }
		  catch (Exception m_ex)
		  {
		  }	  
	  }
	  return contents.toString();
  }
  
}
