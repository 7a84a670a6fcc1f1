/*
 * Forwards an XML request string to the application server through the shared NGEjbClient and
 * returns the reply. The server address, port and type are read from WFServerProperty's call
 * broker data on every call, not from the Properties given to the constructor.
 */
package com.garlevel.omni.wf.prop;

import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.excp.NGException;

import java.util.Properties;

/**
 * 
 * Represents a adapter between the OmniFlow SharePoint and the WEJTS Server
 * application.
 * 
 */

public class WFSPCallBroker {

	static NGEjbClient ngEjbClient = null;
	/**
	 * Static, so each new broker replaces the value that all instances see.
	 */
	static Properties callBrokerData = null;

	public WFSPCallBroker(Properties callBrokerData) {

		WFSPCallBroker.callBrokerData = callBrokerData;

	}

	/**
	 * Returns null when the call throws; the error is only printed.
	 */
	public String execute(String strInput) {
		String strOutput = null;

		try {

			ngEjbClient = NGEjbClient.getSharedInstance();
			String appServerIP = WFServerProperty.getSharedInstance()
					.getCallBrokerData().getProperty("jndiServerName");
			String appServerPort = WFServerProperty.getSharedInstance()
					.getCallBrokerData().getProperty("jndiServerPort");
			String appServerType = WFServerProperty.getSharedInstance()
					.getCallBrokerData().getProperty("appServerType");

			strOutput = ngEjbClient.makeCall(appServerIP, appServerPort, appServerType,
					strInput);
		} catch (NGException nEx) {
			nEx.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strOutput;
	}

}
