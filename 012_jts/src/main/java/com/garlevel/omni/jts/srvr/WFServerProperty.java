package com.garlevel.omni.jts.srvr;

import java.util.Properties;

/**
 * Workflow settings of the server, read from Server.xml tags: where the call broker (the server
 * that clients and other components call) is, and the SAP and SharePoint settings. The call broker
 * is this server itself unless Server.xml names another.
 */
public class WFServerProperty
{
	private static final WFServerProperty instance = new WFServerProperty();

	public static WFServerProperty getSharedInstance() { return instance; }

	private static Properties read(String... tags)
	{
		Properties p = new Properties();
		for (String tag : tags)
		{
			String v = ServerProperty.getReference().getIniValue(tag);
			if (!v.isEmpty())
				p.setProperty(tag, v);
		}
		return p;
	}

	public Properties getCallBrokerData()
	{
		Properties p = read("jndiServerName", "jndiServerPort", "appServerType", "ClusterName");
		if (!p.containsKey("jndiServerName"))
		{
			p.setProperty("jndiServerName", "127.0.0.1");
			p.setProperty("jndiServerPort", String.valueOf(ServerProperty.getReference().getSrvrPort()));
			p.setProperty("appServerType", "JTS");
		}
		return p;
	}

	public Properties getSAPData() { return read("SAPJCoVersion"); }

	public Properties getSharePointData() { return read("SharePointTimeOut"); }
}
