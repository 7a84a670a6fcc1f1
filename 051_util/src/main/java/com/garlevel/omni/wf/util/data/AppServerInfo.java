package com.garlevel.omni.wf.util.data;

import java.util.HashMap;

/**
 * This class is used for holding all the application servers related information.
 * Each object of this class holds the server specific cofiguration for the specific application server chosen.
 */
public class AppServerInfo {
	private String appServerName = null;
	private String defaultJNDIPort = null;
	private String providerURL = null;
	private String jNDIContextFactory = null; 
	private String miscJndiContextFactory=null; 
	private String contextSuffix = null;
	/**
	 * Keyed by the uppercased application name, with ExtApplicationInfo values, so lookups ignore
	 * case.
	 */
	private HashMap applicationMap = new HashMap();
	private String queueConnectionFactory = null; 
	private String topicConnectionFactory = null;
	private String UrlPackageContext = null;

	/**
	 * returns the Application Server Name.
	 * @return - The Application Server Name.
	 */
	public String getAppServerName()
	{
		return appServerName;
	}

	/**
	 * sets the Application Server Name.
	 * @param newAppServerName - String containing the Application Server name.
	 */
	public void setAppServerName(String newAppServerName)
	{
		appServerName = newAppServerName;
	}
	
	/**
	 * returns the Default JNDI server port.
	 * @return - The Default JNDI Port.
	 */
	public String getDefaultJNDIPort()
	{
		return defaultJNDIPort;
	}

	/**
	 * sets the Default JNDI server port.
	 * @param newDefaultJNDIPort - String containing the Default JNDI server port.
	 */
	public void setDefaultJNDIPort(String newDefaultJNDIPort)
	{
		defaultJNDIPort = newDefaultJNDIPort;
	}
	
	/**
	 * returns the Provider URL.
	 * @return - The Provider URL.
	 */	
	public String getProviderURL()
	{
		return providerURL;
	}

	/**
	 * sets the Provider URL.
	 * @param newProviderURL - String containing the Provider URL.
	 */
	public void setProviderURL(String newProviderURL)
	{
		providerURL = newProviderURL;
	}
	
	/**
	 * returns the JNDI Context Factory class.
	 * @return - the JNDI Context Factory class.
	 */
	public String getJNDIContextFactory()
	{
		return jNDIContextFactory;
	}

	/**
	 * sets the JNDI Context Factory class.
	 * @param newJNDIContextFactory - String containing the JNDI context factory class.
	 */
	public void setJNDIContextFactory(String newJNDIContextFactory)
	{
		jNDIContextFactory = newJNDIContextFactory;
	}
	
	
	/**
	 * returns the JNDI Context Factory class.
	 * @return - the JNDI Context Factory class.
	 */
	public String getMiscJNDIContextFactory()
	{
		return miscJndiContextFactory;
	}

	/**
	 * sets the JNDI Context Factory class.
	 * @param newMiscJNDIContextFactory - String containing the JNDI context factory class.
	 */
	public void setMiscJNDIContextFactory(String newMiscJNDIContextFactory)
	{
		miscJndiContextFactory = newMiscJNDIContextFactory;
	}
	
	/**
	 * Add an application and its URL suffix to the HaspMap
	 * @param applicationName - Specific application name
	 * @param urlSuffix - URL Suffix for the application.
	 */
	public void addApplicationInfo(String applicationName,String urlSuffix) 
	{
		// The key and the stored name are both uppercased, so "OmniDocs" and "omnidocs" share one
		// entry. Adding a name again replaces its suffix. A null name throws NullPointerException.
		// Keys and lookups use the same default-locale toUpperCase, so they match within one JVM.
		applicationMap.put(applicationName.toUpperCase(), new ExtApplicationInfo(applicationName.toUpperCase(),urlSuffix));
	}

	/**
	 * returns the URL suffix for the application.
	 * @param applicationName - Specific application name for which the URL suffix is needed.
	 * @return - The URL suffix for the specific application
	 */
	public String getURLSuffix(String applicationName)
	{
		// An application name that was never added gives null here, and the next line then throws
		// NullPointerException.
		ExtApplicationInfo  appInfo = (ExtApplicationInfo)applicationMap.get(applicationName.toUpperCase());
		return appInfo.getURLSuffix();
	}
	
	/**
	 * returns the HaspMap for the applications.
	 * @return - The HaspMap for the specific application
	 */
	public HashMap getExtApplicationMap()
	{
		// Returns the live map, not a copy. Changes made through it alter this object.
		return applicationMap;
	}

	/**
	 * returns the Queue Connection factory for the JMS Server connection.
	 * @return - The Queue Connection factory
	 */
	public String getQueueConnectionFactory()
	{
		return queueConnectionFactory;
	}

	/**
	 * sets the Queue Connection factory for the JMS Server connection.
	 * @param newQueueConnectionFactory -    Queue Connection factory for the JMS Server connection.
	 */
	public void setQueueConnectionFactory(String newQueueConnectionFactory)
	{
		queueConnectionFactory = newQueueConnectionFactory;
	}
	
	/**
	 * returns the Topic Connection factory for the JMS Server connection.
	 * @return - The Topic Connection factory
	 */	
	public String getTopicConnectionFactory()
	{
		return topicConnectionFactory;
	}

	/**
	 * sets the Topic Connection factory for the JMS Server connection.
	 * @param newTopicConnectionFactory -  Topic Connection factory for the JMS Server connection
	 */
	public void setTopicConnectionFactory(String newTopicConnectionFactory)
	{
		topicConnectionFactory = newTopicConnectionFactory;
	}
	
	/**
	 * returns the Context Suffix.
	 * @return - The Context Suffix.
	 */	
	public String getContextSuffix()
	{
		return contextSuffix;
	}
	 
	/**
	 * sets the Context Suffix.
	 * @param newContextSuffix - The Context Suffix.
	 */
	public void setContextSuffix(String newContextSuffix)
	{
		contextSuffix = newContextSuffix;
	}
	
	/**
	 * returns the URL Package Context.
	 * @return - The URL Package Context.
	 */	
	public String getUrlPackageContext()
	{
		return UrlPackageContext;
	}
	 
	/**
	 * sets the URL Package Context.
	 * @param newUrlPackageContext - The URL Package Context.
	 */
	public void setUrlPackageContext(String newUrlPackageContext)
	{
		UrlPackageContext = newUrlPackageContext;
	}
	
	/**
	 * This class is used for holding information of all the supported Applications.
	 */
	public class ExtApplicationInfo
	{
		private String applicationName = null;
		private String uRLSuffix = null;
	
		/**
		 * The Constructpor for Application Information class 	 	 
		 * @param newApplicationName - Application Anme 	 	 
		 * @param newURLSuffix - URL Suffix 	 		 
		 */ 	 	 
		public ExtApplicationInfo(String newApplicationName,String newURLSuffix) 	 	 
		{ 	 	 
			applicationName = newApplicationName; 	 	 
			uRLSuffix = newURLSuffix; 	 	 
		}

		/**
		 * returns the application Name.
		 * @return - The application Name.
		 */
		public String getApplicationName()
		{
			return applicationName;
		}
	
		/**
		 * sets the application name.
		 * @param newApplicationName -  Application name.
		 */
		public void setApplicationName(String newApplicationName)
		{
			// This does not re-key the entry in applicationMap. Lookups still use the name given
			// to addApplicationInfo.
			applicationName = newApplicationName;
		}
		
		/**
		 * returns the URL Suffix.
		 * @return - The URL Suffix.
		 */
		public String getURLSuffix()
		{
			return uRLSuffix;
		}
	
		/**
		 * sets the URL Suffix name.
		 * @param newURLSuffix - URLSuffix for the application.
		 */
		public void setURLSuffix(String newURLSuffix)
		{
			uRLSuffix = newURLSuffix;
		}	
	
	}

}
