/*
 * Holds one utility's connection and registration settings, filled from an XML configuration by
 * set and then read through public fields and accessors. set first decides web mode, then whether
 * the utility runs as a timer service. In timer mode engine hosts and ports come either from
 * further XML tags (ProductVersion iBPS) or from a WFServerProp built on this object. Otherwise
 * they come from explicit XML tags, and populateAppServerInfo fills an AppServerInfo. Session ids,
 * the logger and the singleton are held here for other code to share.
 */
package com.garlevel.omni.wf.util.app.data;

import com.garlevel.omni.wf.util.app.Singleton;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.WFServerProp;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class RegistrationInfo
{
	public String wfsIP;
	public int wfsPort;
	public  String appServerType; //EJBServerName e.g jboss/websphere/weblogic
	public  int processDefId;
	public  String processDefName;
	public  String psName;
	public  String appName;
	public  String appType;
	public  String psId;
	public  String csIP;
	public  int csPort;
	public  String csName;
	public  String cabName;
	public  int sleepTime;
	public  String characterSet;
	public String webServerAddress;
	public String webServerPort;
	public boolean httpMode;
	public String httpProtocol;
	public String encoding;
	public String httpServerIP;
	public int httpServerPort;
	/**
	 * Any call to set that reaches the DateFormat read replaces this lowercase pattern with the
	 * tag value or the uppercase default "DD/MM/YYYY".
	 */
	public String dateForm  = "dd/mm/yyyy";
	private boolean internalServiceFlag = false;
	public boolean enableLog;
	private boolean monitored, runAsService;
	public boolean runAsTimerService;  // To distinguish as a runtime service.
	/**
	 * Stays null in timer-service mode, because only populateAppServerInfo creates it and that
	 * method runs only when runAsTimerService is false.
	 */
	public AppServerInfo appServerInfo = null;
	/**
	 * Keeps the parser passed to the most recent call to set.
	 */
	public XMLParser parser = null;
	/**
	 * Session ids start as empty strings rather than null and change only through their setters.
	 */
	private String csSessionId = "";
	private String sessionId = ""; // cabinet session id
	private String dmsSessionId = ""; // DMS session id
	public  WFServiceLogger logger = null;
	private  Singleton singleton = null; // singleton utility class (like event listener, license validator etc)
	
	private String userName = ""; // cabinet user name
	private String password = ""; // cabinet logged in user password
	
	public String clusterName= "";
	
	public String serviceIP;
	public int servicePort;
	public String serviceAppType;
	public String productVersion;
	/**
	 * These mixed-case defaults are replaced with lowercase names on the iBPS timer-service path
	 * of set, before WFServerProp is built from this object.
	 */
	public String WFSConfigFolder = "WFSConfig";
	public String WFAppContextFile="WFAppContext.xml";
	public String PFEUtilityFolder = "PFEUtility";
	public String FileUploadUtilityFolder = "FileUploadUtility";
	public String ProcessServerFolder = "processserver";
	public String ExportPurgeUtility = "ExportPurgeUtility";

	public RegistrationInfo()
	{	
	}
	
	/**
	 * Parses the raw XML text into an XMLParser and delegates all field assignment to
	 * set(XMLParser).
	 */
	public void set(String coreXML) throws XMLParseException
	{
		this.set(new XMLParser(coreXML));
	}
	
	public void set(XMLParser parser) throws XMLParseException
	{
		this.parser = parser;
		// Compared ignoring case, so "TRUE" also enables web mode; only then are protocol, server
		// name and port read, otherwise those fields keep their previous values.
		httpMode = parser.getStringValueOf("WebMode", 0, Integer.MAX_VALUE, false,"false").equalsIgnoreCase("true");
		if (httpMode)
		{	
			httpProtocol = parser.getStringValueOf("Protocol", 0, Integer.MAX_VALUE, false, null);
			httpServerIP = parser.getStringValueOf("WebServerName", 0, Integer.MAX_VALUE, false, null);
			// Integer.parseInt throws NumberFormatException for a value that is not a decimal
			// integer, and that stops set with the later fields unassigned.
			httpServerPort = Integer.parseInt(parser.getStringValueOf("WebServerPort", 0, Integer.MAX_VALUE, false, null));
		}
		// new Boolean(String) is true only for "true" in any case; a null value or any other text
		// gives false, which selects the non-timer path.
		setRunAsTimerService(new Boolean(parser.getStringValueOf("RunAsTimerService", 0, Integer.MAX_VALUE, false, null)).booleanValue());
		// In non-timer mode the WFS and CS hosts and ports come straight from XML, with port
		// defaults "9001" and "9002", and the monitoring and run-as-service flags are parsed the
		// same way as RunAsTimerService.
		if(!runAsTimerService){
			wfsIP = parser.getStringValueOf("WFSIP", 0, Integer.MAX_VALUE, false, null);
			wfsPort = Integer.parseInt(parser.getStringValueOf("WFSPort", 0, Integer.MAX_VALUE, true, "9001"));
			clusterName=parser.getStringValueOf("ClusterName", 0, Integer.MAX_VALUE, false, "");
			csIP = parser.getStringValueOf("CSIP", 0, Integer.MAX_VALUE, false, null);
			csPort = Integer.parseInt(parser.getStringValueOf("CSPort", 0, Integer.MAX_VALUE, true, "9002"));
			setMonitored(new Boolean(parser.getStringValueOf("MonitorStatus", 0, Integer.MAX_VALUE, true, null)).booleanValue());
			setRunAsService(new Boolean(parser.getStringValueOf("RunAsService", 0, Integer.MAX_VALUE, true, null)).booleanValue());
		}
		csName = parser.getStringValueOf("CSName", 0, Integer.MAX_VALUE, false, null);
		enableLog = new Boolean(parser.getStringValueOf("EnableLog", 0, Integer.MAX_VALUE, true, null)).booleanValue();
		psName = parser.getStringValueOf("ApplicationID", 0,Integer.MAX_VALUE, false, null);
		appName = parser.getStringValueOf("ApplicationName", 0,Integer.MAX_VALUE, true, "utility");
		psId = parser.getStringValueOf("PSID", 0,Integer.MAX_VALUE, false, "");
		appType = parser.getStringValueOf("ApplicationType", 0,Integer.MAX_VALUE, true, "");
		cabName = parser.getStringValueOf("EngineName", 0, Integer.MAX_VALUE, false, null);
		processDefId = Integer.parseInt(parser.getStringValueOf("ProcessDefId", 0, Integer.MAX_VALUE, false, "0"));
		processDefName = parser.getStringValueOf("ProcessName", 0, Integer.MAX_VALUE, false, null);
		// Cuts the name at the first parenthesis, so "Loan(2)" becomes "Loan"; a name without one
		// is kept whole.
		if(processDefName!=null && processDefName.contains("("))
			processDefName=processDefName.substring(0,processDefName.indexOf("("));
		
		sleepTime = Integer.parseInt(parser.getStringValueOf("SleepTime", 0, Integer.MAX_VALUE, true, "20"));
		this.characterSet = parser.getStringValueOf("CharSet", 0, Integer.MAX_VALUE, false, "ISO8859_1");
		this.webServerAddress = parser.getStringValueOf("WebServerAddress", 0, Integer.MAX_VALUE, false, "localhost");
		// Reads the same WebServerPort tag as httpServerPort above, but keeps it as a string with
		// default "8080" and reads it whatever the web mode.
		this.webServerPort = parser.getStringValueOf("WebServerPort", 0, Integer.MAX_VALUE, false, "8080");
		
		this.dateForm = parser.getStringValueOf("DateFormat", 0, Integer.MAX_VALUE, false, "DD/MM/YYYY");
		
		this.productVersion = parser.getStringValueOf("ProductVersion", 0, Integer.MAX_VALUE, false, "");
		if(runAsTimerService)
		{	
			WFServerProp wfServerProp = null;
			// Compared ignoring case, so "IBPS" also takes this branch; with the "" default, a
			// missing ProductVersion takes the WFServerProp branch.
			if(this.productVersion.equalsIgnoreCase("iBPS"))
			{
				wfsIP = parser.getStringValueOf("EngineHostName", 0, Integer.MAX_VALUE, false, null);
				// When ApplicationType is "Monitor Service" the port tags are skipped, so wfsPort
				// and servicePort keep their earlier values (0 on a new object); the "test"
				// default makes a missing type fall through to parsing.
				if(!("Monitor Service".equalsIgnoreCase(parser.getStringValueOf("ApplicationType", 0, Integer.MAX_VALUE, false, "test")))) {
					wfsPort = Integer.parseInt(parser.getStringValueOf("EnginePort", 0, Integer.MAX_VALUE, true, "9001"));
				}
				appServerType = parser.getStringValueOf("EngineServerType", 0, Integer.MAX_VALUE, false, null);
				serviceIP = parser.getStringValueOf("ServiceExecutionHostName", 0, Integer.MAX_VALUE, false, null);
				if(!("Monitor Service".equalsIgnoreCase(parser.getStringValueOf("ApplicationType", 0, Integer.MAX_VALUE, false, "test")))) {
					servicePort = Integer.parseInt(parser.getStringValueOf("ServiceExecutionPort", 0, Integer.MAX_VALUE, true, "9001"));
				}
				serviceAppType = parser.getStringValueOf("ServiceExecutionServerType", 0, Integer.MAX_VALUE, false, null);
				this.WFSConfigFolder = "wfsconfig";
				this.WFAppContextFile="wfappcontext.xml";
				this.PFEUtilityFolder = "pfeutility";
				this.ProcessServerFolder = "processserver";
				this.ExportPurgeUtility = "exportpurgeutility";
				
				wfServerProp = new WFServerProp(this);
			}
			else{
				// Outside iBPS, host, port and server type come from WFServerProp's call-broker
				// data instead of XML tags.
				wfServerProp = new WFServerProp(this);
				wfsIP = wfServerProp.getCallBrokerData().getProperty("jndiServerName");
				wfsPort = Integer.parseInt(wfServerProp.getCallBrokerData().getProperty("jndiServerPort"));
				appServerType = wfServerProp.getCallBrokerData().getProperty("appServerType");
			}
			// Both timer branches take the cluster name from the call-broker ClusterName property,
			// because the XML ClusterName tag is read only on the non-timer path.
			this.clusterName = wfServerProp.getCallBrokerData().getProperty("ClusterName");
		}
		else {
			// populateAppServerInfo also sets appServerType from ApplicationServerName, so
			// getAppServerName returns that value in this mode.
			populateAppServerInfo(parser);
		}
	}
	
	/**
	 * Builds a fresh AppServerInfo on each call. The number of ExtApplicationType entries is
	 * counted on the outer parser, but the entries are read from a child parser over the
	 * ExtApplicationTypes content. Each pass searches from the previous end index, so entries are
	 * visited in document order.
	 */
	private void populateAppServerInfo(XMLParser parser) throws XMLParseException {
		int noOfFieldsDetails = 0;
		int eStartIndex = 0;
		int eEndIndex = 0;
		String applicationName = null;
		String urlSuffix = null;
		
		appServerInfo = new AppServerInfo();
		String strAppServerName = parser.getStringValueOf("ApplicationServerName", 0, 
				Integer.MAX_VALUE, true, "");
		this.appServerType = strAppServerName;
		appServerInfo.setAppServerName(strAppServerName);
		appServerInfo.setProviderURL(parser.getStringValueOf("ProviderUrl", 0, Integer.MAX_VALUE, true, ""));
		appServerInfo.setJNDIContextFactory(parser.getStringValueOf("JndiContextFactory",0, Integer.MAX_VALUE, true, ""));
		
		
		noOfFieldsDetails = parser.getNoOfFields("ExtApplication" + "Type",0, Integer.MAX_VALUE);
		XMLParser parserchild = new XMLParser(parser.getStringValueOf("ExtApplicationTypes", 0, Integer.MAX_VALUE, true, ""));
		for (int j = 0; j < noOfFieldsDetails; j++) {

			eStartIndex = parserchild.getStartIndexOf("ExtApplicationType", eEndIndex, Integer.MAX_VALUE);
			eEndIndex = parserchild.getEndIndexOf("ExtApplicationType", eStartIndex, Integer.MAX_VALUE);

			applicationName = parserchild.getStringValueOf("ExtApplicationName", eStartIndex, eEndIndex, true, "");
			urlSuffix = parserchild.getStringValueOf("URLSuffix", eStartIndex, eEndIndex, false, "");
			// Names are upper-cased as keys, so entries "sap" and "ws" are stored as "SAP" and
			// "WS" with their URL suffixes.
			appServerInfo.addApplicationInfo(applicationName.toUpperCase(), urlSuffix);
		}
		
	}

	public  String getEngineName()
	{
		return cabName;
	}
	
	public  void setEngineName(String engineName)
	{
		this.cabName = engineName;
	}

	public String getDmsSessionId() {
		return dmsSessionId;
	}

	public void setDmsSessionId(String dmsSessionId) {
		this.dmsSessionId = dmsSessionId;
	}

	public boolean isRunAsService() {
		return runAsService;
	}

	public void setRunAsService(boolean runAsService) {
		this.runAsService = runAsService;
	}

	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean monitored) {
		this.monitored = monitored;
	}
	
	/**
	 * Returns this same object, not a copy.
	 */
	public  RegistrationInfo getRegInfo(){
		return this;
	}

	public void setRunAsTimerService(boolean runAsTimerService) {
		this.runAsTimerService = runAsTimerService;
	}

	public boolean isRunAsTimerService() {
		return runAsTimerService;
	}
	
	public boolean getInternalServiceFlag(){
		return internalServiceFlag;
	}
	
	public void setInternalServiceFlag(boolean internalServiceFlag){
		this.internalServiceFlag = internalServiceFlag;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getCsSessionId() {
		return csSessionId;
	}

	public void setCsSessionId(String csSessionId) {
		this.csSessionId = csSessionId;
	}
	
	public  String getAppServerName(){
		return appServerType;
	}
	
	public AppServerInfo getAppServerInfo() {
		return appServerInfo;
	}

	public void setServiceLogger(WFServiceLogger logger){
		this.logger = logger;
	}
	
	/**
	 * Lazily builds the logger from cabName and appName + "_" + psId. If called before set, both
	 * fields are still null and the name becomes "null_null". Once built, the logger is not
	 * rebuilt by later calls to set.
	 */
	public  WFServiceLogger getServiceLogger(){
		// when logger is null explicitly initialize
		if(this.logger == null){
			this.logger = new WFServiceLogger(cabName, appName + "_" + psId);
		}
		return logger;
	}
	
	public void setSingleton(Singleton singleton){
		this.singleton = singleton;
	}
	
	public Singleton getSingleton(){
		return this.singleton;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
	
	public String getProductVersion() {
		return this.productVersion;
	}

}
