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
		java.util.Properties p = new java.util.Properties();
		for (String tag : new String[] { "DebugFlag", "ProxyEnabled", "ProxyHost", "ProxyPort", "ProxyUser", "ProxyPassword" })
		{
			String v = com.garlevel.omni.jts.srvr.ServerProperty.getReference().getIniValue(tag);
			if (!v.isEmpty())
				p.setProperty(tag, v);
		}
		return p;
	}
}
