/*
 * Validates incoming servlet request bodies against per-endpoint JSON schemas, acting as a custom
 * validator for the SEC layer. validateRequest derives an endpoint key from the URI's last path
 * segment, or from the requestCall parameter for ControllerServlet. It returns early for JSP
 * pages, keys in a built-in exemption list and empty bodies, and otherwise hands the body to
 * ValidateRequestImpl. The whitelisting mode of the SECApplication held in the servlet context
 * decides whether the body is written to a .json file (mode D) or checked against a .schema file
 * (modes PC and C) under <config>/seconfig/<module>/. Results come back as a map whose "status" is
 * "200" on pass and "541" on failure.
 */
package com.garlevel.filters;

import com.garlevel.ibps.security.xss.SECApplication;
import com.garlevel.ibps.security.xss.SECCustomValidator;
import com.garlevel.ibps.security.xss.SECUtility;
import com.garlevel.omni.jts.ofweb.util.OFConfigurationLocator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.everit.json.schema.Schema;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestValidatorImpl implements SECCustomValidator {

	/**
	 * Parsed schemas keyed by endpoint key alone, not by module or path, and shared by every
	 * instance; the synchronized wrapper guards single get/put calls.
	 */
	static Map<String, Schema> hsmapSchemas = Collections.synchronizedMap(new HashMap<String, Schema>());
	/**
	 * Filled lazily by populateEscapedURLs on first use and reused for the life of this instance.
	 */
	ArrayList<String> listEscapedURLs = new ArrayList<String>();
	/**
	 * Set on each validateRequest call and read later by writeToFile and
	 * retrieveOrLoadRequiredSchemas for logging, so it holds the module of the latest request.
	 */
	String strModuleName = "";
	

	
	
	/**
	 * Starts from status "200" and changes it only when schema validation fails or an exception
	 * escapes; any exception here also invalidates the caller's session.
	 */
	@Override
	public HashMap<String, String> validateRequest(HttpServletRequest req, HttpServletResponse resp, SECApplication secApplication) {
		
		HashMap<String, String> status = new HashMap<String, String>();
		try{
		status.put("status", "200");
		StringBuffer inputJsonString = new StringBuffer();
		 strModuleName = secApplication.getM_strModuleName();
		String line = null;
		String url = getRequestURI(req);
		
		SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom URL received from request::"+url, strModuleName);
		String strUrlKey = getPropFileName(url);
		
		// For ControllerServlet the real operation is named in requestCall, and only the text
		// after its last dot is kept, so "a.b.SaveItem" becomes the key "SaveItem".
		if (strUrlKey.indexOf("ControllerServlet") != -1) {
			strUrlKey = req.getParameter("requestCall");
			strUrlKey = strUrlKey.substring(strUrlKey.lastIndexOf(".")+1);
		}
		
		
		SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom strUrlKey:"+strUrlKey, strModuleName);
		String jsonString = "";
		
		
		// Any key containing ".jsp" passes without reading the body.
		if(strUrlKey.contains(".jsp")){
			return status;
		}

		populateEscapedURLs(req);
		
		if (listEscapedURLs.contains(strUrlKey)) {
			return status;
		}
		
			// The request reader can be consumed only once, so the body is cached in the
			// JSONRequest attribute; a later validator or servlet reads the attribute instead of
			// the empty reader.
			if (req.getAttribute("JSONRequest")!= null) {
				jsonString = (String) req.getAttribute("JSONRequest");
				SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom Already Found - JSONRequest::"+jsonString, strModuleName);
			} else {
				try {
					BufferedReader reader = req.getReader();
					while ((line = reader.readLine()) != null)
						inputJsonString.append(line);
				} catch (Exception e) {
					e.printStackTrace();
				}

				jsonString = inputJsonString.toString();
				SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom Read from Reuqest Reader - JSONRequest::"+jsonString, strModuleName);
				req.setAttribute("JSONRequest", jsonString);
			}
		
		String strApplicationPath = getConfigPath();
		
		// An empty body skips validation and keeps status "200".
		if(jsonString != null && !("".equals(jsonString))){
			SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom File Path::"+strApplicationPath + "seconfig" + File.separator + strModuleName
					 + File.separator + strUrlKey, strModuleName);
			status = ValidateRequestImpl(jsonString, req, strUrlKey);
		}
		
		
		}catch (Exception e) {
			
			// Also reached when requestCall is absent, because the substring call on a null key
			// throws.
			status.put("status", "541");
			req.getSession().invalidate();
			SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom Validation Failed..! --->"+e.getMessage(), strModuleName);
			e.printStackTrace();
			
		}
		return status;
		
	}
	/**
	 * Returns the text after the last "/", e.g. "/app/svc/SaveItem" gives "SaveItem"; a URL
	 * without "/" gives "".
	 */
	public String getPropFileName(String url) {
		String fileName = "";
		if(url.indexOf("/") > -1) {
			fileName = url.substring(url.lastIndexOf("/")+1,url.length());
		}
			return fileName;

	}

	/**
	 * Drops path parameters after ";", so "/app/SaveItem;jsessionid=AB12" becomes "/app/SaveItem".
	 */
	public String getRequestURI(HttpServletRequest request) {
		String strURI = request.getRequestURI();
		if (strURI.indexOf(";") > -1) {
			String[] uriParts = strURI.split(";");
			strURI = uriParts[0].toString();
			
		}
		return strURI;
	}
	
	public String getConfigPath() {
		OFConfigurationLocator config = OFConfigurationLocator.getReference();
		
		
		String strApplicationPath = config.getPath("SEC_Config_Location");

		// A missing setting or the literal text "null" yields "", which makes schema paths
		// relative to the working directory.
		if (strApplicationPath != null
				&& !strApplicationPath.equalsIgnoreCase("null")) {
			strApplicationPath = strApplicationPath.trim();
			// Ensures a trailing separator on a non-empty path, e.g. "/opt/cfg" becomes
			// "/opt/cfg/" on Unix.
			if (!strApplicationPath.endsWith(File.separator)
					&& strApplicationPath.length() != 0)
				strApplicationPath = strApplicationPath + File.separator;
		} else {
			strApplicationPath = "";
		}
		return strApplicationPath;
	}

	public void writeToFile(String data, String filePath, HttpServletRequest req) {
		OutputStream os = null;

		BufferedWriter bwr = null;
		try {
			os = new FileOutputStream(new File(new File(filePath).getCanonicalPath()));  
			os.write(data.getBytes(), 0, data.length());
			bwr = new BufferedWriter(new FileWriter(new File(filePath)));

			bwr.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bwr != null) {
					bwr.flush();
					bwr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		SECApplication secApplication = (SECApplication) (req.getSession()
				.getServletContext().getAttribute("sECApplication"));
		SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom json file is written.", strModuleName);
		
	}

	/**
	 * Returns "541" without touching files when no SECApplication is in the servlet context; modes
	 * other than D, PC and C return "200" without checking the body.
	 */
	public HashMap<String, String> ValidateRequestImpl(String jsonString, HttpServletRequest req, String strUrlKey) {
		HashMap<String, String> status = new HashMap<String, String>();
		status.put("status", "200");
		
		SECApplication secApplication = (SECApplication) (req.getSession()
				.getServletContext().getAttribute("sECApplication"));
		
		if(secApplication==null) {
			status.put("status", "541");
			System.out.println("RequestValidatorImpl Custom Validation Failed..! --->Application is not initialized");
			return status;
		}
		
		
		String strApplicationPath = getConfigPath();
		String filePath = "";
		
		String strModuleName = secApplication.getM_strModuleName();
		try {
			if("D".equals(secApplication.getM_strWhiteListingMode()))
			{
				writeToFile(jsonString, strApplicationPath + "seconfig" + File.separator + strModuleName
						+ File.separator + strUrlKey + ".json", req);
			}
				else if("PC".equals(secApplication.getM_strWhiteListingMode())||"C".equals(secApplication.getM_strWhiteListingMode()))
			{
				// Schema file location is <config>seconfig/<module>/<key>.schema; a missing file
				// throws inside retrieveOrLoadRequiredSchemas and ends as status "541" here.
				filePath = strApplicationPath + "seconfig" + File.separator + strModuleName
							+ File.separator + strUrlKey + ".schema";
				
				Schema schema = retrieveOrLoadRequiredSchemas(filePath, strUrlKey, req);
				
				// DownloadSummary sends a top-level JSON array, so its body is parsed as
				// JSONArray; every other key must be a JSON object, and a parse error also yields
				// "541".
				if(strUrlKey.equals("DownloadSummary"))
					schema.validate(new JSONArray(jsonString));
				else
					schema.validate(new JSONObject(jsonString));
				
				SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom Valid Json....", strModuleName);
				
			}
			
		} catch (Exception e) {
			
			status.put("status", "541");
			SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Custom Validation Failed..! --->"+e.getMessage(), strModuleName);
			e.printStackTrace();
		} 
		return status;
		}
	
	
	/**
	 * Fills the list only while it is empty, so the comma-separated keys below are tokenized once
	 * per instance.
	 */
	private void populateEscapedURLs(HttpServletRequest req){
		if(listEscapedURLs.size() == 0){
			String strEscapedURLs = "UploadDocument,CheckInDocument,UploadInstrument,AddCustomOperations,ModifyCustomOperations,AddCustomTab,ModifyCustomTab,RegisterStamp,bulkUpload,addBlkDocument,DownloadSummary,ChangePassword,GetIdFromName,WebApiRequestRedirection,GetDocThumbnail,GetWebApiRequest";
			
		if(strEscapedURLs!=null || "".equals(strEscapedURLs)){
			StringTokenizer paramTokenizer = new StringTokenizer(strEscapedURLs,",");
			
			while (paramTokenizer.hasMoreElements()) {
				listEscapedURLs.add((String) paramTokenizer.nextElement());
			}
			return;
		}
	}
	}
	/**
	 * Returns the cached schema for the key when present; otherwise parses the file, loads it with
	 * SchemaLoader and caches it. Failures are not cached, so a missing file is checked again on
	 * each request.
	 */
	private Schema retrieveOrLoadRequiredSchemas(String strBasePath,String strUrlKey, HttpServletRequest req) throws Exception {
		Schema schema = null;
		schema = hsmapSchemas.get(strUrlKey);
		if(schema  == null){
			// Canonicalizing resolves "." and ".." segments before the existence check.
			File file =  new File(new File(strBasePath).getCanonicalPath());
			SECApplication secApplication = (SECApplication) (req.getSession()
					.getServletContext().getAttribute("sECApplication"));
			if(file.exists()){
				InputStream inputStream = new FileInputStream(file);
				try {
					JSONObject rawSchema = new JSONObject(new JSONTokener(inputStream));
					 schema = SchemaLoader.load(rawSchema);
				} finally {
					// Closing in finally releases the file even when the JSON or schema is
					// malformed; nothing is then cached.
					inputStream.close();
				}
				 hsmapSchemas.put(strUrlKey, schema);
			}
			else{
				SECUtility.printConsole(secApplication.isM_bNGLogger(), "RequestValidatorImpl Schema does not exist.", strModuleName);
				throw new Exception("Schema does not exist");
			}
		}
		return schema;
	}
	
}
