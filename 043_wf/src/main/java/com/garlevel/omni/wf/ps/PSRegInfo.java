/*
 * Extends the registration info with three services for the process server: loading an HTML
 * template, caching per-cabinet DMS login details fetched from the workflow server, and sending
 * document update calls with one automatic reconnection. Templates are located by findLocation,
 * read through readFile's chain of sources, and cached either once (the no-argument form) or per
 * resolved path. DMS details live in a map keyed by the upper-cased engine name and guarded by a
 * private lock object. getDMSSessionId reads through that cache, and removeWFDMSInfo drops an
 * entry so the next lookup fetches fresh details. Every server call made here goes through the
 * synchronized makeCall.
 */
package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.cabinet.WFDMSInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * The Class PSRegInfo.
 */
public class PSRegInfo extends RegistrationInfo {
	
	/** The template html. */
	private String templateHTML = null;
	
	/** The TEMPLATE_FILE. */
	private String TEMPLATE_FILE = "template";
	
	/** The TEMPLATE_EXT. */
	private String TEMPLATE_EXT = "htm";
	
	/** The dms info map. */
	private HashMap dmsInfoMap = new HashMap();
	
	/** The obj_critical_block. */
	private Object obj_critical_block = new Object();
	
	/** The location. */
	private String location = null;
	
	private String ActivityName = "";
	
	/**
	 * Caches template text by its resolved file path, so each distinct path is read from disk once
	 * per instance; later edits to that file are not seen by this instance.
	 */
	private HashMap templateMap = new HashMap();
	
	/**
	 * Instantiates a new pS reg info.
	 */
	protected PSRegInfo() {

		super();	
		
	}
	
	/**
	 * Sets the.
	 *
	 * @param parser the parser
	 */
	public void set(XMLParser parser) {
    // Parse errors from the base class are logged and not rethrown, so a caller cannot tell from
    // this method whether the registration data was applied.
    try {
      super.set(parser);
    } catch (XMLParseException ex) {
      PSUtility.writeErr(ex, this);
    }
  }
	
	/**
	 * Gets the template h tml.
	 *
	 * @return the template h tml
	 */
	public String getTemplateHTML() {
		
		// The template is loaded lazily on the first call; if reading fails the field stays null,
		// so the next call tries again.
		if (this.templateHTML == null) {
			
			String fileName = null;
			fileName = TEMPLATE_FILE + "_" + Locale.getDefault().toString() + "." + TEMPLATE_EXT;
			fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
			PSUtility.writeErr(" ["
					+ "PSRegInfo"
					+ "] getTemplateHTML() Making fileName as " + fileName, this);
			
			// The check resolves the name against the working directory and only decides what is
			// logged; readFile still searches its own sources for the same name.
			File fin =  new File(fileName);
			if(!fin.exists()){
				PSUtility.writeErr(" ["
						+ "PSRegInfo"
						+ "] getTemplateHTML() No file exists with name " + fileName, this);
				fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
				PSUtility.writeErr(" ["
						+ "PSRegInfo"
						+ "] getTemplateHTML() Hence making it " + fileName, this);				
			}
			try {
				this.templateHTML  = readFile(fileName);
			} catch (IOException ex) {
				PSUtility.writeErr(ex, this);
			}
			
		}
		
		
		return this.templateHTML;
		
	}  
	
	/**
	 * Resolves the template through findLocation using the engine, process, version and activity,
	 * then returns text from the per-path cache or reads and caches it.
	 */
	public String getTemplateHTML(String engineName,String processName,String versionNo,String activityName) {
		String templatePath ="";
		String fileName = null;
		fileName = TEMPLATE_FILE + "_" + Locale.getDefault().toString() + "." + TEMPLATE_EXT;
		fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
		PSUtility.writeErr(" ["
				+ "PSRegInfo"
				+ "] getTemplateHTML() Making fileName as " + fileName, this);
		
		File fin =  new File(fileName);
		if(!fin.exists()){
			PSUtility.writeErr(" ["
					+ "PSRegInfo"
					+ "] getTemplateHTML() No file exists with name " + fileName, this);
			fileName = TEMPLATE_FILE + "." + TEMPLATE_EXT;
			PSUtility.writeErr(" ["
					+ "PSRegInfo"
					+ "] getTemplateHTML() Hence making it " + fileName, this);				
		}
		
		// With engine "E", process "P", version "1" and activity "A", a file at
		// user.dir/E/P/1/template.htm is chosen when none exists under the activity folder.
		templatePath = findLocation(engineName,processName,versionNo,activityName,fileName);
		System.out.println("path1 :::: "+templatePath);
		String strTemplate = "";
		if(!templatePath.equalsIgnoreCase("")){
			// A cache hit returns at once without touching the file system.
			if(templateMap.containsKey(templatePath)){
				System.out.println("Entry found in map");
				strTemplate = (String) templateMap.get(templatePath);
				return strTemplate;
			}
			try {
				strTemplate = readFile(templatePath);
			} catch (IOException ex) {
				PSUtility.writeErr(ex, this);
				// A read failure returns null rather than the default template, and nothing is
				// cached, so a later call with the same path retries the read.
				return null;
			}
			templateMap.put(templatePath, strTemplate);
			return strTemplate;
		}		
		return this.templateHTML;
		
	}  


	/**
	 * Gets the dMS info.
	 *
	 * @param engineName the engine name
	 * @return the dMS info
	 */
	public WFDMSInfo getWFDMSInfo(String engineName) {
		
		WFDMSInfo dmsInfo;
		// Fast path: a short locked lookup returns a cached entry without calling the server.
		synchronized (this.obj_critical_block) {
			dmsInfo = (WFDMSInfo)dmsInfoMap.get(engineName.toUpperCase());
		}
		
		if ( dmsInfo == null ){
		
			synchronized (this.obj_critical_block) {
				
				try {
					String outputXML = null;
					
					// The map is read again under the lock because another thread may have filled
					// the entry between the two synchronized blocks; this keeps concurrent misses
					// from fetching twice.
					dmsInfo = (WFDMSInfo)dmsInfoMap.get(engineName.toUpperCase());
					
					if ( dmsInfo == null ) {				
					
						try {
							// The request uses the internal service flag and the current session
							// id; a failed call is only logged, and parsing then runs on outputXML
							// as it was left.
							StringBuffer inputXML = CreateXML.WFGetRoutingInfo(engineName, getInternalServiceFlag(), getSessionId());						
							outputXML = makeCall(inputXML.toString(),
									"Omniflow");
							
						} catch (Exception ex) {
							PSUtility.writeErr(ex, this);
						}
						
						XMLParser parser = new XMLParser(outputXML);
						
						int iStatus = Integer.parseInt(parser.getStringValueOf(
						                     "MainCode", 0, Integer.MAX_VALUE, false, null));
						// Only MainCode 0 builds and caches an entry; any other code logs and
						// leaves dmsInfo null, so nothing is stored and a later call fetches
						// again.
						if ( iStatus == 0 ) {
							dmsInfo = new WFDMSInfo(Integer.parseInt(parser.getValueOf("DMSUserIndex")),
									parser.getValueOf("DMSUserName"),
									parser.getValueOf("DMSUserPassword"),
									parser.getValueOf("DMSSessionId"));
							dmsInfoMap.put(engineName.toUpperCase(), dmsInfo);
							
						} else {
							PSUtility.writeOut("["
									+ "PSRegInfo"
									+ "] getDMSInfo CHECK CHECK CHECK !!! DMSInfo is NULL ... ", this);						
						}		
					}		
				} catch (Exception ex) {
					// Any exception while fetching or parsing is logged here, and the method then
					// returns null.
					PSUtility.writeErr(ex, this);
					PSUtility.writeOut("["
							+ "PSRegInfo"
							+ "] getDMSInfo Exception while fetching DMSInfo >> " + ex, this);				
				}
				
			}		
		}
		
		return dmsInfo;
		
	}
	   	
	/**
	 * Removes the dms info.
	 *
	 * @param engineName the engine name
	 */
	public void removeWFDMSInfo(String engineName) {
		
		synchronized (this.obj_critical_block) {
			dmsInfoMap.remove(engineName.toUpperCase());
		}
		
	}
	 
    /**
     * Gets the dMS session id.
     *
     * @return the dMS session id
     * @throws Exception the exception
     */
    public String getDMSSessionId(String engineName) throws Exception {		
    	
    	WFDMSInfo dmsInfo = getWFDMSInfo(engineName);
		// A missing entry becomes an IllegalStateException rather than a null session id.
		if ( dmsInfo != null ) {
			return dmsInfo.getDmsSessionId();
		}
		
		throw new IllegalStateException("["
				+ "PSRegInfo"
				+ "] getDMSSessionId() CHECK CHECK CHECK DMSSessionId found NULL !!! ");	
		
	 }  

	 /**
 	 * Make call.
 	 *
 	 * @param inputXML the input xml
 	 * @param applicationName the application name
 	 * @return the string
 	 * @throws Exception the exception
 	 */
 	public synchronized String makeCall(String inputXML, String applicationName) throws Exception {	              	
	      // Synchronized on this instance, so only one server call per registration object runs at
	      // a time, including the resends made by execUpdateOperation.
	      return WFCallBroker.makeCall(this, inputXML);
	   } 
	 
	  /**
   	 * Read file.
   	 *
   	 * @param fileName the file name
   	 * @return the string
   	 * @throws FileNotFoundException the file not found exception
   	 * @throws IOException the IO exception
   	 */
   	public String readFile(String fileName) throws FileNotFoundException, IOException{
			  
		  // The code directory must be known before the third lookup path is built below.
		  this.initLocation();
		  String path = this.location + fileName;
		  
		  String contents = null;
		  
		  URL fileUrl = null;
		  InputStream input = null;
		  
		  // Sources are tried in order: the name as a file URL, a classpath resource, the name
		  // under the code's directory as a file URL, and finally a plain file path; the first
		  // that succeeds supplies the contents.
		  try {
			  		  
			  if (contents == null) {				  
				  fileUrl = new URL("File:///" + fileName);
				  input = fileUrl.openStream();
				  contents = readFileContents(input);
				  PSUtility.writeOut("[" + "PSRegInfo" + "] File Read Using URL Mode with contents - ", this);
				  
				  if (input != null){
					  input.close();
					  input = null;
				  }
				  return contents;
			  }
			  			  
		  } catch (FileNotFoundException fnfe) {
			  ;
		  }
		  
		  // Reached only when the first attempt threw FileNotFoundException; any other IOException
		  // from it propagates to the caller.
		  try {
			  contents = readFileAsResource(fileName);
			  PSUtility.writeOut("[" + "PSRegInfo" + "] File Read Using Resource Mode with contents - ", this);
			  return contents;
			  
		  } catch (FileNotFoundException fnfe) {
			  ;
		  }
		  
		  // This attempt catches every exception, so any failure here falls through to the plain
		  // file read, whose errors reach the caller.
		  try {
			  if (contents == null) {				  
				  fileUrl = new URL("File:///" + path);
				  input = fileUrl.openStream();
				  contents = readFileContents(input);
				  PSUtility.writeOut("[" + "PSRegInfo" + "] File Read Using URL Mode with contents - ", this);
				  
				  if (input != null){
					  input.close();
					  input = null;
				  }
				  
				  return contents;				  
			  }
			  
		  } catch (Exception e) {
			  ;
		  }
		  	  
		  // Must be referring to absolute file name.. Let's read it..
		  contents = readFileContents(fileName);
		  		  
		  return contents;
	  }
	
   	
   	  /**
	   	 * Read file as resource.
	   	 *
	   	 * @param fileName the file name
	   	 * @return the string
	   	 * @throws FileNotFoundException the file not found exception
	   	 * @throws IOException the IO exception
	   	 */
	   	private String readFileAsResource(String fileName)
							  throws FileNotFoundException, IOException {
			  
		  // The class loader resolves the name from the classpath root, not relative to this
		  // class's package.
		  InputStream input = this.getClass().getClassLoader().getResourceAsStream(fileName);
		  String contents = "";
		  
		  if (input != null) {
			  contents = readFileContents(input);
			  input.close();
			  input = null;
			  return contents;
		  } else {
			  // FileNotFoundException is the signal readFile uses to move on to the next source.
			  throw new FileNotFoundException();					
		  }
		  
	  }
	  
	  /**
	 * Inits the location.
	 */
	private void initLocation() {
		  
		  if (this.location == null) {
			  
			  // The code source path is cut after its last slash: "/opt/app/lib/ps.jar" gives
			  // "/opt/app/lib/"; where the separator is not '/', the leading slash is also
			  // dropped, so "/C:/app/lib/ps.jar" gives "C:/app/lib/".
			  URL url = this.getClass().getProtectionDomain().getCodeSource().getLocation();		  
			  if (File.separatorChar == '/'){
				  this.location = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
			  } else {
				  this.location = url.getPath().substring(1, url.getPath().lastIndexOf('/') + 1);
			  }
		  }
	  }
	  
	  /**
	 * Read file contents.
	 *
	 * @param fileName the file name
	 * @return the string
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException the IO exception
	 */
	private String readFileContents(String fileName)
							  throws FileNotFoundException, IOException{
	  
		  // The buffer is sized from the file length at this moment and the string is bounded by
		  // the count readNBytes returns; bytes are decoded with the platform default charset, and
		  // an empty file yields "".
		  long len = (new File(fileName)).length();
		  FileInputStream fin = new FileInputStream(fileName);
		  byte b[] = new byte[(int)len];
		  int off;
		  try {
			  off = fin.readNBytes(b, 0, b.length);
		  } finally {
			  fin.close();
		  }
		  fin = null;
		  return new String(b, 0, off);
	  
	  }
	  
	  /**
	 * Read file contents.
	 *
	 * @param input the input
	 * @return the string
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException the IO exception
	 */
	private String readFileContents(InputStream input)
							  throws FileNotFoundException, IOException{
	  
		  BufferedReader bReader = null;
		  String line = "";
		  
		  StringBuffer contents = null;
		  		  
		  // A null stream yields null; otherwise every line ends with '\n' in the result, so CRLF
		  // input comes back with LF endings and a last line without a terminator gains one.
		  if (input != null) {
			  
			  contents = new StringBuffer();
			  bReader = new BufferedReader(new InputStreamReader(input));
			  
			  try {
				  line = bReader.readLine();
				  while (line != null) {
					  // readLine strips line terminators, so each line is followed by '\n' to keep
					  // lines apart.
					  contents.append(line).append('\n');
					  line = bReader.readLine();
				  }	  
			  } finally {
				  // Closing the reader also closes the stream, when the read fails too.
				  bReader.close();
				  bReader = null;
			  }
		  } else {
			  return null;
		  }
		  
		  return contents.toString();
	  
	  }
	 	  
	  /**
	 * Exec update operation.
	 *
	 * @param inputXML the input xml
	 * @return the string
	 * @throws Exception the exception
	 */
	public String execUpdateOperation(String inputXML) throws Exception{
		  
          // Sends the update as given; on the reconnect status it refreshes routing info, stores
          // the new DMS session id, rewrites UserDBId in the original request and resends once;
          // any other status is returned to the caller as the output XML.
          String outputXml = "";
          try{
        	  XMLParser parser = new XMLParser(inputXML);
        	  String dmsSessionId = parser.getStringValueOf("UserDBId", 0, Integer.MAX_VALUE, 
                                                           true, "");
        	  String engineName = parser.getStringValueOf("CabinetName", 0, Integer.MAX_VALUE, 
							true, "");
        	  String strOption = parser.getStringValueOf("Option", 0, Integer.MAX_VALUE, 
        			  true, "");

        	  outputXml = this.makeCall(inputXML, "OmniDocs");
        	  parser.setInput(outputXml);
        	  int status = Integer.parseInt(
        			  parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, 
        			  true, ""));
        	  
        	  // -50146 is the one status value this method answers by reconnecting.
        	  if (status == -50146){
        		  parser.setInput(this.makeCall(CreateXML.WFUpdateRoutingInfo(engineName, this
                                   .getCsSessionId(), dmsSessionId, this.getInternalServiceFlag())
                                  .toString(), "Omniflow"));
        		  status = Integer.parseInt(parser.getStringValueOf(
        				  "MainCode", 0, Integer.MAX_VALUE, 
              			  true, ""));
            	  if (status != 0){
            		  System.out.println("execUpdateOpertation (): Reconnection Failed");
            		  throw new Exception("Error in Reconnection ");
            	  }
            	  
            	  dmsSessionId = parser.getStringValueOf(
            			  "DMSSessionId", 0, Integer.MAX_VALUE, 
          				  true, "");
            	  this.setDmsSessionId(dmsSessionId);
            	  // The parser is reset to the original request so that only UserDBId changes in
            	  // the resent XML and every other field is kept.
            	  parser.setInput(inputXML);
            	  String resendInputXML = parser.replaceValueOf(
            			  "UserDBId", dmsSessionId).toString();
            	  
            	  outputXml = this.makeCall(resendInputXML, "OmniDocs");
            	  parser.setInput(outputXml);
            	  status = Integer.parseInt(
            			  parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, 
            			  true, ""));
            	  // Only one resend is made; getting the reconnect status a second time fails the
            	  // operation with the option name in the message.
            	  if (status == -50146){
            		  System.out.println("execUpdateOpertation (): Reconnection Failed");
            		  throw new Exception("Error in : " + strOption + " after Reconnecting");
            	  }
        	  }
            }catch(XMLParseException exp){
         	   // Parse errors are logged here and rethrown unchanged.
         	   System.out.println("execUpdateOpertation ():XMLParser Exception");
         	   PSUtility.writeErr(exp, this);
         	   throw exp;
            }
          return outputXml;
	  }
	
	public String findLocation(String strEngineName, String strProcess, String strVersion, String strActivityName, String fileName){
	  
	  String loc = null;
	  String cdir = System.getProperty("user.dir");
	  String fSep = System.getProperty("file.separator");
	  File fl = null;
	  try{
		  
		  // Folders are searched from the most specific to the least:
		  // user.dir/engine/process/version/activity, then dropping one level at a time down to
		  // user.dir itself; the first existing file wins.
		  loc = cdir + fSep + strEngineName + fSep + strProcess + fSep + strVersion + fSep + strActivityName;
		  
		  fl = new File(loc+fSep+fileName);
		  System.out.println(cdir);
		  if(fl.exists()){
			  return loc+fSep+fileName;}
		  else{System.out.println("File not found at location : "+ loc+fSep+fileName);}
		  
		  loc = cdir + fSep + strEngineName + fSep + strProcess + fSep + strVersion;
		  fl = new File(loc+fSep+fileName);
		  if(fl.exists()){
			  return loc+fSep+fileName;}
		  else{System.out.println("File not found at location : "+ loc+fSep+fileName);}
		  
		  loc = cdir + fSep + strEngineName + fSep + strProcess;
		  fl = new File(loc+fSep+fileName);
		  if(fl.exists()){
			  return loc+fSep+fileName;}
		  else{System.out.println("File not found at location : "+ loc+fSep+fileName);}
		  
		  loc = cdir + fSep + strEngineName;
		  fl = new File(loc+fSep+fileName);
		  if(fl.exists()){
			  return loc+fSep+fileName;}
		  else{System.out.println("File not found at location : "+ loc+fSep+fileName);}
		  
		  loc = cdir;
		  fl = new File(loc+fSep+fileName);
		  if(fl.exists()){
			  return loc+fSep+fileName;}
		  else{System.out.println("File not found at location : "+ loc+fSep+fileName);}
		  
	  }catch (Exception ex) {
		PSUtility.writeErr(ex,this);
	  }
	  // When no folder holds the file, the bare file name is returned, which readFile then
	  // resolves through its own sources.
	  return fileName;
  }
}
