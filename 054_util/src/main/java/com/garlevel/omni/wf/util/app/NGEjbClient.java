/*
 * Routes XML requests to remote service handlers by one of three paths: an EJB found through JNDI,
 * a pooled NGJTSClient for servers named JTS, or an HTTP POST to a servlet. One shared instance is
 * built when the class loads. Its constructor finds the install directory, parses AppConfig.xml
 * into per-server AppServerInfo entries and Transaction.xml into category and transaction maps,
 * then loads the NGError bundle. The makeCall overloads go from stored client settings, to
 * explicit server details, to an Object array of AppServerInfo, host and port, and resolve the
 * application name from the request's Option value. AppServerCache objects hold JNDI environments,
 * contexts and cached EJB homes. handleException turns failures into NGException codes and, for
 * failures it treats as connection-level, calls refresh to clean every cache and JTS client.
 */
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.data.TransactionInfo;
import com.garlevel.omni.wf.util.excp.NGException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NGEjbClient
{
    /**
     * Created eagerly at class load, so init runs once per class loader; if init fails, the same
     * partly filled instance is still handed out and only an error line is printed.
     */
    private static NGEjbClient ngEjbClient__ = new NGEjbClient();

    /**
     * AppServerCache per key "SERVERNAME#HOST#PORT#APPLICATION", all upper-cased; entries are
     * added by the AppServerCache constructor itself and nothing here removes them, not even
     * refresh.
     */
    private HashMap appServerMap__ = new HashMap();
    /**
     * AppServerInfo per upper-cased ApplicationServerName from AppConfig.xml; a later entry with
     * the same name replaces the earlier one.
     */
    private HashMap supportedAppServerMap__ = new HashMap();
    /**
     * TransactionInfo per upper-cased CategoryName; lookups use the application name, with "Admin"
     * appended for admin commands, e.g. command "Admin" on application "abc" reads key "ABCADMIN".
     */
    private HashMap txnInfoMap__ = new HashMap();
    /**
     * Maps each upper-cased Transaction name to its category's TransactionInfo; a transaction
     * listed under two categories keeps the one parsed last.
     */
    private HashMap txnMap__ = new HashMap();

    /**
     * Server names in AppConfig.xml order as written; the list beside it holds upper-cased copies
     * and is what the type checks test against.
     */
    private String[] supportedAppServers__ = null;
    private ArrayList supportedAppServers_List__=null;

    /**
     * NGJTSClient per "ip#port" key exactly as passed in (no case folding), created lazily by
     * getJTSClient and closed and emptied by refresh.
     */
    private HashMap jtsMap__ = new HashMap();

    /**
     * Directory of this class's code source with a trailing '/', prefixed to every file name by
     * readFile.
     */
    private String location_;

    /**
     * Becomes true only when initialize accepts a supported server type; makeCall(String) refuses
     * to run until then.
     */
    private boolean clientInfoInitialized_ = false;
    private ClientInfo clientInfo_= new ClientInfo();
	
    /**
     * Set from DEBUG_FLAG in the NGError bundle; "Y" in any case turns on console tracing and
     * stack traces.
     */
    private boolean debug_ = false ;
	/**
	 * Second lock, taken inside the instance lock by getJTSClient.
	 */
	private Object syncObject = new Object();

    private NGEjbClient()
    {
        // A false result is only printed; the constructor still completes.
        if(!init())
		{ 
	    	System.err.println("[NGEjbClient] <init> Exception in initialization") ;
		}
    }

    /**
     * Returns the instance built at class load; nothing in the body throws NGException.
     */
    public static NGEjbClient getSharedInstance() throws NGException
    {
        return ngEjbClient__;
    }

    /**
     * A missing bundle or DEBUG_FLAG key is swallowed and leaves debug_ false. Only
     * FileNotFoundException and IOException from the file steps turn into false; if either
     * populate step fails, the NGError bundle is not installed on NGException either.
     */
    private boolean init()
    {
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle( "NGError" ) ;
		    debug_ = bundle.getString( "DEBUG_FLAG" ).equalsIgnoreCase( "Y" ) ;
        }
        catch (Exception ex)
        {}

        try
        {
            // readFile builds paths from location_, so this must run before either XML file is
            // read.
            getLocation(); //First set location. Otherwise file read will not work.
            populateAppServerInfo();
            populateTransactionInfo();
            loadResourceBundle();
        }
        catch (FileNotFoundException ex)
        {
            System.err.println("FileNotFoundException while reading Transaction.xml / AppConfig.xml / NGError.properties.");
            if(debug_) ex.printStackTrace();
            return false;
        }
        catch (IOException ex)
        {
            System.err.println("IOException while reading any of  Transaction.xml / AppConfig.xml / NGError.properties");
            if(debug_) ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Synchronized on this, the same lock getAppServerCache and getJTSClient take, so no cache or
     * JTS client is created while cleanup runs. Caches stay in the map with homes cleared and
     * contexts closed, so the next call reuses the same object and rebuilds lazily; JTS clients
     * are closed and the map emptied, so getJTSClient builds new ones.
     */
    private synchronized void refresh()
    {
		if(appServerMap__!=null)
		{
			Iterator itr=appServerMap__.values().iterator();
			while(itr.hasNext())
				((AppServerCache)itr.next()).cleanUp();

		}
		if(jtsMap__!=null)
		{
			Iterator itr=jtsMap__.values().iterator();
			while(itr.hasNext())
				((NGJTSClient)itr.next()).close();
                            jtsMap__.clear();
		}
    }

    /**
     * The type is matched case-insensitively against the supported list; on a null or unknown type
     * any earlier settings are kept and only a message is printed. The stored type keeps the
     * caller's case.
     */
    public void initialize(String jndiServerName,String jndiServerPort,String appServerType)
    {
		if(appServerType !=null &&  (supportedAppServers_List__.contains(appServerType.toUpperCase())))
		{
            clientInfo_.serverIP = jndiServerName;
            clientInfo_.serverPort = jndiServerPort;
            clientInfo_.serverType = appServerType;
            clientInfoInitialized_ = true;
		}
        else
		{
            System.err.println("[NGEjbClient] initialize() CHECK CHECK CHECK appServerType : "+appServerType+" is not supported by this version of call broker, Supported App Servers are "+supportedAppServers_List__);
		}
    }

    /**
     * An unknown name makes the map return null, so the call fails with a NullPointerException
     * rather than returning null.
     */
    public String getDefaultJNDIPort(String appServerName){
        return ((AppServerInfo)supportedAppServerMap__.get(appServerName.toUpperCase())).getDefaultJNDIPort();
    }

    /**
     * HTTP path: delegates to executeServlet, which returns "-1" instead of throwing when anything
     * goes wrong.
     */
    public String makeCall(String appServerIP,String appServerPort,String appServerType, String inputXML, String commandType,String httpServerName,String httpServerPort, String httpProtocol,String encoding)
		throws NGException
    {
        return executeServlet(appServerIP, appServerPort,appServerType,inputXML, commandType,httpServerName,httpServerPort,httpProtocol,encoding);
    }
	
	public String makeCall( String inputXML) 
		throws NGException
	{
		String outputXML = null;

		// Error -2002 when initialize has never accepted a server.
		if ( !clientInfoInitialized_ )
			throw new NGException( null, -2002 );

		// The stored type is checked again against the supported list; a miss gives -2005.
		if(!supportedAppServers_List__.contains(clientInfo_.serverType.toUpperCase()) )
		{
            System.err.println("[NGEjbClient] makeCall() CHECK CHECK CHECK appServerType : "+clientInfo_.serverType+" is not supported by this version of call broker, Supported App Servers are "+supportedAppServers_List__);
			throw new NGException( null, -2005);
		}

		outputXML = makeCall( clientInfo_.serverIP, clientInfo_.serverPort, clientInfo_.serverType, inputXML );
		
		return outputXML;
	}	

	/**
	 * Defaults the command type to "Client", so the application name is taken from the request's
	 * Option value.
	 */
	public String makeCall( String appServerIP, String appServerPort, String appServerType, String inputXML )
      throws NGException
    {
		return makeCall( appServerIP, appServerPort, appServerType, inputXML, "Client" );
	}
    
	public String makeCall( String appServerIP, String appServerPort, String appServerType, String inputXML, String commandType )
      throws NGException
    {
        String outputXML = null;
        String applicationName = null;

		// A null type passes this check and is rejected below with -2002, not -2005.
		if(appServerType !=null && !supportedAppServers_List__.contains(appServerType.toUpperCase()) )
		{
            System.err.println("[NGEjbClient] makeCall() CHECK CHECK CHECK appServerType : "+appServerType+" is not supported by this version of call broker, Supported App Servers are "+supportedAppServers_List__);
			throw new NGException( null, -2005);
		}

        if(debug_)
		{
		    System.out.println("[NGEjbClient] makeCall() appServerIP >> "+appServerIP);
		    System.out.println("[NGEjbClient] makeCall() appServerPort >> "+appServerPort);
		    System.out.println("[NGEjbClient] makeCall() appServerType >> "+appServerType);
		    System.out.println("[NGEjbClient] makeCall() inputXML >> "+inputXML);
		}

        // Blank or null host, port or type each give -2002, checked in that order after the type
        // check above.
        if (appServerIP == null || appServerIP.trim().length() == 0) {
            System.err.println("[NGEjbClient] makeCall() appServerIP is null");
            throw new NGException( null,-2002); 
        }
        if (appServerPort != null && appServerPort.trim().length() != 0) {
        }
        else {
            System.err.println("[NGEjbClient] makeCall() appServerPort is null");
            throw new NGException( null,-2002);
        }
        if (appServerType != null && appServerType.trim().length() != 0) {
        }
        else {
            System.err.println("[NGEjbClient] makeCall() appServerType is null");
            throw new NGException( null,-2002);
        }

        // For "Client" in any case, the Option value is mapped through Transaction.xml: an Option
        // listed under category "C" gives application "C", and an unlisted Option falls back to a
        // fixed default name. Every other command type uses a second fixed name regardless of the
        // request.
        if (commandType.equalsIgnoreCase("Client"))
		{
		    applicationName = getApplicationName(inputXML);
            if(debug_) System.out.println("[NGEjbClient] makeCall() applicationName >> "+applicationName);
		    if(applicationName == null)
                applicationName = "WFCustom";
        }
        else
			applicationName = "OmniDocs";

        // Packs AppServerInfo (found by upper-cased type), host and port in the positional form
        // that the next overload and getAppServerCache read as indexes 0, 1 and 2.
        outputXML = makeCall(
					new Object[]{ supportedAppServerMap__.get(appServerType.toUpperCase()), appServerIP, appServerPort },
					applicationName,
					commandType,
					inputXML );

        return outputXML;
    }

	/**
	 * serverInfo[0] must be an AppServerInfo, [1] the host and [2] the port as strings. A server
	 * named JTS in any case goes to the pooled JTS client; any other server goes through an
	 * AppServerCache and an EJB service handler. successFlag is set only after either path
	 * returns, so the finally block logs a failure line exactly when an exception is leaving the
	 * method.
	 */
	public String makeCall( Object[] serverInfo, String applicationName, String commandType, String inputXML )
		  throws NGException
	{
        String outputXML = null;
		boolean successFlag=false;
		try
		{
			if ( ((AppServerInfo)serverInfo[0]).getAppServerName().equalsIgnoreCase("JTS") )
			{
				if(debug_) System.out.println("[NGEjbClient] makeCall2 applicationName >> "+applicationName);
                                                NGJTSClient jtsClient = getJTSClient((String)serverInfo[1], (String)serverInfo[2]);
				// getJTSClient returns null only when host or port is null, which surfaces here as
				// error -1007.
				if(jtsClient == null) {
                                                                System.out.println("[NGEjbClient] NGJTSClient object is null");
                                                                throw new NGException( null,-1007);
                                                }
				try
				{
					outputXML = jtsClient.makeCall(inputXML);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// handleException always throws, so outputXML stays unset only on paths that
					// end in an exception.
					handleException(ex);
				}
			}
			else
			{
				AppServerCache appServerCache=getAppServerCache(serverInfo,applicationName);
				if(debug_) 
				{
					System.out.println("[NGEjbClient] makeCall2 appServerCache >> "+appServerCache);
					System.out.println("[NGEjbClient] makeCall2 commandType >> "+commandType);
					System.out.println("[NGEjbClient] makeCall2 at "+new java.util.Date(System.currentTimeMillis())+" inputXML >> "+inputXML);
				}
				outputXML = execute(applicationName, commandType, inputXML, appServerCache);
	            if(debug_) System.out.println("[NGEjbClient] makeCall2 at "+new java.util.Date(System.currentTimeMillis())+" outputXML >> "+outputXML);
			}
			successFlag=true;
		}
		finally
		{
			if(!successFlag)
	            System.out.println("[NGEjbClient] makeCall2 CALL NOT SUCCESSFULLY  appServerIP >> "+serverInfo[1]+" appServerPort >> "+serverInfo[2]+" appServerType >> "+serverInfo[0]+" InputXML >> "+inputXML);
		}
		return outputXML;
	}

    /**
     * Returns the field itself, in file order with names as written; changes made by a caller are
     * seen by every other caller.
     */
    public String[] getSupportedAppServers(){
        return supportedAppServers__;
    }

    public String getTopicConnectionFactory(String appServerName){
        return ((AppServerInfo)supportedAppServerMap__.get(appServerName.toUpperCase())).getTopicConnectionFactory();
    }

    public String getQueueConnectionFactory(String appServerName){
        return ((AppServerInfo)supportedAppServerMap__.get(appServerName.toUpperCase())).getQueueConnectionFactory();
    }

    /**
     * Uses, and creates if absent, the cache for the fixed application "Omniflow", and looks up
     * "queue/" plus the name in that cache's misc context.
     */
    public Queue getJMSQueue( Object[] serverInfo, String queueName ) throws Exception{
        AppServerCache appServerCache = getAppServerCache( serverInfo, "Omniflow" );
        InitialContext context = appServerCache.getMiscContext();
        Queue queue = null;
        queue = (Queue) context.lookup( "queue/" + queueName );
        return queue;
    }

    /**
     * The factory's JNDI name is the QueueConnectionFactory value read from AppConfig.xml for this
     * server.
     */
    public QueueConnectionFactory getJMSQueueConnectionFactory( Object[] serverInfo ) throws Exception{
        AppServerInfo appServerInfo = (AppServerInfo)serverInfo[0];
        AppServerCache appServerCache = getAppServerCache( serverInfo, "Omniflow" );
        InitialContext context = appServerCache.getMiscContext();
        QueueConnectionFactory queueConnectionFactory = null;
        queueConnectionFactory = (QueueConnectionFactory) context.lookup( appServerInfo.getQueueConnectionFactory() );
        return queueConnectionFactory;
    }

    public Topic getJMSTopic( Object[] serverInfo, String applicationName ) throws Exception{
        Topic topic = null;
        return topic;
    }

    public TopicConnectionFactory getJMSTopicConnectionFactory( Object[] serverInfo ) throws Exception{
        TopicConnectionFactory topicConnectionFactory = null;
        return topicConnectionFactory;
    }

    /**
     * Lookup type "R" in any case resolves the name remotely, in a new context built from the
     * cache's service-handler environment. Any other value resolves it under the local
     * "java:comp/env/" namespace. The home is narrowed to homeClass, its no-argument create is
     * called by reflection, and the result is narrowed to ejbClass. Exceptions propagate unchanged
     * instead of going through handleException.
     */
    public Object lookUpEJBObject(Object[] serverInfo, String applicationName, String lookUpName, String homeClass, String ejbClass, String lookUpType) throws Exception
    {
        Object ejbObject = null;
        InitialContext context = null;
        try
        {
            if(lookUpType.equalsIgnoreCase("R"))
            {
                AppServerCache appServerCache = getAppServerCache( serverInfo, applicationName );
                context = new InitialContext(appServerCache.getEnvironment());
            }
            else
            {
                lookUpName = "java:comp/env/"+ lookUpName;
                context = new InitialContext();
            }

             Object home = context.lookup( lookUpName );
             Class clazz = Class.forName(homeClass);
             Object ejbHome = PortableRemoteObject.narrow(home, clazz);
             Object tempObject=clazz.getMethod("create").invoke(ejbHome);
             ejbObject = PortableRemoteObject.narrow(tempObject, Class.forName(ejbClass));

        }
        finally
        {
            if(context != null)
                context.close();
            context=null;
        }

        return ejbObject;

    }

    /**
     * A missing or empty Option gives -2004; otherwise the trimmed, upper-cased Option selects a
     * category, and null is returned when no category lists it.
     */
    private String getApplicationName(String inputXML) throws NGException
    {
        XMLParser parser = new XMLParser(inputXML);
        String option = parser.getValueOf("Option");

        if(debug_) System.out.println("[NGEjbClient] getApplicationName() option >> "+option);

        if ( null == option || option.equalsIgnoreCase( "" ) )
          throw new NGException( null, -2004 );

        TransactionInfo txnInfo = null;
        String applicationName = null;
        txnInfo = (TransactionInfo)txnMap__.get(option.trim().toUpperCase());
        if(txnInfo != null)
            applicationName = txnInfo.getCategoryName();

        return applicationName;
    }

    /**
     * The key format matches the one the AppServerCache constructor registers under, e.g. server
     * "X", host "srv", port "3700", application "app" gives "X#SRV#3700#APP". Lookup and creation
     * share the lock on this, so two threads cannot both create a cache for the same key; the
     * constructor stores itself, so no put is needed here.
     */
    public AppServerCache getAppServerCache(Object[] serverInfo, String applicationName) throws NGException
    {
        AppServerCache appServerCache = null;
        AppServerInfo appServerInfo = (AppServerInfo)serverInfo[0];
		String jndiServerName = (String)serverInfo[1];
		String jndiServerPort	= (String)serverInfo[2]; 

        synchronized (this) {
        appServerCache = (AppServerCache)appServerMap__.get(appServerInfo.getAppServerName().toUpperCase()+"#"+jndiServerName.toUpperCase()+"#"+jndiServerPort.toUpperCase()+"#"+applicationName.toUpperCase());
            
        if(appServerCache == null)
        {
            appServerCache = new AppServerCache( appServerInfo, jndiServerName, jndiServerPort, applicationName );			
        }
        }
        return appServerCache;
    }

    /**
     * Returns null for a name not in AppConfig.xml.
     */
    public AppServerInfo getAppServerInfo(String appServerName)
    {
        AppServerInfo tempObj = (AppServerInfo)supportedAppServerMap__.get(appServerName.toUpperCase());
        return tempObj;
    }

    /**
     * Gets a new bean from getServiceHandler, finds the category's TransactionInfo (application
     * upper-cased, plus "Admin" for admin commands), loads its remote interface class by name and
     * calls execute(String) on the bean by reflection. Failures inside the inner try go through
     * handleException; an unmapped application becomes a NullPointerException there and thus error
     * -2004 with no cleanup. The finally block removes the bean on every outcome and ignores
     * errors from remove.
     */
    private String execute( String applicationName, String commandType, String inputXML, AppServerCache appServerCache ) throws NGException
    {
        if(debug_) System.out.println("[NGEjbClient] execute() started !!");
        String outputXML = null;
		javax.ejb.EJBObject sh = null;

        try
        {
            if(debug_) System.out.println("[NGEjbClient] execute() before getServiceHandler ");

            sh = (javax.ejb.EJBObject)appServerCache.getServiceHandler(commandType);
            if(debug_) System.out.println("[NGEjbClient] execute() after getServiceHandler ");

            try
            {
                String tempApplicationName = applicationName.toUpperCase();
                if(debug_) System.out.println("[NGEjbClient] execute() tempApplicationName >>> "+tempApplicationName);
                if(commandType.equalsIgnoreCase("Admin"))
                    tempApplicationName = tempApplicationName+"Admin";

                if(debug_) System.out.println("[NGEjbClient] execute() after tempApplicationName in UpperCase >> "+tempApplicationName.toUpperCase());
                TransactionInfo txnInfo = (TransactionInfo)txnInfoMap__.get(tempApplicationName.toUpperCase());
                if(debug_)
				{
					System.out.println("[NGEjbClient] execute() after txnInfo >> "+txnInfo);
                    System.out.println("[NGEjbClient] execute() after txnInfo.getSHRemote() >> "+txnInfo.getSHRemote());
                    System.out.println("[NGEjbClient] execute() sh >> "+sh);
                    System.out.println("[NGEjbClient] execute() BEFORE ServiceHandler execute() ");
				}
                outputXML = (String)Class.forName(txnInfo.getSHRemote()).getMethod("execute",new Class[]{String.class}).invoke(sh, new Object[]{inputXML});
                if(debug_)
				{
					System.out.println("[NGEjbClient] execute() AFTER ServiceHandler execute() ");
				}
            }
            catch(Exception ex)
            {
                System.out.println("[NGEjbClient] execute() Exception !!! ");
                handleException(ex);
            }
        }
        finally
        {
            try
            {
				if(sh != null)
				{
                	sh.remove();
	                sh = null;
				}
            }
            catch(Exception ex){}
        }
        return outputXML;
    }

    /**
     * Walks each ApplicationServerInfo element by starting each search at the previous element's
     * end index, beginning at 0. The parser input is reset at the top of every pass because the
     * inner loop switches it to the ExtApplicationTypes fragment. A duplicate server name lands
     * twice in the array and list but once in the map.
     */
    private void populateAppServerInfo() throws FileNotFoundException, IOException
    {
        //Read AppConfig.xml
        //and put in hashmap
        String strApp = readFile("AppConfig.xml");
		XMLParser asParser = new XMLParser(strApp);
        AppServerInfo appServerInfo= null;
        int startIndex=0, endIndex=0, innerStart=0, innerEnd=0, innerCount=0;
        int noOfAppServer = asParser.getNoOfFields("ApplicationServerInfo");
        String appServerName = null,jndiPort = null, providerUrl =null, jndiContextFactory=null;
        String miscJndiContextFactory=null, contextSuffix=null, queueConnectionFactory=null, topicConnectionFactory=null;
        String innerXML = null, applicationName = null, urlSuffix = null;

        supportedAppServers__ = new String[noOfAppServer];
        supportedAppServers_List__=new ArrayList();
        for(int i=0;i<noOfAppServer;i++)
        {
            appServerInfo=new AppServerInfo();
            asParser.setInputXML(strApp);
            startIndex = asParser.getStartIndex("ApplicationServerInfo",endIndex,Integer.MAX_VALUE);
            endIndex = asParser.getEndIndex("ApplicationServerInfo",startIndex,Integer.MAX_VALUE);
            appServerName = asParser.getValueOf("ApplicationServerName",startIndex,endIndex);
            jndiPort = asParser.getValueOf("JNDIPort",startIndex,endIndex);
            providerUrl = asParser.getValueOf("ProviderUrl",startIndex,endIndex);
            jndiContextFactory = asParser.getValueOf("JndiContextFactory",startIndex,endIndex);
            miscJndiContextFactory = asParser.getValueOf("MiscJndiContextFactory",startIndex,endIndex);
            contextSuffix = asParser.getValueOf("ContextSuffix",startIndex,endIndex);
            queueConnectionFactory = asParser.getValueOf("QueueConnectionFactory",startIndex,endIndex);
            topicConnectionFactory = asParser.getValueOf("TopicConnectionFactory",startIndex,endIndex);
            innerCount = asParser.getNoOfFields("ExtApplicationType",startIndex,endIndex);
            innerXML = asParser.getValueOf("ExtApplicationTypes",startIndex,endIndex);

            // An empty MiscJndiContextFactory falls back to the main JNDI context factory.
            if (miscJndiContextFactory.equals("")) {
                miscJndiContextFactory = jndiContextFactory;
            }

            supportedAppServers__[i] = appServerName;
            supportedAppServers_List__.add(appServerName.toUpperCase());

            appServerInfo.setAppServerName(appServerName);
            appServerInfo.setDefaultJNDIPort(jndiPort);
            appServerInfo.setJNDIContextFactory(jndiContextFactory);
            appServerInfo.setMiscJNDIContextFactory(miscJndiContextFactory);
            appServerInfo.setContextSuffix(contextSuffix);
            appServerInfo.setQueueConnectionFactory(queueConnectionFactory);
            appServerInfo.setTopicConnectionFactory(topicConnectionFactory);
            appServerInfo.setProviderURL(providerUrl);
            appServerInfo.setAppServerName(appServerName);

            //Now populate Application Info
            asParser.setInputXML(innerXML);
            // Indexes now refer to the ExtApplicationTypes fragment, so they restart at 0 for each
            // server.
            innerStart=0;innerEnd=0;
            for(int j=0;j<innerCount; j++)
            {
                innerStart = asParser.getStartIndex("ExtApplicationType",innerEnd,Integer.MAX_VALUE);
                innerEnd = asParser.getEndIndex("ExtApplicationType",innerStart,Integer.MAX_VALUE);
                applicationName = asParser.getValueOf("ExtApplicationName",innerStart,innerEnd);
                urlSuffix = asParser.getValueOf("URLSuffix",innerStart,innerEnd);
                // Application names are upper-cased here, matching how cache keys and URL suffix
                // lookups fold case.
                appServerInfo.addApplicationInfo(applicationName.toUpperCase(),urlSuffix);
            }

            supportedAppServerMap__.put(appServerName.toUpperCase(), appServerInfo);
        }

    }



    /**
     * For each Category, builds one TransactionInfo with lookup name, home class and remote class,
     * then maps every Transaction in it to that same object. The search for the next Category
     * starts where the last one ended, and the parser input is reset each pass because the inner
     * step replaces it.
     */
    private void populateTransactionInfo() throws FileNotFoundException, IOException
    {
        //Read Transaction.xml
        //and put in hashmap
        String strTxn = readFile("Transaction.xml");
		XMLParser txnParser = new XMLParser(strTxn);
        int noOfCategories = txnParser.getNoOfFields("Category");
        TransactionInfo txnInfo = null;
        String categoryName = null, sHLookUpName = null, sHHome = null, sHRemote = null, txnName = null;
        int startIndex=0, endIndex=0, innerStart=0, innerEnd=0, innerCount=0;
        //Use NGXmlList here for reading the Transactions
        for(int i=0;i<noOfCategories;i++)
        {
            txnInfo=new TransactionInfo();
            txnParser.setInputXML(strTxn);
            startIndex = txnParser.getStartIndex("Category",endIndex,Integer.MAX_VALUE);
            endIndex = txnParser.getEndIndex("Category",startIndex,Integer.MAX_VALUE);
            categoryName = txnParser.getValueOf("CategoryName",startIndex,endIndex);
            sHLookUpName = txnParser.getValueOf("SHLookupName",startIndex,endIndex);
            sHHome = txnParser.getValueOf("ServiceHandlerHome",startIndex,endIndex);
            sHRemote = txnParser.getValueOf("ServiceHandlerRemote",startIndex,endIndex);

            txnInfo.setCategoryName(categoryName);
            txnInfo.setSHLookUpName(sHLookUpName);
            txnInfo.setSHHome(sHHome);
            txnInfo.setSHRemote(sHRemote);

            innerStart=0;innerEnd=0;
            innerCount = txnParser.getNoOfFields("Transaction",startIndex,endIndex);
            // The Transactions content is wrapped in a fresh Transactions root so createList can
            // walk its Transaction children on its own.
            txnParser.setInputXML("<Transactions>"+txnParser.getValueOf("Transactions",startIndex,endIndex)+"</Transactions>");
            NGXmlList txnList = txnParser.createList("Transactions","Transaction");
            txnList.reInitialize();
            while(txnList.hasMoreElements())
            {
                txnName = txnList.getVal("Transaction");
                txnMap__.put(txnName.toUpperCase(),txnInfo);
                txnList.skip();
            }

            txnInfoMap__.put(categoryName.toUpperCase(), txnInfo);
        }
    }

    /**
     * Installs NGError for the default locale as the bundle NGException uses for its error codes.
     */
    private void loadResourceBundle()
    {
        NGException.setErrorBundle( ResourceBundle.getBundle( "NGError", Locale.getDefault() ) ) ;
    }

    /**
     * Tries three sources in turn: a file URL built from location_ plus the name, then the class
     * path, then the bare name relative to the working directory. Any exception in the URL step
     * moves on. Only FileNotFoundException from the class path step moves to the bare name; other
     * IOExceptions, and a failure of the last step, propagate to init. The first two steps drop
     * line breaks, while the last keeps the bytes as they are.
     */
    private String readFile(String fileName) throws FileNotFoundException, IOException
    {
        String path = location_ + fileName;
        String temp = null;
        URL fileUrl = null;
        InputStream input = null;

        try
        {
            fileUrl = new URL("File:///"+path);
            if (debug_) System.out.println("[NGEjbClient] fileUrl >>" + fileUrl);

            input = fileUrl.openStream();
            temp = readFileContents(input);
			if(debug_) 
			{
				System.out.println("[NGEjbClient] File Read Using URL Mode with contents - ");
				System.out.print(temp);
			}

            if (input != null) {
                input.close();input = null;
            }
            return temp;
        }
        catch (Exception ex) // fall back to the class path, then to the plain file name
        {

           
                // temp is non-null only when the URL read succeeded but closing the stream failed;
                // then the class path step is skipped and the full path is read again directly.
                if (temp == null) {
                    try
                    {
                        temp =  readFileAsResource( fileName );
						if(debug_) 
						{
							System.out.println("[NGEjbClient] File Read Using Resource Mode with contents - ");
							System.out.print(temp);
						}
                        return temp;
                    }
                    catch(FileNotFoundException fnfe)
                    {
                        path = fileName;
                    }
                }

            temp = readFileContents(path);
            return temp;
        }
    }

    /**
     * A null stream from the class loader is turned into FileNotFoundException so readFile can
     * fall through to the bare file name.
     */
    private String readFileAsResource(String fileName) throws FileNotFoundException, IOException{
        InputStream input = getClass().getClassLoader().getResourceAsStream(fileName);
        String temp = "";
        if (input!=null)
        {
            temp = readFileContents( input );
            input.close(); input=null;
        }
        else
            throw new FileNotFoundException();
        return temp;
    }

    /**
     * Keeps the code source path up to and including its last '/', e.g. a jar at
     * "/opt/app/lib/x.jar" gives "/opt/app/lib/". When the separator is not '/', the leading '/'
     * of a path like "/C:/app/lib/x.jar" is also dropped, giving "C:/app/lib/".
     */
    private void getLocation(){
        URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
        if (File.separatorChar=='/') //for unix
        {
            location_ = url.getPath().substring(0,url.getPath().lastIndexOf('/')+1);
        }
        else //for nt
        {
            location_ = url.getPath().substring(1,url.getPath().lastIndexOf('/')+1);
        }
    }
	
	/**
	 * Sizes the buffer from the file length, fills it with a single read and decodes it with the
	 * platform default charset, keeping line breaks.
	 */
	private String readFileContents( String fileName ) throws FileNotFoundException, IOException
	{
		byte b[];
		long l = ( new File( fileName ) ).length();
		FileInputStream fin = new FileInputStream( fileName );
		b = new byte[ (int) l];
		fin.read( b ); fin.close(); fin=null;
		String temp = new String( b );
		return temp;
	}

    /**
     * Joins lines with no separator, so line breaks vanish, and decodes with the platform default
     * charset; a null stream gives null.
     */
    private String readFileContents(InputStream input) throws FileNotFoundException, IOException
    {
        BufferedReader bReader = null;
        String line = "";
        StringBuffer temp = null;
		if(input!=null)
		{
			temp = new StringBuffer();
			bReader = new BufferedReader(new InputStreamReader(input));
            for(line = bReader.readLine();line!=null;line = bReader.readLine()){
    		    temp.append(line);
            }

			if (bReader != null) {
                bReader.close();bReader = null;
            }

			return temp.toString();
		}
        return null;
    }

    /**
     * Inner, non-static class, so it reads and writes the outer maps directly. There is one per
     * server, host, port and application. env drives service-handler lookups and env_m drives misc
     * lookups such as JMS queues.
     */
    public class AppServerCache
    {
        private String appSrvrName=null;
        private String jndiServerName=null;
        private String jndiServerPort=null;
        private String applicationName=null;
        /**
         * EJB home per upper-cased command type; entries are added only while holding
         * criticalBlock.
         */
        private HashMap homeMap = new HashMap();
        private Properties env = new Properties();
        private Properties env_m = new Properties();
        private Object criticalBlock=new Object();
        private InitialContext miscContext=null; 
        private InitialContext context=null;

        public AppServerCache(AppServerInfo appServerInfo, String inJndiServerName,String inJndiServerPort,String inApplicationName)
        {
            appSrvrName = appServerInfo.getAppServerName();
            applicationName = inApplicationName;
            jndiServerName = inJndiServerName;
            jndiServerPort = inJndiServerPort;
            String jndiInitialContext = appServerInfo.getJNDIContextFactory();
            String miscJndiInitialContext = getAppServerInfo(appServerInfo.getAppServerName()).getMiscJNDIContextFactory();
            String contextSuffix = getAppServerInfo(appServerInfo.getAppServerName()).getContextSuffix();
            String jndiProviderURL = appServerInfo.getProviderURL();
            String urlSuffix = appServerInfo.getURLSuffix(inApplicationName);
            String strProviderURL = jndiProviderURL + jndiServerName+":"+jndiServerPort + ((contextSuffix== null || contextSuffix.equals("") )?"":"/"+contextSuffix) + ((urlSuffix == null || urlSuffix.equals("") )?"":"/"+urlSuffix);
            env.put(Context.INITIAL_CONTEXT_FACTORY,jndiInitialContext);

            env.put(Context.PROVIDER_URL,strProviderURL);

            // Without a URL suffix, one server name sets JVM-wide ORB host and port system
            // properties and leaves env_m empty; every other server makes env_m the very same
            // Properties object as env.
            if(urlSuffix == null || urlSuffix.trim().length() == 0) {
                if(appServerInfo.getAppServerName().equalsIgnoreCase("Sun One")) {
                    System.setProperty("org.omg.CORBA.ORBInitialHost", jndiServerName);
                    System.setProperty("org.omg.CORBA.ORBInitialPort", jndiServerPort);
                }
                else
                    env_m = env;
            }
            else {
                // With a URL suffix, one server name gets the bare host:port provider URL, another
                // gets the full URL, the rest get no provider URL, and all get the misc context
                // factory.
                if(appServerInfo.getAppServerName().equalsIgnoreCase("Oracle10G")) {
                    env_m.put(Context.PROVIDER_URL,jndiProviderURL + jndiServerName+":"+jndiServerPort);
                }
                else if(appServerInfo.getAppServerName().equalsIgnoreCase("WebSphere")) {
                    env_m.put(Context.PROVIDER_URL, strProviderURL);
                }
                env_m.put(Context.INITIAL_CONTEXT_FACTORY, miscJndiInitialContext);
            }

            // Builds the misc context eagerly; a failure is only printed and leaves it null until
            // getMiscContext is called again.
            miscContext = getMiscContext();

            // Registers under the same key format getAppServerCache reads; because this runs
            // inside the constructor, the caller's lock on the outer instance covers it.
            appServerMap__.put( appServerInfo.getAppServerName().toUpperCase()+"#"+jndiServerName.toUpperCase()+"#"+jndiServerPort.toUpperCase()+"#"+inApplicationName.toUpperCase(), this );
        }

        /**
         * Lazy and unlocked; returns null when creation fails.
         */
        public InitialContext getMiscContext() {
            if (miscContext == null) {
                try {
                    miscContext = new InitialContext(getMiscEnvironment());
                }
                catch (Exception ex) {
                    System.out.println("[NGEjbClient] getMiscContext() Exception while creating misc context !!");
                    ex.printStackTrace();
                }
            }
            return miscContext;
        }

        private InitialContext getContext() {
            return context;
        }

        public Properties getEnvironment()
        {
            return env;
        }

        public Properties getMiscEnvironment()
        {
            return env_m;
        }

        /**
         * The home for a command type is read first without a lock. On a miss, criticalBlock is
         * taken and the map checked again, so only one thread looks the home up. The lookup uses
         * the category's SHLookupName in a context built from env, then narrows to the home class
         * and caches the result. Every call then makes a new bean with create() and narrows it to
         * the remote interface; the caller owns the bean and execute removes it. Failures go
         * through handleException, which always throws.
         */
        EJBObject  getServiceHandler(String commandType) throws NGException
        {
            if(debug_) System.out.println("[NGEjbClient] getServiceHandler() started !!");
            Object serviceHandlerRemote = null;
            javax.ejb.EJBObject sh = null;
            Object home=null;
            javax.ejb.EJBHome serviceHandlerHome=null;
            String className = null;
            Class clazz = null;
            TransactionInfo txnInfo = null;

            if(debug_) System.out.println("[NGEjbClient] getServiceHandler() commandType >> "+commandType);

            serviceHandlerHome = (javax.ejb.EJBHome)homeMap.get(commandType.toUpperCase());
            String tempApplicationName = applicationName.toUpperCase();
            if(commandType.equalsIgnoreCase("Admin"))
                tempApplicationName = tempApplicationName+"Admin";
            txnInfo = (TransactionInfo)txnInfoMap__.get(tempApplicationName.toUpperCase());
            // When no category matches the application, txnInfo is null and this line throws a
            // NullPointerException outside the try blocks, so it propagates as is rather than
            // through handleException.
            className = txnInfo.getSHLookUpName();

            if(serviceHandlerHome == null)
            {
                if(debug_) System.out.println("[NGEjbClient] getServiceHandler() No entry in Map ");
                synchronized (criticalBlock)
                {
                    if( homeMap.get(commandType.toUpperCase()) == null )
                    {
                        try
                        {
                            // Home is looked up once per command type and cached
                            if(debug_) System.out.println("[NGEjbClient] getServiceHandler() creating new context ... ");
                            if(context == null) {
                                if(debug_) System.out.println("[NGEjbClient] getServiceHandler() creating new context ... ");
                                context = new InitialContext(getEnvironment());
                                if(debug_) System.out.println("[NGEjbClient] getServiceHandler() context created successfully ... ");
                            }
                            if(debug_)
                            {
                                System.out.println("[NGEjbClient] getServiceHandler() lookup home ... ");
                                System.out.println("[NGEjbClient] getServiceHandler() BEFORE lookup home ... ");
                            }
                            home = context.lookup(className);
                            if(debug_)
                            {
                                System.out.println("[NGEjbClient] getServiceHandler() AFTER lookup home ... ");
                                System.out.println("[NGEjbClient] getServiceHandler() home >> "+home);
                                System.out.println("[NGEjbClient] getServiceHandler() txnInfo.getSHHome >> "+txnInfo.getSHHome());
                            }
                            clazz = Class.forName(txnInfo.getSHHome());
                            serviceHandlerHome =  (EJBHome) PortableRemoteObject.narrow(home, clazz);
                            if(debug_)
                            {
                                System.out.println("[NGEjbClient] getServiceHandler() serviceHandlerHome >> "+serviceHandlerHome);
                                System.out.println("[NGEjbClient] getServiceHandler() putting into map ... "+serviceHandlerHome);
                            }
                            homeMap.put(commandType.toUpperCase(), serviceHandlerHome);

                            // For one server name the lookup context is closed after each lookup,
                            // both here and in the finally block, so the next miss builds a new
                            // one; other servers keep theirs open until cleanUp.
                            if(appSrvrName.equalsIgnoreCase("WebSphere")) {
                                if(context!=null) {
                                    if(appSrvrName.equalsIgnoreCase("WebSphere")) {
                                        System.out.println("[NGEjbClient] getServiceHandler() CLOSING CONTEXT !!!!!! ");
                                        try {
                                            context.close();
                                        }
                                        catch (Exception ex) {
                                            System.err.println("[NGEjbClient] getServiceHandler() IGNORING EXCEPTION WHILE CLOSING CONTEXT >> "+ex);
                                        }
                                        context=null;
                                    }
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            System.out.println("[NGEjbClient] getServiceHandler() Exception !!");
                            handleException(ex);
                        }
                        finally {
                            if(appSrvrName.equalsIgnoreCase("WebSphere")) {
                                if(context!=null) {
                                    if(appSrvrName.equalsIgnoreCase("WebSphere")) {
                                        System.out.println("[NGEjbClient] getServiceHandler() CLOSING CONTEXT FINALLY !!!!!! ");
                                        try {
                                            context.close();
                                        }
                                        catch (Exception ex) {
                                            System.err.println("[NGEjbClient] getServiceHandler() IGNORING EXCEPTION FINALLY WHILE CLOSING CONTEXT >> "+ex);
                                        }
                                        context=null;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if(debug_) System.out.println("[NGEjbClient] getServiceHandler() getting from map ... "+serviceHandlerHome);
                        serviceHandlerHome = (EJBHome)homeMap.get(commandType.toUpperCase());
                    }
                }
            }
            try
            {
                clazz = Class.forName(txnInfo.getSHHome());
                if(debug_)
                {
                    System.out.println("[NGEjbClient] getServiceHandler() creating remote for class >> "+txnInfo.getSHHome());
                    System.out.println("[NGEjbClient] getServiceHandler() BEFORE create remote ... ");
                }
                serviceHandlerRemote = clazz.getMethod("create").invoke(serviceHandlerHome);
                if(debug_)
                {
                    System.out.println("[NGEjbClient] getServiceHandler() AFTER create remote ... ");
                    System.out.println("[NGEjbClient] getServiceHandler() serviceHandlerRemote >> "+serviceHandlerRemote);
                }
                sh = (javax.ejb.EJBObject) PortableRemoteObject.narrow(serviceHandlerRemote, Class.forName(txnInfo.getSHRemote()));
                if(debug_) System.out.println("[NGEjbClient] getServiceHandler() sh >> "+sh);
            }
            catch(Exception ex)
            {
                System.out.println("[NGEjbClient] getServiceHandler() Exception !!");
                handleException(ex);
            }
            return sh;
        }

        /**
         * Does nothing for a server named JTS. Clearing homeMap forces the next getServiceHandler
         * to look the home up again. Each context is set to null only after its close succeeds, so
         * a failed close leaves the old reference in place.
         */
        public void cleanUp()
        {
            if(appSrvrName != null && !appSrvrName.equalsIgnoreCase("JTS"))
            {
                System.out.println("[NGEjbClient] CleanUp() started ... for ServerIP > "+jndiServerName+" ServerPort > "+jndiServerPort+" ApplicationName > "+applicationName);
                System.out.println("[NGEjbClient] CleanUp() home SIZE =>>"+homeMap.size());
                if(homeMap.size()>0) {
                    homeMap.clear();
                    System.out.println("[NGEjbClient] CleanUp() home map cleared..");
                }

                System.out.println("[NGEjbClient] CleanUp() context =>> "+context+" misc context =>> "+miscContext);
                try {
                    if(context!=null) {
                        context.close();context = null;
                        System.out.println("[NGEjbClient] CleanUp() context set as null");
                    }
                }
                catch(Exception ex) {
                    System.err.println("[NGEjbClient] CleanUp() Exception while closing context !! ");
                }
                try {
                    if(miscContext!=null) {
                        miscContext.close();miscContext = null;
                        System.out.println("[NGEjbClient] CleanUp() misc context set as null");
                    }
                }
                catch(Exception ex) {
                    System.err.println("[NGEjbClient] CleanUp() Exception while closing miscContext !! ");
                }
            }
        }
    }

    /**
     * Always ends by throwing an NGException that wraps ex. ClassNotFoundException,
     * NumberFormatException, ClassCastException and NullPointerException give -2004 with no
     * cleanup. A NamingException whose cause or root cause is one of those four gives -2001; any
     * other NamingException triggers cleanup. An InvocationTargetException wrapping JTSException
     * or WFSException takes that exception's code; one wrapping one of the four gives -2001; any
     * other wrapped exception triggers cleanup. Every remaining exception type triggers cleanup.
     * Cleanup overrides the code with -2003 and calls refresh.
     */
    private void handleException(Exception ex) throws NGException
    {
        int errorCode=0;
        boolean cleanUpFlag=false;

        //If debug mode is on, print the stack trace on console
        if( debug_) ex.printStackTrace();
        System.out.println("===***===***===***===***===***===***===");
        System.out.println("      CHECK CHECK CHECK CHECK");
        System.out.println("===***===***===***===***===***===***===");
        System.out.println(ex.getMessage());
        System.out.println("===***===***===***===***===***===***===");
        if(ex instanceof ClassNotFoundException || ex instanceof NumberFormatException ||
            ex instanceof ClassCastException || ex instanceof NullPointerException)
        {
            errorCode = -2004;
            cleanUpFlag=false;
        }
        else
        {
            if(ex instanceof NamingException)
            {
                Throwable rootCause = ((NamingException) ex).getRootCause();
                Throwable cause = ((NamingException) ex).getCause();
                cleanUpFlag=true;
                if(rootCause != null &&
                    (rootCause instanceof ClassNotFoundException || rootCause instanceof NumberFormatException ||
                     rootCause instanceof ClassCastException || rootCause instanceof NullPointerException))
                {
                    errorCode = -2001;
                    cleanUpFlag=false;
                }
                if(cause != null &&
                    (cause instanceof ClassNotFoundException || cause instanceof NumberFormatException ||
                     cause instanceof ClassCastException || cause instanceof NullPointerException))
                {
                    errorCode = -2001;
                    cleanUpFlag=false;
                }
            }
            else if(ex instanceof InvocationTargetException)
            {
                cleanUpFlag=true;
                // For InvocationTargetException getCause returns the target exception, so this
                // check and the target checks below look at the same throwable.
                Throwable cause = ((InvocationTargetException) ex).getCause();
                Throwable targetExcp = ((InvocationTargetException) ex).getTargetException();
                if(cause != null &&
                    (cause instanceof ClassNotFoundException || cause instanceof NumberFormatException ||
                     cause instanceof ClassCastException || cause instanceof NullPointerException))
                {
                    errorCode = -2001;
                    cleanUpFlag=false;
                }

                if(targetExcp != null)
				{
					System.out.println(targetExcp.getMessage());
                    System.out.println("===***===***===***===***===***===***===");
				}
                if(targetExcp != null && targetExcp instanceof JTSException)
                {
                    // A remote JTSException keeps its own error code and skips cleanup, e.g. a
                    // target carrying code -50 yields NGException code -50.
                    errorCode = ((JTSException)targetExcp).getErrorCode();
                    cleanUpFlag=false;
                }
                else if(targetExcp != null && targetExcp instanceof WFSException)
                {
                    errorCode = ((WFSException)targetExcp).getMainErrorCode();
                    cleanUpFlag=false;
                }
                else if(targetExcp != null &&
                        (targetExcp instanceof ClassNotFoundException || targetExcp instanceof NumberFormatException ||
                        targetExcp instanceof ClassCastException || targetExcp instanceof NullPointerException))
                    cleanUpFlag=false;
                else
                {
                    System.out.println("[NGEjbClient] handleException() exception is InvocationTarget but not JTS or WFS ");
                    cleanUpFlag=true;
                }
            }
            else
                cleanUpFlag=true;

        }
        if(cleanUpFlag)
        {
            errorCode = -2003;
            refresh();
        }
        throw new NGException( ex, errorCode);
    }

    /**
     * Returns null when either argument is null. Creation happens under the instance lock, the
     * same lock refresh holds, so a client is never added to the map while refresh is clearing it.
     */
    public NGJTSClient getJTSClient(String jtsip, String jtsport){
                                NGJTSClient jtsObject = null;
	    		if(jtsip == null || jtsport == null) {
                            System.out.println("[NGEjbClient] getJTSClient() , JTS IP or JTS PORT IS NULL");
                            return jtsObject;
                        }
	    		String key = jtsip+"#"+jtsport;
                    synchronized (this) {
                    jtsObject = (NGJTSClient)jtsMap__.get(key);
                    if(jtsObject == null) {
                        synchronized (syncObject) {
	                    jtsObject = (NGJTSClient)jtsMap__.get(key);
			    if (jtsObject == null) {
		            jtsObject = new NGJTSClient(jtsip, jtsport);
		            jtsMap__.put(jtsip+"#"+jtsport, jtsObject);
			    }
                        }
			}

                    }
                        return jtsObject;
        }

	/**
	 * The servlet URL is built only when protocol, host and port are all non-empty; otherwise it
	 * stays "" and building the URL throws, which ends as "-1". The AppServerIP query value is a
	 * fixed loopback value, and the appServerIP argument does not appear in the URL. One encoding,
	 * defaulting to ISO8859_1, is used for the query value, the request body bytes and the reply
	 * decoding.
	 */
	private String executeServlet(String appServerIP, String appServerPort,String appServerType, String sInputXML,String commandType,String httpIP,String httpPort, String protocol, String encoding)
	{
		String sOutputXML="";
		String httpURL="";
		  try
		  {
			if(!protocol.equals("") && !httpIP.equals("") && !httpPort.equals(""))
			{
				httpURL = protocol + "://" + httpIP + ":" + httpPort + "/externalapp/servlet/ExternalServlet";
				if(debug_) System.out.println("httpURL >>"+httpURL);
		 
			}
			if (encoding == null || encoding.equals("")) {
			    encoding = "ISO8859_1";
			}

			java.net.URL url;
			URLConnection urlConnection;  
		   
			String ServletUrl = httpURL+"?AppServerIP=127.0.0.1&AppServerPort="+appServerPort+"&AppServerType="+URLEncoder.encode(String.valueOf(appServerType), encoding)+"&Encoding="+encoding +"&commandType="+commandType ;
			url = new java.net.URL(ServletUrl);
			urlConnection = url.openConnection();
			// HttpsURLConnection extends HttpURLConnection, so both branches set POST; any other
			// connection type throws, which also ends as "-1".
			if(urlConnection instanceof javax.net.ssl.HttpsURLConnection)
					((javax.net.ssl.HttpsURLConnection)urlConnection).setRequestMethod("POST");
			else if(urlConnection instanceof HttpURLConnection)
					((HttpURLConnection)urlConnection).setRequestMethod("POST");
			else
					throw new Exception("this connection is NOT an HttpUrlConnection connection");
			urlConnection.setUseCaches(false);
                        urlConnection.setDefaultUseCaches(false);
			// setDoOutput must be set before connect, or getOutputStream below would fail.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true); 
                        urlConnection.setRequestProperty("Content-Type","application/octet-stream");
				    urlConnection.connect();
			OutputStream os = urlConnection.getOutputStream();
			try {
                      	os.write(sInputXML.getBytes(encoding));     
			os.flush();
			} finally {
			os.close();
			}

			ByteArrayOutputStream baos = null;
			InputStream is = null;
			BufferedReader bf = null;
			if ((is=urlConnection.getInputStream()) != null)
					{
					try {
					bf =new BufferedReader(new InputStreamReader(is,encoding));
				
				   // Reply lines are joined with no separator, so line breaks in the reply are
				   // lost.
				   while( (sInputXML = bf.readLine()) != null)
							  sOutputXML = sOutputXML + sInputXML;
					} finally {
					is.close();
					}
				}

		   }
		   catch(java.net.ConnectException tem ){
			 tem.printStackTrace();
			 return "-1";
		  }
		  catch(java.io.IOException e){
			 e.printStackTrace();
			   return "-1";
			}
		   catch(Exception f){
			  f.printStackTrace();
			  return "-1";
		  }
		
		 return sOutputXML; 
	}
      
	/**
	 * Filled by initialize and read by makeCall(String); serverType keeps the case the caller
	 * passed in.
	 */
	private class ClientInfo
	{
		 String serverIP	=	null;
		 String serverPort	=	null;
		 String serverType	=	null;
	}

}
