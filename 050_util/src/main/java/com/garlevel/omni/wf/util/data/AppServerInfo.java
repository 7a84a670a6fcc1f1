/*
 * Holds an application server's connection settings as plain strings, plus a table of
 * applications, each with its own URL suffix. Applications go into a map keyed by their
 * upper-cased name, and each value is an ExtApplicationInfo. Because addApplicationInfo and
 * getURLSuffix both upper-case the name, lookups ignore case. The other members are independent
 * getter and setter pairs with no checks or defaults beyond null.
 */
package com.garlevel.omni.wf.util.data;

import java.util.HashMap;

public class AppServerInfo
{
	private String	appServerName  = null;
	private String	defaultJNDIPort = null;
	private String	providerURL 	 = null;
	private String	jNDIContextFactory = null;
	private String misc_jndi_context_factory = null;
	private String	contextSuffix = null;
	/**
	 * Raw map from upper-cased application name to ExtApplicationInfo. It is created in the
	 * constructor, so the add and lookup methods can use it without a null check.
	 */
	private HashMap	applicationMap = null;
	// JMS connection factories
	private String	queueConnectionFactory = null ;
	private String	topicConnectionFactory = null ;
	
	
	public AppServerInfo()
	{
		applicationMap = new HashMap();
		
	}

	public String getAppServerName()
	{
		return appServerName;
	}
	
	public void  setAppServerName(String   newAppServerName) 
	{
		appServerName = newAppServerName;
	}

	public String getDefaultJNDIPort()
	{
		return defaultJNDIPort;
	}
	
	public void  setDefaultJNDIPort(String   newDefaultJNDIPort) 
	{
		defaultJNDIPort = newDefaultJNDIPort;
	}

	public String getProviderURL()
	{
		return providerURL;
	}
	
	public void  setProviderURL(String   newProviderURL) 
	{
		providerURL = newProviderURL;
	}
	
	public String getJNDIContextFactory()
	{
		return jNDIContextFactory;
	}
	
	public void  setJNDIContextFactory(String   newJNDIContextFactory) 
	{
		jNDIContextFactory = newJNDIContextFactory;
	}
	
	public String getMiscJNDIContextFactory()
	{
		return misc_jndi_context_factory;
	}
	
	public void  setMiscJNDIContextFactory(String   newJNDIContextFactory) 
	{
		misc_jndi_context_factory = newJNDIContextFactory;
	}
	
	public void addApplicationInfo(String applicationName, String urlSuffix)
	{
		// The name is upper-cased for both the key and the stored name. Adding "Billing" after
		// "billing" replaces the first entry. A null name throws NullPointerException.
		applicationMap.put(applicationName.toUpperCase(), new ExtApplicationInfo(applicationName.toUpperCase(), urlSuffix));
	}

	public String getURLSuffix(String applicationName)
	{
		// Upper-casing here matches addApplicationInfo, so "billing" finds an entry added as
		// "Billing". For a name never added, get returns null and the getURLSuffix call throws
		// NullPointerException.
		return ((ExtApplicationInfo )applicationMap.get(applicationName.toUpperCase())).getURLSuffix();
	}

	public HashMap getExtApplicationMap()
	{
		// Returns the map field itself, so a caller's changes show up in later getURLSuffix
		// lookups.
		return applicationMap;
	}
 
	public String getQueueConnectionFactory()
	{
		return queueConnectionFactory;
	}
	
	public void  setQueueConnectionFactory(String newQueueConnectionFactory) 
	{
		queueConnectionFactory= newQueueConnectionFactory;
	}

	public String getTopicConnectionFactory()
	{
		return topicConnectionFactory;
	}
	
	public void  setTopicConnectionFactory(String newTopicConnectionFactory) 
	{
		topicConnectionFactory= newTopicConnectionFactory;
	}
	
	public String getContextSuffix()
	{
		return contextSuffix;
	}
	
	public void  setContextSuffix(String   newURLSuffix) 
	{
		 contextSuffix = newURLSuffix;
	}
	
	/**
	 * This is a non-static inner class, so creating one from outside needs an AppServerInfo
	 * instance.
	 */
	public class ExtApplicationInfo
	{
		private String applicationName = null ;
		private String uRLSuffix = null;
		
		public ExtApplicationInfo(String   newApplicationName, String   newURLSuffix)
		{
			applicationName = newApplicationName;
			uRLSuffix = newURLSuffix;  	
		}

		public String getApplicationName()
		{
			return applicationName;
		}
		
		public void  setApplicationName(String   newApplicationName) 
		{
			applicationName = newApplicationName;
		}

		public String   getURLSuffix()
		{
			return uRLSuffix;
		}
	
		public void  setURLSuffix(String   newURLSuffix) 
		{
			uRLSuffix = newURLSuffix;
		}
	}
}
