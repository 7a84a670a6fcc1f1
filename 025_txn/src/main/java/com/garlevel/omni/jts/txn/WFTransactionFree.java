package com.garlevel.omni.jts.txn;

/**
 * Workflow calls that the timer bean serves without a cabinet connection.
 */
public class WFTransactionFree
{
	public static boolean isTransactionFreeCall(String option)
	{
		return "WFGetServicesStatusForMonitor".equalsIgnoreCase(option);
	}

	/** The web-service proxy settings of Server.xml (DebugFlag, ProxyEnabled, ProxyHost, ProxyPort, ProxyUser, ProxyPassword; absent ones left out). */
	public static java.util.Properties getProxyProperties()
	{
		java.util.Properties proxyProperties = new java.util.Properties();
		for (String tag : new String[] { "DebugFlag", "ProxyEnabled", "ProxyHost", "ProxyPort", "ProxyUser", "ProxyPassword" })
		{
			String value = com.garlevel.omni.jts.srvr.ServerProperty.getReference().getIniValue(tag);
			if (!value.isEmpty())
				proxyProperties.setProperty(tag, value);
		}
		return proxyProperties;
	}
}
