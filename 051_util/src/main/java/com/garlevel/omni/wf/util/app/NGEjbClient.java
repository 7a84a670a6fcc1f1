/*
 * Sends XML request strings to back-end servers and returns their XML replies by one of three
 * routes: a pooled NGJTSClient when the resolved AppServerInfo is named JTS, a remote
 * service-handler EJB reached through JNDI for every other configured server type, or an HTTP POST
 * to a servlet for the nine-argument makeCall. The single shared instance reads AppConfig.xml, the
 * Transaction XML files and the credentials file at construction into maps keyed by upper-cased
 * names. For Client commands, the request's Option tag is looked up in those maps to pick the
 * target category. AppServerCache objects keep a JNDI environment and cached home objects per
 * server, host, port, cluster and category. handleException turns every failure into NGException,
 * and for failures it classes as fatal, refresh closes all cached contexts and JTS clients.
 */
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.wf.util.data.AppServerCredentialsInfo;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.data.TransactionInfo;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.excp.NGErrorCode;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.net.ssl.HttpsURLConnection;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Only one instance exists; it is created eagerly in the static field below, and the private
 * constructor leaves getSharedInstance as the only way to reach it.
 */
public class NGEjbClient {



	/**
	 * Built when the class loads, so a failing init only prints a message and leaves this instance
	 * with whatever maps were filled before the failing step.
	 */
	private static NGEjbClient ngEjbClient = new NGEjbClient();
	/**
	 * Key layout is SERVERNAME#HOST#PORT#CLUSTER#CATEGORY, all upper-cased, with AppServerCache
	 * values; entries are added by the AppServerCache constructor itself, not by
	 * getAppServerCache.
	 */
	private HashMap appServerMap = new HashMap();
	/**
	 * Upper-cased ApplicationServerName from AppConfig.xml mapped to its AppServerInfo; a later
	 * block with the same name replaces an earlier one.
	 */
	private HashMap supportedAppServerMap = new HashMap();
	/**
	 * Upper-cased category name mapped to its TransactionInfo; Admin commands look up the category
	 * name with "Admin" appended.
	 */
	private HashMap txnInfoMap = new HashMap();
	/**
	 * Upper-cased transaction name, as sent in a request's Option tag, mapped to the
	 * TransactionInfo of the category that lists it; a name listed twice keeps the last category
	 * read.
	 */
	private HashMap txnMap = new HashMap();
	/**
	 * Holds the names in their configured case and file order, while the list below holds them
	 * upper-cased so that type checks are case-insensitive.
	 */
	private String[] supportedAppServers = null;
	private ArrayList supportedAppServers_List = null;
	/**
	 * JTS clients keyed "ip#port" exactly as passed in, with no case folding.
	 */
	private HashMap jtsMap = new HashMap();
	/**
	 * Keyed HOST#PORT#SERVERNAME upper-cased, the same order AppServerCache uses when it reads
	 * credentials.
	 */
	private HashMap AppServerCredentialsMap  = new HashMap();
	/**
	 * Directory path ending in a slash, set by getLocation; populateTransactionInfo may replace it
	 * with the working directory, and readFile prefixes it to every configuration file name.
	 */
	private String location;
	/**
	 * Becomes true only after initialize accepts a supported server type; the one-argument
	 * makeCall refuses to run until then.
	 */
	private boolean clientInfoInitialized = false;
	private ClientInfo clientInfo = new ClientInfo();
	private HashMap<String, List<String>> txnCatMap = new HashMap<String, List<String>>();
	/**
	 * Read from the DEBUG_FLAG key of the NGError bundle; when true, inputs and outputs are echoed
	 * to standard output.
	 */
	private boolean debug = false;
	private Object syncObject = new Object();
	/**
	 * Runs the configuration load once; a false result is reported but the instance is still used.
	 */
	private NGEjbClient() {

		if (!init()) {
			System.err.println(
					"[NGEjbClient] <init> Exception in initialization");
		}
	}

	/**
	 * Hands back the eagerly built instance; nothing in the body throws, so the declared
	 * NGException never comes from here.
	 */
	public static NGEjbClient getSharedInstance() throws NGException
	{
			
		return ngEjbClient; 
	}

	/**
	 * Returns the argument unchanged; every makeCall result passes through it.
	 */
	public String getFormattedString(String string){

		String newStr = string ;      
		return newStr;
	}

	/**
	 * The steps run in a fixed order: the debug flag first so later steps can log, then
	 * getLocation because every readFile prefixes location, then the server list that makeCall
	 * validates against. A missing bundle or key leaves debug false.
	 */
	private boolean init() {
		try {
			debug = ResourceBundle.getBundle("NGError").getString("DEBUG_FLAG").equalsIgnoreCase("Y")?true:false;
		} catch (Exception e) {

		}
		// populateTransactionInfo catches its own exceptions, so only AppConfig.xml, the
		// credentials file or an I/O failure can make init return false.
		try {
			getLocation();
			
			populateAppServerInfo();
			
			populateTransactionInfo();
			
			loadResourceBundle();
			// Runs after populateTransactionInfo, which may have moved location to the working
			// directory, so the credentials file is searched there in that case.
			populateAppServerCredentialsInfo();
			return true;
		} catch (FileNotFoundException ex) {
			System.err.println("FileNotFoundException "
					+ "while reading Transaction.xml / AppConfig.xml / AppServerCredentials.xml / NGError.properties." );
			if (debug){
				ex.printStackTrace();
			}

			return false;
		} catch (IOException ex) {
			System.err.println("IOException "
					+ "while reading any of  Transaction.xml / AppConfig.xml / NGError.properties");
			if (debug) {
				ex.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Synchronized on the instance. Caches stay in appServerMap after cleanUp, so later calls
	 * reuse them and their contexts and homes are rebuilt lazily. JTS clients are closed and the
	 * map is emptied, so getJTSClient opens fresh ones.
	 */
	private synchronized void refresh() {
		if (appServerMap != null) {
			Iterator itr = appServerMap.values().iterator();
			while (itr.hasNext()) {
				AppServerCache appServerCache = (AppServerCache) itr.next();
				appServerCache.cleanUp();
			}
		}
		if(jtsMap != null){
			Iterator itr = jtsMap.values().iterator();
			while (itr.hasNext()) {
				NGJTSClient jtsClient = (NGJTSClient) itr.next();
				jtsClient.close();
			}
			jtsMap.clear();
		}
	}

	/**
	 * Stores the default target for makeCall(String) only when the type matches a configured
	 * server name ignoring case; for example, "abc" is accepted if AppConfig.xml lists "ABC" or
	 * "Abc". Otherwise it prints the supported list and keeps any earlier settings.
	 */
	public void initialize(String jndiServerName, String jndiServerPort
			, String appServerType ) {


		if (appServerType != null && supportedAppServers_List.contains(
				appServerType.toUpperCase())) {
			clientInfo.serverIP = jndiServerName;
			clientInfo.serverPort = jndiServerPort;
			clientInfo.serverType = appServerType;
			clientInfoInitialized = true;
		}
		else {

			System.err.println("[NGEjbClient] initialize() CHECK CHECK CHECK " + 
					"appServerType : " + appServerType 
					+ " is not supported by this version of call broker, " +
					"Supported App Servers are " + supportedAppServers_List);
		}
	}
	/**
	 * An unknown server name makes the map lookup return null, and the call then fails with
	 * NullPointerException.
	 */
	public String getDefaultJNDIPort(String appServerName)
	{
		return (((AppServerInfo) supportedAppServerMap.get(appServerName.toUpperCase()))
				.getDefaultJNDIPort());
	}

	/**
	 * Goes over HTTP through executeServlet, which catches its own errors and returns "-1" instead
	 * of throwing NGException.
	 */
	public String makeCall(String appServerIP,String appServerPort
			,String appServerType, String inputXML,String commandType ,String httpServerName
			,String httpServerPort,String httpProtocol,String encoding)
	throws NGException
	{

		return executeServlet(appServerIP, appServerPort, appServerType, inputXML, 
				commandType, httpServerName, httpServerPort,
				httpProtocol, encoding);		
	}
	public String makeCall(String appServerIP, String appServerPort
			, String appServerType,String inputXML )  
	throws NGException
	{
		// Defaults the command type to "Client", so the target category is taken from the
		// request's Option tag.
		return (makeCall(appServerIP,appServerPort,appServerType,inputXML,"Client"));
	}
	public String makeCall(String appServerIP, String appServerPort
			, String appServerType,String inputXML,String ClusterName,String commandType ) 
	throws NGException
	{
		// An empty command type is treated as "Client"; both branches go to the cluster-aware
		// overload.
		if(commandType.equals("")){

			return (makeCall(appServerIP,appServerPort,appServerType,inputXML
					,"Client",ClusterName,true));
		}
		else{
			return (makeCall(appServerIP,appServerPort,appServerType,inputXML
					,commandType,ClusterName,true));
		}
	}
	/**
	 * Sends to the target stored by initialize, checking the stored type again before delegating.
	 */
	public String makeCall( String inputXML ) throws NGException {
		String outputXML = null;



		if (!clientInfoInitialized) {

			// Thrown when initialize was never called or never accepted a server type.
			throw new NGException(null, NGErrorCode.NGEJBCLIENT_SRVR_INFO_MISSING);
		}

		if (!supportedAppServers_List.contains(
				clientInfo.serverType.toUpperCase())) {

			System.err.println("[NGEjbClient] makeCall() " 
					+ "CHECK CHECK CHECK appServerType : " + 
					clientInfo.serverType 
					+ " is not supported by this version of call broker, " +
					"Supported App Servers are " + supportedAppServers_List);
			throw new NGException(null, NGErrorCode.NGEJBCLIENT_SRVR_NOT_SUPPORTED);
		}
		outputXML = makeCall(clientInfo.serverIP, clientInfo.serverPort
				, clientInfo.serverType, inputXML);

		return getFormattedString(outputXML);
	}
	/**
	 * Checks the server type, picks the application category, then hands a four-slot serverInfo
	 * array with an empty cluster name to the Object[] overload.
	 */
	public String makeCall( String appServerIP, String appServerPort
			, String appServerType, String inputXML,String commandType) 
	throws NGException {
		String outputXML = null;


		if (appServerType != null && 
				!supportedAppServers_List.contains(
						appServerType.toUpperCase())) {

			System.err.println("[NGEjbClient] makeCall() " +
					"CHECK CHECK CHECK appServerType : " 
					+ appServerType +
					" is not supported by this version of call broker, " +
					"Supported App Servers are " + supportedAppServers_List);
			throw new NGException(null, NGErrorCode.NGEJBCLIENT_SRVR_NOT_SUPPORTED,"AppSeverType is " + appServerType + ". Kinldy check supported app servers list in AppConfig.xml ");
		}
		// Parsed only so the debug block can print the Option value.
		XMLParser parser = new XMLParser(inputXML);
		if(debug){

			appServerIP = StringEscapeUtils.escapeHtml4(appServerIP);
			appServerIP = StringEscapeUtils.unescapeHtml4(appServerIP);
			System.out.println("[NGEjbClient] makeCall() appServerIP >> " 
					+ appServerIP );
			
			appServerPort = StringEscapeUtils.escapeHtml4(appServerPort);
			appServerPort = StringEscapeUtils.unescapeHtml4(appServerPort);
			System.out.println("[NGEjbClient] makeCall() appServerPort >> " 
					+ appServerPort );
			
			appServerType = StringEscapeUtils.escapeHtml4(appServerType);
			appServerType = StringEscapeUtils.unescapeHtml4(appServerType);
			System.out.println("[NGEjbClient] makeCall() appServerType >> " 
					+ appServerType);

			System.out.println("[NGEjbClient] makeCall() clusterName >> " );
			
			String option = parser.getValueOf("Option");
			option = StringEscapeUtils.escapeHtml4(option);
			option = StringEscapeUtils.unescapeHtml4(option);
			System.out.println("[NGEjbClient] makeCall() Option >> " + option);
		}

		parser = null;
		// Blank host, port or type values are only reported; the call still goes ahead.
		if (appServerIP == null || appServerIP.trim().length() == 0) {

			System.err.println("[NGEjbClient] makeCall() appServerIP is null");
		}
		if (appServerPort == null || appServerPort.trim().length() == 0) {

			System.err.println("[NGEjbClient] makeCall() appServerPort is null");
		}
		if (appServerType == null || appServerType.trim().length() == 0) {

			System.err.println("[NGEjbClient] makeCall() appServerType is null");
		}

		String applicationName = null;
		// Client commands take the category from the Option tag; for example, Option " abc " is
		// trimmed and upper-cased to "ABC", and if a Transaction file lists that name, its
		// category name becomes the application name.
		if (commandType.equalsIgnoreCase("Client")) {
			applicationName = getApplicationName(inputXML);
			if (debug){
				System.out.println("[NGEjbClient] makeCall() applicationName >> " 
						+ applicationName );
			}
			// An Option that no Transaction file lists falls back to the fixed custom category.
			if (applicationName == null) {
				applicationName = "WFCustom";

			}
		} else {
			// Every non-Client command type goes to one fixed category name.
			applicationName = "OmniDocs";

		}
		// Slot 0 is the AppServerInfo for the upper-cased type and slot 3 is empty, which leaves
		// an empty cluster segment in the cache key.
		outputXML = 
			makeCall(new Object[] { 
					supportedAppServerMap.get(appServerType.toUpperCase()),
					appServerIP, appServerPort,"" }
			,applicationName
			,commandType
			,inputXML);
		return getFormattedString(outputXML);
	}


	/** serverInfo[0] - AppServer Info object
	*   serverInfo[1] - JNDI server Name
	*   serverInfo[2] - JNDI Server port
	*   serverInfo[3] - ClusterName
	*/
	public  String makeCall(Object[] serverInfo,String applicationName
							  , String commandType, String inputXML) throws NGException {
			// Dispatches on the configured server name: JTS requests go to a pooled socket client
			// keyed by host and port, and all others go through an AppServerCache and execute.
			String outputXML = null;
			// Set to true only after either route returns without an exception; the finally block
			// below logs the request target and Option when it is still false, and the exception
			// then keeps propagating.
			boolean successFlag = false;
			// Parsed before the try so that the finally block can report the Option of a failed
			// request.
			XMLParser parser = new XMLParser(inputXML);
			try
			{
				// Slot 0 must hold an AppServerInfo; any other object there fails the cast.
				if(((AppServerInfo)serverInfo[0]).getAppServerName().equalsIgnoreCase(
					"JTS"))
				{
					if(debug){
						System.out.println("[NGEjbClient] makeCall2 " +
								"applicationName >> " 
								+ applicationName );		
					}
					
					NGJTSClient jtsClient = getJTSClient((String)serverInfo[1],(
							String)serverInfo[2]);
					// A null client means host or port was null; getJTSClient only prints a
					// message in that case.
					if (jtsClient == null) {

						System.out.println("[NGEjbClient] " +
								"NGJTSClient object is null");
						throw new NGException(null, NGErrorCode.JTSE_SRVR_DOWN);
					}
					// An IOException on the pooled client closes it, replaces it with a fresh one
					// for the same host and port, and retries once. A second failure, or any other
					// exception, goes to handleException, which always throws.
					try {
						outputXML = jtsClient.makeCall(getFormattedString(inputXML));
					}catch(java.io.IOException ex){
						jtsClient.close();
						jtsClient = getNewJTSClient((String)serverInfo[1],(
								String)serverInfo[2]);
						if (jtsClient == null) {

							System.out.println("[NGEjbClient] " +
									"NGJTSClient object is null");
							throw new NGException(null, NGErrorCode.JTSE_SRVR_DOWN);
						}
						try {
							outputXML = jtsClient.makeCall(getFormattedString(inputXML));
						} catch (Exception exc) {
							
							exc.printStackTrace();
							handleException(exc);
						}

					}catch (Exception ex) {
						
						ex.printStackTrace();
						handleException(ex);
					}
					
				}
				else
				{
					// The first request for a new server, host, port, cluster and category
					// combination builds its JNDI environment here.
					AppServerCache appServerCache = getAppServerCache(serverInfo,applicationName);
				
				if (debug){
					System.out.println("[NGEjbClient] makeCall2 " +
							"appServerCache >> " + appServerCache);
					System.out.println("[NGEjbClient] makeCall2 " +
							"commandType >> " + commandType);
					String option = parser.getValueOf("Option");
					option = StringEscapeUtils.escapeHtml4(option);
					option = StringEscapeUtils.unescapeHtml4(option);
					System.out.println("[NGEjbClient] makeCall2" +
							" at " + new Date(System.currentTimeMillis()) 
							+ " Option >> " + option);
				}
				outputXML =  execute(applicationName, commandType, 
						inputXML, appServerCache);
				if (debug){
					outputXML = StringEscapeUtils.escapeHtml4(outputXML);
					outputXML = StringEscapeUtils.unescapeHtml4(outputXML);
					System.out.println("[NGEjbClient] makeCall2" +
							" at " + new Date(System.currentTimeMillis()) 
							+ " outputXML >> " +outputXML);
				}
				}
				// Reached only when no exception escaped, because handleException throws in every
				// case it is called.
				successFlag = true;

			} finally {
				if (!successFlag) {
					String option = parser.getValueOf("Option");
					option = StringEscapeUtils.escapeHtml4(option);
					option = StringEscapeUtils.unescapeHtml4(option);
					
					String appServerIP = StringEscapeUtils.escapeHtml4(String.valueOf(serverInfo[1]));
					appServerIP = StringEscapeUtils.unescapeHtml4(appServerIP);
					
					String appServerPort = StringEscapeUtils.escapeHtml4(String.valueOf(serverInfo[2]));
					appServerPort = StringEscapeUtils.unescapeHtml4(appServerPort);
					
					String appServerType = StringEscapeUtils.escapeHtml4(String.valueOf(serverInfo[0]));
					appServerType = StringEscapeUtils.unescapeHtml4(appServerType);
					
					System.out.println("[NGEjbClient] makeCall2 CALL NOT SUCCESSFULLY " +
							" appServerIP >> " + appServerIP + " appServerPort >> " 
							+ appServerPort + " appServerType >> " + appServerType 
							+ " Option >> " + option);

				}
				parser = null;
			}
			return getFormattedString(outputXML);
		}

	/**
	 * Same flow as the five-argument overload, except that the cluster name travels in slot 3, and
	 * with debug on the whole input XML is printed as well.
	 */
	public  String makeCall(String appServerIP,
			String appServerPort, String appServerType, String inputXML,String commandType
			,String clusterName,boolean bFlag) throws NGException 
	{
		String outputXML = null;
		if (appServerType != null 
				&& !supportedAppServers_List.contains
				(appServerType.toUpperCase())) {
			System.err.println("[NGEjbClient] makeCall() " +
					"CHECK CHECK CHECK appServerType : " 
					+ appServerType +
					" is not supported by this version of call broker, " +
					"Supported App Servers are " + supportedAppServers_List);

			throw new NGException(null, NGErrorCode.NGEJBCLIENT_SRVR_NOT_SUPPORTED,"AppSeverType is " + appServerType + ". Kinldy check supported app servers list in AppConfig.xml ");
		}
		if (debug) {
			appServerIP = StringEscapeUtils.escapeHtml4(appServerIP);
			appServerIP = StringEscapeUtils.unescapeHtml4(appServerIP);
			System.out.println("[NGEjbClient] makeCall() appServerIP >> " 
					+ appServerIP );
			appServerPort = StringEscapeUtils.escapeHtml4(appServerPort);
			appServerPort = StringEscapeUtils.unescapeHtml4(appServerPort);
			System.out.println("[NGEjbClient] makeCall() appServerPort >> " 
					+ appServerPort);
			appServerType = StringEscapeUtils.escapeHtml4(appServerType);
			appServerType = StringEscapeUtils.unescapeHtml4(appServerType);
			System.out.println("[NGEjbClient] makeCall() appServerType >> " 
					+ appServerType );
			clusterName = StringEscapeUtils.escapeHtml4(clusterName);
			clusterName = StringEscapeUtils.unescapeHtml4(clusterName);
			System.out.println("[NGEjbClient] makeCall() clusterName >> " 
					+ clusterName);
			inputXML = StringEscapeUtils.escapeHtml4(inputXML);
			inputXML = StringEscapeUtils.unescapeHtml4(inputXML);
			System.out.println("[NGEjbClient] makeCall() inputXML >> " 
					+ inputXML);
		}

		if (appServerIP == null || appServerIP.trim().length() == 0) {
			System.err.println("[NGEjbClient] makeCall() appServerIP is null");
		}
		if (appServerPort == null || appServerPort.trim().length() == 0) {
			System.err.println("[NGEjbClient] makeCall() appServerPort is null");
		}
		if (appServerType == null || appServerType.trim().length() == 0) {
			System.err.println("[NGEjbClient] makeCall() appServerType is null");
		}


		String applicationName = null;
		if(commandType.equalsIgnoreCase("Client")) {
			applicationName = getApplicationName(inputXML);
			if(debug){
				System.out.println("[NGEjbClient] makeCall() applicationName >> " 
						+ applicationName);
			}
			if(applicationName == null) {
				applicationName = "WFCustom";
			}
		} else {
			applicationName = "OmniDocs";
		}
		// A null cluster name is turned into an empty string inside getAppServerCache, so it keys
		// the same cache as an empty one.
		outputXML = makeCall(new Object[]{supportedAppServerMap.get(
				appServerType.toUpperCase())
		  ,appServerIP,appServerPort ,clusterName}
				,applicationName,commandType,inputXML);



		return getFormattedString(outputXML);
	}

	/**
	 * Names are in their configured case and AppConfig.xml order; the array field itself is
	 * returned.
	 */
	public String[] getSupportedAppServers() {

		return supportedAppServers;
	}
	public String getTopicConnectionFactory(String appServerName){

		// Returns the JNDI name configured in AppConfig.xml; an unknown server name leads to
		// NullPointerException.
		return (((AppServerInfo) supportedAppServerMap.get(
				appServerName.toUpperCase()))
				.getTopicConnectionFactory());
	}

	public String getQueueConnectionFactory(String appServerName){

		return (((AppServerInfo) supportedAppServerMap.get(
				appServerName.toUpperCase()))
				.getQueueConnectionFactory());
	}
	/*
	 * Looks up the named JMS queue through the misc context.
	 */
	public Queue getJMSQueue(Object[] serverInfo,String queueName) throws Exception
	{
		// Uses the fixed category "Omniflow" for the cache key, so the AppServerCache constructor
		// needs a category of that name in txnInfoMap. The JNDI name looked up is "queue/"
		// followed by queueName.
		Queue queue = null;
		InitialContext context = null;

		AppServerCache appServerCache = getAppServerCache(serverInfo,"Omniflow");
		context = appServerCache.getMiscContext();
		queue = (Queue)context.lookup("queue/"+queueName);
		return queue;
	}

	public QueueConnectionFactory getJMSQueueConnectionFactory(Object[] serverInfo) throws Exception
	{
		QueueConnectionFactory factory = null;
		InitialContext context = null;
		// The factory is looked up under the JNDI name given by the QueueConnectionFactory tag for
		// this server in AppConfig.xml.
		AppServerInfo appServerInfo = (AppServerInfo)serverInfo[0];
		AppServerCache appServerCache = getAppServerCache(serverInfo,"Omniflow");
		context = appServerCache.getMiscContext();
		factory = (QueueConnectionFactory)context.lookup(appServerInfo.getQueueConnectionFactory());
		return factory;
	}

	public Topic getJMSTopic(Object[] serverInfo,String applicationName) throws Exception
	{
		Topic topic = null;
		return topic;
	}
	
	public TopicConnectionFactory getJMSTopicConnectionFactory(Object[] serverInfo) throws Exception
	{
		TopicConnectionFactory topicConnectionFactory = null;
		return topicConnectionFactory;
	}

	public Object lookUpEJBObject(Object[] serverInfo ,String applicationName,String lookUpName, String homeClass, String ejbClass, String lookUpType) throws Exception
	{
		Object ejbObject = null;
		InitialContext context = null;
		try
		{
			// "R" builds a fresh context from the cache's main environment; any other value
			// prefixes java:comp/env/ and uses the default container context.
			if(lookUpType.equalsIgnoreCase("R"))
			{
				AppServerCache appServerCache = getAppServerCache
				(serverInfo ,applicationName);
				context = new InitialContext(appServerCache.getEnvironment());
			}
			else
			{
				lookUpName = "java:comp/env/"+lookUpName;
				context = new InitialContext();
			}
			// The home is narrowed to homeClass, its no-argument create method is called
			// reflectively, and the result is narrowed to ejbClass.
			Object home =context.lookup(lookUpName);
			Class clazz = Class.forName(homeClass);
			Object ejbHome = PortableRemoteObject.narrow(home, clazz);
			Object ejbRemote = clazz.getMethod("create",null).invoke(ejbHome,null);
			ejbObject = PortableRemoteObject.narrow(ejbRemote, Class.forName(ejbClass));
		}
		finally
		{
			// The context is closed on both success and failure; the narrowed object is still
			// returned.
			if (context != null) {
				context.close();
			}
			context=null;
		}
		return ejbObject;
	}


	/**
	 * Throws INVALID_INPUT when the Option tag is missing or empty, and returns null for an Option
	 * that no Transaction file lists, leaving the fallback to callers.
	 */
	private String getApplicationName(String inputXML) throws NGException {

		XMLParser parser = new XMLParser(inputXML);
		String option = parser.getValueOf("Option");
		if(debug){
			option = StringEscapeUtils.escapeHtml4(option);
			option = StringEscapeUtils.unescapeHtml4(option);
			System.out.println("[NGEjbClient] getApplicationName() " +
					"option >> " + option);
		}
		if (option == null || option.equalsIgnoreCase("")) {

			throw new NGException(null, NGErrorCode.NGEJBCLIENT_INVALID_INPUT);
		}
		TransactionInfo txnInfo = (TransactionInfo) txnMap.get(
				option.trim().toUpperCase());
		String applicationName = null;
		if(txnInfo != null){
			applicationName = txnInfo.getCategoryName();
		}
		return applicationName;
	}

	

	/**
	 * Reads slots 0 to 2 and an optional slot 3. For example, server "Abc", host "h1", port
	 * "1099", no cluster and category "Cat" give the key "ABC#H1#1099##CAT".
	 */
	public AppServerCache getAppServerCache(Object[] serverInfo
			,String applicationName) throws NGException 
	{
		AppServerInfo appServerInfo = (AppServerInfo)serverInfo[0] ;
		String jndiServerName = (String)serverInfo[1];
		String jndiServerPort = (String)serverInfo[2];
		String clusterName = null;
		if(serverInfo.length>3)
			clusterName = (String)serverInfo[3];
		if(clusterName==null)
			clusterName = "";
		AppServerCache appServerCache;
		// The lookup and the construction happen under the instance lock, so two threads asking
		// for the same key build only one cache; the constructor does the map insert.
		synchronized (this) {
		appServerCache =
			(AppServerCache) appServerMap.get(
					appServerInfo.getAppServerName().toUpperCase()
					+ '#' + jndiServerName.toUpperCase() + '#' + jndiServerPort.toUpperCase()
					+ '#' + clusterName.toUpperCase() + '#' + applicationName.toUpperCase() );
		if (appServerCache == null) {
			appServerCache = new AppServerCache(appServerInfo
					, jndiServerName, jndiServerPort, applicationName,clusterName);
			 
		}
		}
		return appServerCache;
	}
	public AppServerInfo getAppServerInfo(String appServerName)
	{
		return (AppServerInfo) supportedAppServerMap.get(appServerName.toUpperCase());
	}

	/**
	 * Each call gets a new service-handler EJB from the cache, invokes its execute(String) by
	 * reflection and removes the bean afterwards.
	 */
	private String execute
	(String applicationName, String commandType, String inputXML, 
			AppServerCache appServerCache) throws NGException {
		if (debug) {
			System.out.println("[NGEjbClient] execute() started !!");
		}
		String outputXML = null;
		EJBObject sh = null;
		try 
		{
			if (debug) {
				System.out.println("[NGEjbClient] execute() before " +
						"getServiceHandler ");
			}
			// This call is outside the inner try, so a failure here goes to the finally block
			// without passing the catch below.
			sh =  appServerCache.getServiceHandler(commandType);
			if (debug) {
				System.out.println("[NGEjbClient] execute() after " +
						"getServiceHandler ");
			}
			
			try {

				String tempApplicationName = applicationName.toUpperCase();
				if (debug) {
					System.out.println("[NGEjbClient] execute() tempApplicationName >>> "+tempApplicationName );
				}
				// Admin commands use the category with "Admin" appended; for example, "Cat"
				// becomes "CATAdmin", which is looked up as "CATADMIN".
				if (commandType.equalsIgnoreCase("Admin")) {
					tempApplicationName = tempApplicationName + "Admin";
				}
				if (debug){
					System.out.println("[NGEjbClient] execute() after " +
							"tempApplicationName in UpperCase >> " + 
							tempApplicationName.toUpperCase() );
				}

				// An unknown category gives null here, and the NullPointerException that follows
				// is caught below and mapped by handleException to INVALID_INPUT.
				TransactionInfo txnInfo = (TransactionInfo) txnInfoMap.
				get(tempApplicationName.toUpperCase());
				if (debug) {
					System.out.println("[NGEjbClient] execute() after txnInfo >> " + txnInfo);
					System.out.println("[NGEjbClient] execute() after " +
							"txnInfo.getSHRemote() >> " + txnInfo.getSHRemote());
					System.out.println("[NGEjbClient] execute() sh >> " + sh);
					System.out.println("[NGEjbClient] execute() BEFORE ServiceHandler execute() ");
				}
				// The execute method is found on the class named by the category's
				// ServiceHandlerRemote entry and invoked on the narrowed bean, so its result must
				// be a String.
				outputXML  = (String) 
					Class.forName(txnInfo.getSHRemote()).getMethod
					("execute",new Class[]{String.class})
					.invoke(sh,new Object[]{inputXML});


				if (debug) {
					System.out.println("[NGEjbClient] execute() AFTER ServiceHandler execute() ");

				}

			} catch (Exception ex) {
				System.out.println("[NGEjbClient] execute() Exception !!! ");
				handleException(ex);
			}
		} 
		finally 
		{
			// The bean is removed whether or not execute succeeded; errors from remove are ignored
			// so they cannot hide the result or the original exception.
			try {
				if (sh != null) {
					sh.remove();
					sh = null;
				}
			} catch (Exception ignored) {

			}
		}
		return outputXML;
	}

	/**
	 * Reads AppConfig.xml and builds one AppServerInfo for each ApplicationServerInfo block,
	 * filling the supported-name array, list and map.
	 */
	private void populateAppServerInfo() throws FileNotFoundException, IOException {

		String strApp = readFile("AppConfig.xml");

		XMLParser asParser = new XMLParser(strApp);
		AppServerInfo appServerInfo = null;
		int startIndex = 0;
		int endIndex = 0;
		int innerStart = 0;
		int innerEnd = 0;
		int innerCount = 0;
		int noOfAppServer = asParser.getNoOfFields("ApplicationServerInfo");
		String appServerName = null;
		String jndiPort = null;
		String providerUrl  = null;
		String jndiContextFactory = null;
		String miscJndiContextFactory = null;
		String contextSuffix = null;
		String queueConnectionFactory = null;
		String topicConnectionFactory = null;
		String innerXML = null;
		String applicationName = null;
		String urlSuffix = null;
		String urlPackagePrefix = null;
		// Sized from the block count; with no blocks, both the array and the list stay empty and
		// every makeCall type check fails.
		supportedAppServers = new String[noOfAppServer];
		supportedAppServers_List = new ArrayList();
		if (noOfAppServer > 0) {

			for (int i = 0; i < noOfAppServer; i++) {
				appServerInfo = new AppServerInfo();
				// The parser is reset to the whole file on each pass because the end of the loop
				// switches it to the inner XML. Each search starts at the previous block's end
				// index, which moves the loop through the blocks in order.
				asParser.setInputXML(strApp);
				startIndex = asParser.getStartIndex("ApplicationServerInfo", endIndex, Integer.MAX_VALUE);
				endIndex = asParser.getEndIndex("ApplicationServerInfo", startIndex, Integer.MAX_VALUE);
				appServerName = asParser.getValueOf("ApplicationServerName", startIndex, endIndex);
				jndiPort = asParser.getValueOf("JNDIPort", startIndex, endIndex);
				providerUrl = asParser.getValueOf("ProviderUrl", startIndex, endIndex);
				jndiContextFactory = asParser.getValueOf("JndiContextFactory",startIndex, endIndex);
				miscJndiContextFactory = asParser.getValueOf("MiscJndiContextFactory",startIndex, endIndex);
				contextSuffix = asParser.getValueOf("ContextSuffix", startIndex, endIndex);
				queueConnectionFactory = asParser.getValueOf(
						"QueueConnectionFactory", startIndex,endIndex);
				topicConnectionFactory = asParser.getValueOf(
						"TopicConnectionFactory", startIndex,endIndex);
				innerCount = asParser.getNoOfFields("ExtApplicationType", startIndex, endIndex);
				innerXML = asParser.getValueOf("ExtApplicationTypes", startIndex, endIndex);

				urlPackagePrefix = asParser.getValueOf("PrefixName", startIndex, endIndex);
				

				// An empty MiscJndiContextFactory falls back to the main factory, so the misc
				// context uses the same factory class.
				if(miscJndiContextFactory.equals("")){
					miscJndiContextFactory = jndiContextFactory;
				}

				supportedAppServers[i] = appServerName;
				// Upper-cased here because every caller upper-cases the type before contains; a
				// duplicated name appears twice in the list.
				supportedAppServers_List.add(appServerName.toUpperCase());
				appServerInfo.setAppServerName(appServerName);
				appServerInfo.setDefaultJNDIPort(jndiPort);
				appServerInfo.setJNDIContextFactory(jndiContextFactory);
				appServerInfo.setMiscJNDIContextFactory(
						miscJndiContextFactory);
				appServerInfo.setContextSuffix(contextSuffix);
				appServerInfo.setQueueConnectionFactory(
						queueConnectionFactory);
				appServerInfo.setTopicConnectionFactory(
						topicConnectionFactory);
				appServerInfo.setProviderURL(providerUrl);
				appServerInfo.setAppServerName(appServerName);
				appServerInfo.setUrlPackageContext(urlPackagePrefix);
				System.out.println("[NGEjbClient] makeCall() supportedAppServers_List >>" + appServerInfo);

				asParser.setInputXML(innerXML);

				innerStart = 0;
				innerEnd = 0;
				supportedAppServerMap.put(appServerName.toUpperCase(),appServerInfo);
			}
		}
	}

	
	/**
	 * Builds credentials keyed by host, port and server name. The file name's case differs from
	 * the message in init, but readFile retries this name in lower case and on the classpath.
	 */
	private void populateAppServerCredentialsInfo() throws FileNotFoundException, IOException {
		AppServerCredentialsInfo appCredInfo= null;
		
		String strApp = readFile("appServercredentials.xml");
		XMLParser asParser = new XMLParser(strApp);

		int startIndex = 0;
		int endIndex = 0;
		int innerStart = 0;
		int innerEnd = 0;
		int innerCount = 0;
		int noOfAppServer = asParser.getNoOfFields("ApplicationServerInfo");
		String appServerName = null;
		String jndiServerName = null;
		String jndiServerPort = null;
		String UserName = null;
		String strPass_word = null;
		String isEncrypted = "N";
		
		if (noOfAppServer > 0) {

			for (int i = 0; i < noOfAppServer; i++) {
				appCredInfo = new AppServerCredentialsInfo();
				asParser.setInputXML(strApp);
				startIndex = asParser.getStartIndex("ApplicationServerInfo", endIndex, Integer.MAX_VALUE);
				endIndex = asParser.getEndIndex("ApplicationServerInfo", startIndex, Integer.MAX_VALUE);
				jndiServerName= asParser.getValueOf("jndiServerName", startIndex, endIndex);
				jndiServerPort= asParser.getValueOf("jndiServerPort", startIndex, endIndex);
				appServerName = asParser.getValueOf("appServerName", startIndex, endIndex);
				UserName= asParser.getValueOf("UserName", startIndex, endIndex);
				strPass_word= asParser.getValueOf("Password", startIndex, endIndex);
				isEncrypted= asParser.getValueOf("isEncrypted", startIndex, endIndex);
				// Only when isEncrypted is Y are the user name and password passed through
				// Utility.decode before being stored.
				if(isEncrypted.equalsIgnoreCase("Y"))
				{
					UserName = Utility.decode(UserName);
					strPass_word = Utility.decode(strPass_word);
				}
				appCredInfo.setAppServerName(appServerName);
				appCredInfo.setJndiServerPort(jndiServerPort);
				appCredInfo.setJndiServerName(jndiServerName);
				appCredInfo.setUserName(UserName);
				appCredInfo.setPassword(strPass_word);
				// Key order is HOST#PORT#SERVERNAME; the AppServerCache constructor builds the
				// same string to find credentials for its target.
				AppServerCredentialsMap.put(jndiServerName.toUpperCase()+"#"+jndiServerPort.toUpperCase()+"#"+appServerName.toUpperCase(),appCredInfo);
		}
		}
	}

	
	
	/**
	 * Looks for Transaction*.xml or transaction*.xml first in location, then in the working
	 * directory, and finally inside this class's own jar. Exceptions are printed and swallowed, so
	 * init continues with whatever categories were loaded.
	 */
	private void populateTransactionInfo() throws IOException, FileNotFoundException {

		String dataString = null;
		boolean transXMLFound = false;
		String[] fileNames = null;
		URI uri = null;
		try {

			try {
				uri = new URI("File:///" + location);
			} catch (URISyntaxException ue) {
				uri = new URI("file:///" + replace(location, " ", "%20"));
			}
			File currentDir = new File(uri);
			FilenameFilter fileNameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File file, String fileName) {
// && binds tighter than ||, so a name such as "Transaction_ext.xml" or "transaction2.xml" passes
// and "Transaction.txt" does not.
if (fileName.startsWith("Transaction") && fileName.endsWith(".xml")

                        || fileName.startsWith("transaction") && fileName.endsWith(".xml")) {  

						return true;
					}
					return false;
				}
			};

			fileNames = currentDir.list(fileNameFilter);
			if(fileNames == null || fileNames.length == 0){
				uri = null;
				// Switching location here also changes where the later credentials read looks,
				// since readFile prefixes location.
				location = FilenameUtils.normalize(System.getProperty("user.dir"));
				location = replace(location, "\\", "/");
				try 
				{
					uri = new URI("File:///" + location);
				} 
				catch (URISyntaxException ue) 
				{
					uri = new URI("file:///" + replace(location, " ", "%20"));
				}
				currentDir = new File(uri);
				fileNames = currentDir.list(fileNameFilter);
			}
			if(fileNames == null || fileNames.length == 0)
			{
				populateTransactionInfoFromJar();
			}
			else
			{
				for (int i = 0; i < fileNames.length; i++) 
				{
					// Only the bare name is passed; readFile prefixes location, which is the
					// directory that was just listed.
					dataString = readFile(fileNames[i]);
					poupulateTransactionInfoMap(dataString);
				}
			}
		}catch (Exception exp){
			exp.printStackTrace();
		}
	}
	/**
	 * Finds the jar holding this class and loads every root-level Transaction XML entry in it.
	 */
	private void populateTransactionInfoFromJar() throws IOException, FileNotFoundException {

		String dataString = null;
		boolean transXMLFound = false;
		String[] fileNames = null;
		URI uri = null;
		try {

			List fileList = new ArrayList();
			URL url = NGEjbClient.class.getResource("NGEjbClient.class");
			System.out.println("url>>"+url.toString());
			// Cuts the URL right after ".jar" and strips container prefixes. For example,
			// "jar:file:/opt/app/x.jar!/com/..." becomes "jar:file:/opt/app/x.jar", and the
			// non-Windows branch then turns it into "/opt/app/x.jar".
			String jarLocation = url.toString().substring(0,url.toString().indexOf(".jar")+4)
					                           .replace("wsjar:file:/", "")
					                           .replace("vfs:/root", "/root")
					                           .replace("vfs:/", "/")
					                           .replace("zip:", "");
            
			String operatingSystem = System.getProperty("os.name");
			System.out.println("operatingSystem>>"+operatingSystem);
			// Windows paths keep their drive letter without a leading slash, so
			// "jar:file:/C:/app/x.jar" becomes "C:/app/x.jar".
			if(operatingSystem.contains("Windows"))
			{
				jarLocation = jarLocation.replace("jar:file:/", "");
			}
			else
			{
				jarLocation = jarLocation.replace("jar:file:/", "/");
				if(!jarLocation.startsWith("/"))
				{
					jarLocation = "/" + jarLocation;
				}
			}
			jarLocation = jarLocation.replaceAll("%20", " ");
			System.out.println("jarLocation>>"+jarLocation);
			ZipInputStream zip = new ZipInputStream(new FileInputStream(jarLocation));
			try {

			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			
				// Entry names carry their folders, so this prefix test matches only entries at the
				// jar root.
				if ((entry.getName().startsWith("transaction") || entry.getName().startsWith("Transaction")) && entry.getName().endsWith(".xml") && !entry.isDirectory()) {
					// The entry is read again through the class loader by its name rather than
					// from the zip stream.
					dataString = readFileAsResource(entry.getName());
					poupulateTransactionInfoMap(dataString);
				}
			}
			} finally {
				zip.close();
			}

		}catch (Exception exp){
			exp.printStackTrace();
		}
	}
	 /**
	  * "ALL", an empty string or null returns every category's transactions concatenated into a
	  * new list. Null reaches the third test because the first two return false for it. Any other
	  * value returns the list stored for the upper-cased category itself, or null if that category
	  * is unknown.
	  */
	 public List getTransactionList(String category) throws IOException {
		  String blankConstant = "";
		  List<String> txnList = new ArrayList<String>();
		  try {
			  if ("ALL".equalsIgnoreCase(category) || blankConstant.equals(category) || category == null) {
				  for (String categoryName: txnCatMap.keySet()) {
					  txnList.addAll(txnCatMap.get(categoryName));
				  }
			  } else {
				  txnList = txnCatMap.get(category.toUpperCase());
			  }
		  } catch(Exception e) {
			  e.printStackTrace();
		  }
		  return txnList;
	 }

	/**
	 * Each Category block becomes one TransactionInfo holding its name, service-handler home and
	 * remote class names, and a lookup name and URL suffix per upper-cased server name. Every
	 * transaction it lists is then mapped to it.
	 */
	private void poupulateTransactionInfoMap(String strTxn) throws IOException, FileNotFoundException {
		XMLParser txnParser = new XMLParser(strTxn);
		XMLParser txnParser1 = null;
		int noOfCategories = txnParser.getNoOfFields("Category");
		TransactionInfo txnInfo = null;
		String categoryName = null;
		String sHLookUpName = null;
		String sHHome = null;
		String sHRemote = null;
		String txnName = null;
		int startIndex = 0;
		int endIndex = 0;
		int innerStart = 0;
		int innerEnd = 0;
		int innerCount = 0;
		int innerCount1 = 0;
		String innerXML = null;
		String appServerName = null;
		String lookUpName = null;
		String urlSuffix = null;

		if (noOfCategories > 0) {

			for (int i = 0; i < noOfCategories; i++) {
				List<String> apiList = new ArrayList<String>();
				txnInfo = new TransactionInfo();
				// Reset to the full text on each pass because the transaction-list step below
				// replaces the parser's input.
				txnParser.setInputXML(strTxn);
				startIndex =txnParser.getStartIndex("Category", endIndex, Integer.MAX_VALUE);
				endIndex =txnParser.getEndIndex("Category", startIndex,Integer.MAX_VALUE);
				categoryName = txnParser.getValueOf("CategoryName",startIndex, endIndex);				
				innerCount1 = txnParser.getNoOfFields("AppServer", startIndex, endIndex);
				innerXML =txnParser.getValueOf("AppServerInfo", startIndex,endIndex);

				txnInfo.setCategoryName(categoryName);
				sHHome = txnParser.getValueOf("ServiceHandlerHome", startIndex, endIndex);
				sHRemote = txnParser.getValueOf("ServiceHandlerRemote", startIndex, endIndex);
				txnInfo.setSHHome(sHHome);
				txnInfo.setSHRemote(sHRemote);
				
				innerStart = 0;
				innerEnd = 0;
				txnParser1 = new XMLParser(innerXML);
				if(innerCount1 > 0)
				{
					for (int j = 0; j < innerCount1; j++) {
						// The indexes here are positions within the AppServerInfo inner XML, not
						// within the whole file.
						innerStart = txnParser1.getStartIndex("AppServer", innerEnd, Integer.MAX_VALUE);
						innerEnd = txnParser1.getEndIndex("AppServer",innerStart, Integer.MAX_VALUE);
						appServerName = txnParser1.getValueOf("AppServerName",innerStart, innerEnd);
						lookUpName=txnParser1.getValueOf("LookupName", innerStart, innerEnd);
						urlSuffix = txnParser1.getValueOf("URLSuffix", innerStart, innerEnd);
						txnInfo.addTxnApplicationInfo(appServerName.toUpperCase(),lookUpName,urlSuffix);
					}
				}

				innerCount = txnParser.getNoOfFields("Transaction", startIndex,endIndex);

				// Wrapping the Transactions content in its own root gives createList a document
				// whose Transaction children it can walk in order.
				txnParser.setInputXML("<Transactions>"+txnParser.getValueOf("Transactions",startIndex,endIndex)+"</Transactions>");
				NGXmlList txnList = txnParser.createList("Transactions", "Transaction");
				txnList.reInitialize();
				while(txnList.hasMoreElements())
				{
					txnName = txnList.getVal("Transaction");
					txnMap.put(txnName.toUpperCase(), txnInfo);
					apiList.add(txnName.toUpperCase());
					txnList.skip();
				}
				// Categories with the same name in two files keep the later list and
				// TransactionInfo.
				txnCatMap.put(categoryName.toUpperCase(), apiList);

				txnInfoMap.put(categoryName.toUpperCase(),txnInfo);
			}
		}
	}

	private void loadResourceBundle() {
		// Error texts for NGException come from the NGError bundle for the default locale.
		NGException.setErrorBundle(ResourceBundle.getBundle("NGError",Locale.getDefault()));
	}

	/**
	 * Tries, in order: the file under location; on FileNotFoundException, a lower-case retry for
	 * the three known configuration names; then a classpath resource in lower case and as given;
	 * and finally the bare name as a plain file path.
	 */
	private String readFile(String fileName)throws FileNotFoundException, IOException {
		String path = location + fileName;
		String contents = null;

		URL fileUrl = null;
		InputStream input = null;
		try {

			path = StringEscapeUtils.escapeHtml4(path);
			path = StringEscapeUtils.unescapeHtml4(path);
			fileUrl = new URL("File:///" + path);
			if (debug){
				System.out.println("[NGEjbClient] fileUrl >>" + fileUrl);
			}
			input = fileUrl.openStream();
			contents = readFileContents(input);
			if (debug) {
				System.out.println("[NGEjbClient] File Read Using URL Mode with contents - ");
				System.out.print(contents);
			}
			if (input != null) {
				input.close();
				input = null;
			}
			return contents;
		} catch (FileNotFoundException fnfe) {
			// For any name other than the three matched below, this branch returns null without
			// trying the later fallbacks. A "transaction" name passes the test only when it starts
			// in lower case.
			try {
				if (fileName != null) {

					fileName = fileName.trim();
					if (fileName.equalsIgnoreCase("appconfig.xml")
							|| (fileName.startsWith("transaction") && fileName.endsWith(".xml"))
							|| fileName.equalsIgnoreCase("appservercredentials.xml")) {
						contents = readFileContents(new URL("File:///" + location
								+ fileName.toLowerCase()).openStream());
					}
					return contents;
				}
			} catch (Exception ex) {

			}
		} catch (Exception ignored) {

		}

		// Reached only when the first read failed with something other than FileNotFoundException,
		// or when the lower-case retry itself threw.
		contents = null;
		try {
			if (contents == null) {
				String fileNameInLowerCase = fileName.toLowerCase();
				try{
					contents = readFileAsResource(fileNameInLowerCase);
				} catch(FileNotFoundException fnfe){
					contents = readFileAsResource(fileName);

				}
				if (debug) {
					System.out.println("[NGEjbClient] File Read Using Resource Mode with contents - ");
					System.out.print(contents);
				}
				return contents;
			}
		} catch (FileNotFoundException fnfe) {
			path = fileName;
		}
		// Last resort: the bare name is read as a path relative to the working directory, and a
		// missing file throws FileNotFoundException to the caller.
		contents = readFileContents(path);
		return contents;
	}

	private String readFileAsResource(String fileName)
	throws FileNotFoundException, IOException {
		// Throws a message-less FileNotFoundException when the class loader has no such resource;
		// lines are joined without line breaks.
		InputStream input = this.getClass().getClassLoader().getResourceAsStream(fileName);
		String contents = "";
		if (input != null) {
			contents = readFileContents(input);
			input.close();
			input = null;
		} else {
			throw new FileNotFoundException();
		}
		return contents;
	}

	/**
	 * Takes the directory of the class's code source. A jar: URL is swapped for the jar file's own
	 * URL, and the path is cut after its last slash. For example, "/opt/app/lib/x.jar" gives
	 * "/opt/app/lib/", and on Windows "/C:/app/lib/x.jar" gives "C:/app/lib/". On failure,
	 * location keeps its previous value.
	 */
	private void getLocation() {
		try {
			URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
			location = url.toString();
			location = location.replaceAll("%20", " ");
			if (location.startsWith("jar")) {
				url = ((JarURLConnection) url.openConnection()).getJarFileURL();
			}
			if (File.separatorChar == '/') {
				location = url.getPath().substring(0,url.getPath().lastIndexOf('/') + 1);
			} else {
				location = url.getPath().substring(1,url.getPath().lastIndexOf('/') + 1);
			}
		} catch (Exception exp) {
			System.out.println("[WFConfigLocator] getClassLocation()... Exception in getting location of class ->" + this.getClass().getName());
			exp.printStackTrace();
		}
	}
	/**
	 * Replaces every occurrence of src. For example, replace("a b c", " ", "%20") appends "a%20"
	 * and "b%20"; indexOf then returns -1, substring throws, the loop breaks, and the tail "c" is
	 * appended, giving "a%20b%20c".
	 */
	private static String replace(String in, String src, String dest) {
		if (in == null || src == null) {
			return in;
		}
		int offset = 0, startindex = 0;
		int srcLen = src.length();
		StringBuffer strBuf = new StringBuffer();
		do {
			try {
				startindex = in.indexOf(src, offset);
				strBuf.append(in.substring(offset, startindex));
				strBuf.append(dest);
				offset = startindex + srcLen;
			} catch (StringIndexOutOfBoundsException e) {
				break;
			}
		} while (startindex >= 0);
		strBuf.append(in.substring(offset));
		return strBuf.toString();
	}
	private String readFileContents(String fileName) throws FileNotFoundException, IOException{

		// The buffer is sized from the file length and filled by one read, and the bytes are
		// decoded with the platform default charset.
		long len = new File(fileName).length();
		FileInputStream fin = new FileInputStream(fileName);
		byte[] b = new byte[(int) len];
		fin.read(b);
		fin.close();
		fin = null;
		return new String(b);

	}
	/**
	 * Lines are concatenated with their line breaks removed, using the platform default charset. A
	 * null stream returns null, and closing the reader also closes the stream.
	 */
	private String readFileContents(InputStream input)
	throws FileNotFoundException, IOException {
		BufferedReader bReader = null;
		String line = null;
		StringBuffer contents = null;

		if (input != null) {
			line = "";
			contents = new StringBuffer();
			bReader = new BufferedReader(new InputStreamReader(input));
			line = bReader.readLine();
			line = StringEscapeUtils.escapeHtml4(line);
			line = StringEscapeUtils.unescapeHtml4(line);
			while (line != null) {
				contents.append(line);
				line = bReader.readLine();
				line = StringEscapeUtils.escapeHtml4(line);
				line = StringEscapeUtils.unescapeHtml4(line);
			}
			if (bReader != null) {
				bReader.close();
				bReader = null;
			}
		} else {
			return null;
		}
		return contents.toString();
	}

	//Inner class definition for AppServerCache

	public class AppServerCache {

		/**
		 * Holds one target's JNDI state. As an inner class, it reads the outer category,
		 * credentials and server maps and registers itself in appServerMap.
		 */
		private String appSrvrName = null;
		private String jndiServerName = null;
		private String jndiServerPort = null;
		private String clusterName = null;
		
		
		private String applicationName = null;
		/**
		 * Upper-cased command type mapped to its narrowed EJBHome; writes happen under
		 * criticalBlock.
		 */
		private HashMap homeMap = new HashMap();
		/**
		 * env drives the main context used for service-handler lookups, while env_m drives the
		 * misc context used for JMS lookups; they can end up as the same object.
		 */
		private Properties env = new Properties();
		private Properties env_m = new Properties();
		private Object criticalBlock = new Object();
		private InitialContext miscContext = null;
		private InitialContext context = null;
				




		public AppServerCache(
				AppServerInfo appServerInfo, String inJndiServerName, String inJndiServerPort
				,String inApplicationName, String inclusterName) {


			appSrvrName = appServerInfo.getAppServerName();
			applicationName = inApplicationName;
			jndiServerName = inJndiServerName;
			jndiServerPort = inJndiServerPort;
			clusterName = inclusterName;
			String jndiInitialContext = appServerInfo.getJNDIContextFactory();
			String UrlPackageContext = appServerInfo.getUrlPackageContext();
			String miscJndiInitialContext = (
					getAppServerInfo(appServerInfo.getAppServerName()))
					.getMiscJNDIContextFactory();
			String contextSuffix = (
					getAppServerInfo(appServerInfo.getAppServerName()))
					.getContextSuffix();
			String jndiProviderURL = appServerInfo.getProviderURL();		
			// The category must be in txnInfoMap; otherwise the suffix lookup on the next line
			// fails with NullPointerException.
			TransactionInfo txnInfo =
				(TransactionInfo) txnInfoMap.get(inApplicationName.toUpperCase());
			String urlSuffix = txnInfo.getURLSuffix(appSrvrName);


			env = new Properties();
			String strProviderURL = jndiProviderURL +
			jndiServerName + ":" + jndiServerPort
			+ ((contextSuffix == null || contextSuffix.equals("")) ? "" : ("/" + contextSuffix))
			+ ((urlSuffix == null || urlSuffix.equals("")) ? "" : ("/" + urlSuffix));

			// Credentials are optional; without a matching entry, no principal or credentials are
			// put in the environment.
			AppServerCredentialsInfo  appCredInfo =
				(AppServerCredentialsInfo) AppServerCredentialsMap
				.get(jndiServerName.toUpperCase()+"#"+ jndiServerPort.toUpperCase()
						+ '#' + appSrvrName.toUpperCase());	

			if (jndiInitialContext != null
					&& !jndiInitialContext.trim().equals("")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, jndiInitialContext);
			}
			if (strProviderURL != null
					&& !strProviderURL.trim().equals("")) {
				env.put(Context.PROVIDER_URL, strProviderURL);
			}
			System.out.println("appCredInfo>>"+appCredInfo);
			if(appCredInfo != null)
			{
			env.put(javax.naming.Context.SECURITY_PRINCIPAL,appCredInfo.getUserName());
			env.put(javax.naming.Context.SECURITY_CREDENTIALS,appCredInfo.getPassword());
			}
			if (appServerInfo.getAppServerName().equalsIgnoreCase("JBoss")) {
// With a non-empty cluster name, the partition is set and the provider URL built above is replaced
// by the ClusterIP system property when that property is set.
if (inclusterName != null && !inclusterName.equals("")) {
env.put("java.naming.factory.url.pkgs", UrlPackageContext);
                        	env.put("jnp.partitionName", inclusterName);
                    		env.put("java.naming.factory.url.pkgs", UrlPackageContext);
                    		String sClusterIP = System.getProperty("ClusterIP");
				// TO_SANITIZE_STRING in query mode doubles single quotes and then collapses the
				// pairs back, so the property value reaches the environment with the same quotes
				// it had.
				sClusterIP=TO_SANITIZE_STRING(sClusterIP, true);
                    		if (sClusterIP != null) {
                    			env.put("java.naming.provider.url", sClusterIP);
                    		}
	    		}
                	}
			// The URL package prefix is set for every server type, whatever the cluster branch
			// above did.
			env.put("java.naming.factory.url.pkgs", UrlPackageContext);
			// Without a URL suffix, the type checked next sets JVM-wide ORB host and port
			// properties, and all other types share env as their misc environment. With a suffix,
			// the misc environment is built separately.
			if (urlSuffix == null
					|| urlSuffix.trim().length() == 0) {
				
				if (appServerInfo.getAppServerName().equalsIgnoreCase("Sun One")) {

					// These are system properties, so the most recently built cache of this type
					// decides the host and port for the whole JVM.
					System.setProperty("org.omg.CORBA.ORBInitialHost",TO_SANITIZE_STRING(jndiServerName, true));
					System.setProperty("org.omg.CORBA.ORBInitialPort", TO_SANITIZE_STRING(jndiServerPort, true));   
				} else {
					env_m = env;
				}
			} else {
				if (appServerInfo.getAppServerName().equalsIgnoreCase("Oracle10G")) {
					env_m.put(Context.PROVIDER_URL, jndiProviderURL + jndiServerName + ":" + jndiServerPort);
				} else if(appServerInfo.getAppServerName().equalsIgnoreCase("WebSphere")){
					env_m.put(Context.PROVIDER_URL, strProviderURL);
				}
				// In this branch env_m starts from the empty field value and gets only the misc
				// factory, plus a provider URL for the two types checked above.
				env_m.put(Context.INITIAL_CONTEXT_FACTORY, miscJndiInitialContext);
			}
			// Built eagerly; a failure is only printed, and getMiscContext retries on its next
			// call while the field is null.
			miscContext = getMiscContext();

			// Uses the same key layout as getAppServerCache, so the cluster name must not be null
			// here; getAppServerCache passes "" in that case.
			appServerMap.put(appServerInfo.getAppServerName().toUpperCase()+ '#'
					+ jndiServerName.toUpperCase() + '#' + jndiServerPort.toUpperCase()
					+ '#' + clusterName.toUpperCase() + '#' + inApplicationName.toUpperCase(), this);

		}

		/**
		 * Creates the misc context on first use, or again after cleanUp has closed it.
		 */
		public InitialContext getMiscContext() {
			if (miscContext == null) {
				try {
					miscContext = new InitialContext(getMiscEnvironment());
				} catch (Exception ex) {
					System.out.println("[NGEjbClient] getMiscContext() Exception while creating misc context !!");
					ex.printStackTrace();
				}
			}
			return miscContext;
		}

		private InitialContext getContext() {
			return context;
		}

		public Properties getEnvironment() {
			return env;
		}

		public Properties getMiscEnvironment() {
			return env_m;
		}

		/* Escapes the special characters of a DN string
		*/

		
		public String escapeDN(String name) {
			// The lookup name is escaped before each home lookup. For example, "#a,b " becomes
			// \#a\,b\ : a leading space or '#' gets a backslash, listed characters are escaped,
			// and a trailing space in names longer than one character gets a backslash inserted
			// before it.
			StringBuffer sb = new StringBuffer();
			if ( (name.length() > 0) &&
					( (name.charAt(0) == ' ')
					|| (name.charAt(0) == '#')) ) {
				sb.append('\\'); // add the leading backslash if needed
			}
			for (int i = 0; i < name.length(); i++) {
				char curChar = name.charAt(i);
				switch (curChar) {
				case '\\':
					sb.append("\\\\");
					break;
				case ',':
					sb.append("\\,");
					break;
				case '+':
					sb.append("\\+");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '<':
					sb.append("\\<");
					break;
				case '>':
					sb.append("\\>");
					break;
				case ';':
					sb.append("\\;");
					break;
				default:
					sb.append(curChar);
				}
			}
			if ((name.length() > 1) &&
					(name.charAt(name.length() - 1) == ' ')) {
				sb.insert(sb.length()-1, '\\'); // add the trailing backslash if needed
			}

			return sb.toString();
		}

		/**
		 * Home objects are cached per command type with a check-lock-recheck on criticalBlock, so
		 * concurrent first calls look up the home once. Each call still creates a new bean through
		 * the home's create method.
		 */
		EJBObject getServiceHandler(
				String commandType) throws NGException 
		{
						
			if (debug) {
				System.out.println("[NGEjbClient] getServiceHandler() started !!");
			}
			Object serviceHandlerRemote = null;
			EJBObject  sh = null;
			Object home = null;
			EJBHome serviceHandlerHome = null;
			String className = null;
			Class clazz = null;
			TransactionInfo txnInfo = null;
			if(debug)	{
				System.out.println("[NGEjbClient] getServiceHandler() commandType >> " + commandType);

			}

			serviceHandlerHome = (EJBHome) homeMap.get(commandType.toUpperCase());
			
			String tempApplicationName = applicationName.toUpperCase();
			if (commandType.equalsIgnoreCase("Admin")) {
				tempApplicationName = tempApplicationName + "Admin";
			}
			
			// The cache's own category decides the lookup name; an unknown category makes the next
			// line fail with NullPointerException before any try block.
			txnInfo = (TransactionInfo)txnInfoMap.get(tempApplicationName.toUpperCase());
			className = txnInfo.getLookUpName(appSrvrName);
			
			if (serviceHandlerHome == null) {
				if (debug) {
					System.out.println("[NGEjbClient] getServiceHandler() No entry in Map ");
				}
				synchronized (criticalBlock) {

					if (homeMap.get(commandType.toUpperCase()) == null) {
						try {
							if (debug) {
								System.out.println("[NGEjbClient] getServiceHandler() creating new context ... ");
							}

							// The main context is created once and reused for every home lookup
							// until cleanUp closes it.
							if(context == null){
								if (debug) {
									System.out.println("[NGEjbClient] getServiceHandler() creating new context ... ");
								}
							context = new InitialContext(getEnvironment());
							if (debug) {
								System.out.println("[NGEjbClient] getServiceHandler() context created successfully ... ");
							}
							}
							
							if (debug) {
								System.out.println("[NGEjbClient] getServiceHandler() lookup home ... ");

								System.out.println("[NGEjbClient] getServiceHandler() BEFORE lookup home ... ");
							}

							home =context.lookup(escapeDN(className));

							if (debug) {
								System.out.println("[NGEjbClient] getServiceHandler() AFTER lookup home ... ");
								System.out.println("[NGEjbClient] getServiceHandler() home >> " + home);
								System.out.println("[NGEjbClient] getServiceHandler() txnInfo.getSHHome >> " + txnInfo.getSHHome());
							}
							clazz = Class.forName(txnInfo.getSHHome());
							serviceHandlerHome = (EJBHome) PortableRemoteObject.narrow(home, clazz);
							if(debug){

								System.out.println("[NGEjbClient] getServiceHandler() serviceHandlerHome >> " + serviceHandlerHome);
								System.out.println("[NGEjbClient] getServiceHandler() putting into map ... " + serviceHandlerHome);
							}						
							homeMap.put(commandType.toUpperCase(), serviceHandlerHome);

						}catch (Exception ex) {
							System.out.println("[NGEjbClient] getServiceHandler() Exception !!");
							// handleException always throws, so a failed lookup leaves no entry in
							// homeMap and the lock is released by the exception.
							handleException(ex);
						}
					} else {

						if (debug) {
							System.out.println("[NGEjbClient] getServiceHandler() getting from map ... " + serviceHandlerHome);
						}
						serviceHandlerHome = (EJBHome) homeMap.get(commandType.toUpperCase());

					}
				}
			}
			try {
				clazz = Class.forName(txnInfo.getSHHome());
				if (debug) {
					System.out.println("[NGEjbClient] getServiceHandler() creating remote for class >> " + txnInfo.getSHHome());
					System.out.println("[NGEjbClient] getServiceHandler() BEFORE create remote ... ");
				}
				// create is found on the home class named by ServiceHandlerHome and invoked
				// reflectively; the result is then narrowed to the remote class.
				serviceHandlerRemote = clazz.getMethod("create").invoke(serviceHandlerHome);

				if (debug) {
					System.out.println("[NGEjbClient] getServiceHandler() AFTER create remote ... ");
					System.out.println("[NGEjbClient] getServiceHandler() serviceHandlerRemote >> " + serviceHandlerRemote);
				}


				sh = (EJBObject) PortableRemoteObject.narrow(serviceHandlerRemote,Class.forName(txnInfo.getSHRemote()));

				if(debug)
					System.out.println("[NGEjbClient] getServiceHandler() sh >> " + sh);
			} catch (Exception ex) {
				System.out.println("[NGEjbClient] getServiceHandler() Exception !!");
				handleException(ex);
			}
			return sh;
		}

		/**
		 * Skipped for caches whose server name is JTS. Otherwise it drops all cached homes and
		 * closes both contexts, printing any close errors. The cache stays registered, and its
		 * next use rebuilds what it needs.
		 */
		public void cleanUp() {
			if(appSrvrName != null && !appSrvrName.equalsIgnoreCase("JTS")){

				System.out.println("[NGEjbClient] CleanUp() started ... for " +
						"ServerIP > " 
						+ jndiServerName + " ServerPort > " + jndiServerPort  +
						" ApplicationName > " + applicationName);

				System.out.println("[NGEjbClient] CleanUp() home SIZE =>>" + 
						homeMap.size());
				if(homeMap.size() > 0)
				{
					homeMap.clear();	
					System.out.println("[NGEjbClient] CleanUp() home map " +
							"cleared..");
				}

				System.out.println("[NGEjbClient] CleanUp() context =>> "
						+context
						+" misc context =>> "+miscContext);

				try {
					if (context != null) {


						context.close();
						context = null;
						System.out.println("[NGEjbClient] CleanUp() context " +
								"set as null");

					}
				} catch (Exception ex) {
					System.err.println("[NGEjbClient] CleanUp() Exception " +
							"while closing context !! ");
				}


				try {
					if (miscContext != null) 
					{
						miscContext.close();
						miscContext = null;
						System.out.println("[NGEjbClient] CleanUp() misc context" +
								" set as null");

					}
				} catch (Exception ex) {
					System.err.println("[NGEjbClient] CleanUp() Exception" +
							" while closing miscContext !! ");
				}

			}
		}
	}

	/**
	 * Always ends by throwing NGException wrapping ex; only the error code and whether refresh
	 * runs depend on the exception's type.
	 */
	private void handleException(Exception ex) throws NGException {
		boolean cleanUpFlag = false;
		if (debug)
		{

			ex.printStackTrace();
		}
		System.out.println("===***===***===***===***===***===***===");
		System.out.println("      CHECK CHECK CHECK CHECK");
		System.out.println("===***===***===***===***===***===***===");
		System.out.println(ex.getMessage());
		System.out.println("===***===***===***===***===***===***===");

		int errorCode = 0;
		// A direct ClassNotFound, NumberFormat, ClassCast or NullPointer exception is treated as
		// bad input, and the cached connections are kept.
		if (ex instanceof ClassNotFoundException
				|| ex instanceof java.lang.NumberFormatException
				|| ex instanceof java.lang.ClassCastException
				|| ex instanceof java.lang.NullPointerException) {
			errorCode = NGErrorCode.NGEJBCLIENT_INVALID_INPUT;
			cleanUpFlag = false;
		}
		else
		{
			

			// A NamingException counts as fatal unless its root cause or cause is one of those
			// four types, in which case it maps to INIT_ERROR with no cleanup. For example, a
			// naming failure caused by a ClassCastException keeps every cache.
			if ( ex instanceof javax.naming.NamingException) {

				Throwable rootCause = ((javax.naming.NamingException)ex).getRootCause();
				Throwable cause = ((javax.naming.NamingException) ex).getCause();
				cleanUpFlag = true;
				if (rootCause != null &&
						(rootCause instanceof ClassNotFoundException
								|| rootCause instanceof java.lang.NumberFormatException
								|| rootCause instanceof java.lang.ClassCastException
								|| rootCause instanceof java.lang.NullPointerException)) {
					errorCode = NGErrorCode.NGEJBCLIENT_INIT_ERROR;
					cleanUpFlag = false;
				}
				if (cause != null 
						&& (cause instanceof ClassNotFoundException
								|| cause instanceof java.lang.NumberFormatException
								|| cause instanceof java.lang.ClassCastException
								|| cause instanceof java.lang.NullPointerException)) {
					errorCode = NGErrorCode.NGEJBCLIENT_INIT_ERROR;
					cleanUpFlag = false;
				}
			}else if(ex instanceof java.lang.reflect.InvocationTargetException){
				cleanUpFlag = true;
				Throwable cause = ((java.lang.reflect.InvocationTargetException)ex).getCause();
				Throwable targetExcp = ((java.lang.reflect.InvocationTargetException)ex).getTargetException();
				if (cause != null 
						&& (cause instanceof ClassNotFoundException
								|| cause instanceof java.lang.NumberFormatException
								|| cause instanceof java.lang.ClassCastException
								|| cause instanceof java.lang.NullPointerException)) {
					errorCode = NGErrorCode.NGEJBCLIENT_INIT_ERROR;
					cleanUpFlag = false;
				}
				if (targetExcp != null) {
					System.out.println(targetExcp.getMessage());
					System.out.println("===***===***===***===***===***===***===");
				}
				if ( targetExcp instanceof JTSException) {
					errorCode = ((JTSException)targetExcp).getErrorCode(); 
					cleanUpFlag = false;
				}else if(targetExcp != null 
						&& (targetExcp instanceof ClassNotFoundException
								|| targetExcp instanceof java.lang.NumberFormatException
								|| targetExcp instanceof java.lang.ClassCastException
								|| targetExcp instanceof java.lang.NullPointerException)) {
					cleanUpFlag = false;
				}else{
					System.out.println("[NGEjbClient] handleException() exception is InvocationTarget but not JTS or WFS ");
					cleanUpFlag = true;
				}
			}else {
				cleanUpFlag = true;
			}
		}
		// Fatal errors override any code chosen above and close every cache and JTS client before
		// the exception is thrown.
		if (cleanUpFlag) {
			errorCode = NGErrorCode.NGEJBCLIENT_FATAL_ERROR;
			refresh();
		}
		throw new NGException(ex, errorCode);

	}

	
	/**
	 * A null host or port returns null. Otherwise the client for "ip#port" is reused or created
	 * once; host and port are not case-folded, so "Host" and "host" get separate clients.
	 */
	public synchronized NGJTSClient getJTSClient(String jtsip, String jtsport) {
		NGJTSClient jtsObject = null;
		if(jtsip!=null && jtsport!=null){
			String key = jtsip+"#"+jtsport;
			jtsObject = (NGJTSClient)jtsMap.get(key);
			if(jtsObject==null){
				synchronized(syncObject){
					jtsObject= (NGJTSClient) jtsMap.get(key);
					if(jtsObject==null){
						jtsObject = new NGJTSClient(jtsip,jtsport);
						jtsMap.put(jtsip+"#"+jtsport,jtsObject);
					}
				}
			}
		}else{
				System.out.println("[NGEjbClient] getJTSClient() , JTS IP or JTS PORT IS NULL");
		}
		return jtsObject;
	}

	/**
	 * Removes the entry without closing it (the JTS retry path closes the client first), then
	 * creates and stores a new client for the same key.
	 */
	private synchronized NGJTSClient getNewJTSClient(String jtsip, String jtsport) {
		jtsMap.remove(jtsip+"#"+jtsport);
		return (getJTSClient(jtsip,jtsport));
	}
    

	 
private String executeServlet(String appServerIP, String appServerPort,
						String appServerType, String sInputXML, String commandType, 
						String httpIP, String httpPort, String protocol, String encoding) {
	 String sOutputXML="";
	String httpURL ="";
	try {
		if( !protocol.equals("") && !httpIP.equals("") && !httpPort.equals("") ) {
			httpURL = protocol+"://"+httpIP+":"+httpPort+"/externalapp/servlet/ExternalServlet";
			if(debug)
			System.out.println("httpURL >>"+httpURL);					
		}
		
		// An empty or null encoding defaults to ISO8859_1, which is then used to URL-encode the
		// type, encode the request body and decode the reply.
		if(encoding == null || encoding.equals("")) {
    		encoding = "ISO8859_1";
		}
    	// The query string carries a fixed loopback AppServerIP along with the given port, the
    	// encoded type, the encoding and the command type.
    	String ServletUrl = httpURL+"?AppServerIP=127.0.0.1&AppServerPort="+appServerPort+
	 				"&AppServerType="+URLEncoder.encode(String.valueOf(appServerType), encoding)+"&Encoding="+encoding+"&commandType="+commandType;
    	URL url = new URL(ServletUrl);
    	URLConnection urlConnection = url.openConnection();
    	// Only HTTP and HTTPS connections are accepted; any other scheme throws here and ends as
    	// "-1".
    	if (urlConnection instanceof HttpsURLConnection){
    	    ((HttpsURLConnection)urlConnection).setRequestMethod( "POST" );
    	} else if (urlConnection instanceof HttpURLConnection){
    	    ((HttpURLConnection)urlConnection).setRequestMethod( "POST" );
    	} else{
    	    throw new Exception( "this connection is NOT an HttpUrlConnection connection" );
    	}
    	urlConnection.setUseCaches(false);
    	urlConnection.setDefaultUseCaches(false);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
        // Connecting before writing fixes the request headers; the body is written and the stream
        // closed before the reply is read.
        urlConnection.connect();

		
		try {
		OutputStream os = urlConnection.getOutputStream();
        try {
        os.write(sInputXML.getBytes(encoding));
        os.flush();
        } finally {
        os.close();
        }

		
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		BufferedReader bf = null;
		if((is = urlConnection.getInputStream()) != null){
			bf = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), encoding));
			// Response lines are joined without line breaks.
			while((sInputXML=bf.readLine()) != null){
				// Each reply line goes through query-mode TO_SANITIZE_STRING before being
				// appended.
				sInputXML = TO_SANITIZE_STRING(sInputXML, true);
				sOutputXML=sOutputXML+sInputXML;
			}
			bf.close();
		}
		return sOutputXML;
		} finally {
			((HttpURLConnection)urlConnection).disconnect();
		}
	} catch (Exception e) {
		e.printStackTrace();
        return "-1";
    }
}
    
	/**
	 * Filled as a set by initialize and read by makeCall(String).
	 */
	private class ClientInfo {

		String serverIP = null;
		String serverPort = null;
		String serverType = null;

	}

	
	
	/*
	 * Doubles single quotes; in query mode the doubled quotes are collapsed back to single ones.
	 */
	private static String  TO_SANITIZE_STRING(String in, boolean isQueryParamString)
	{
		// Null returns null. Outside query mode, "it's" becomes "it''s". In query mode, the
		// doubled quotes are collapsed again: "it's" returns as "it's", and "a''b" goes to
		// "a''''b" and back to "a''b".
		if (in == null)
		{
			return null;
			}
			
		if (!isQueryParamString)
		{
				return in.replaceAll("'","''");
		}
			
		String newStr = in.replaceAll("'","''");
		return newStr.replaceAll("''", "'");			
					
	}

}
