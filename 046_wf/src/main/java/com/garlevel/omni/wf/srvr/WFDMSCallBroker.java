package com.garlevel.omni.wf.srvr;

import com.garlevel.omni.wf.util.app.NGEjbClient;

/** Sends DMS calls (such as NGOAddFolder) to the server named by the workflow server's settings. */
public class WFDMSCallBroker {
	private final String appServerIp, appServerPort, appServerType;

	public WFDMSCallBroker(String appServerIp, String appServerPort, String appServerType) {
		this.appServerIp = appServerIp;
		this.appServerPort = appServerPort;
		this.appServerType = appServerType;
	}

	public String execute(String inputXml) throws Exception {
		return NGEjbClient.getSharedInstance().makeCall(appServerIp, appServerPort, appServerType, inputXml);
	}
}
