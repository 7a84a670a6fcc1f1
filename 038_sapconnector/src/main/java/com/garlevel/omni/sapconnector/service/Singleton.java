/*
 * Shares DMS login state and the SAP connector across agents. getSessionID logs in to the cabinet
 * on first use and caches the returned session id. The ODWrapper and NGOConnectSAP are static, so
 * all instances use the same pair, while the cabinet details and the session id belong to each
 * instance. setSAPConnDetails copies the SAP settings from the configuration returned by Init into
 * the shared connector.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.ODWrapper;

public class Singleton{
	private String cabinetName = null;
	private String userName = null;
	private String password = null;
	private String ipAddress = null;
	private String portNO = null;
	private String sessionID = null;
	private static ODWrapper odWrapper = new ODWrapper();
	private static NGOConnectSAP connectSAP = new NGOConnectSAP();
	private static String userType = "U";

	public synchronized String getSessionID() {
		// A cached id skips the login; calling setSessionID(null) first forces a new login.
		if (sessionID != null) {
			NGAbstractAgent.getLogger().debug("Inside getSessionId" + sessionID);
			return sessionID;
		}

		cabinetName = getServiceInfo().getNGDMSInfo().getCabinetName();
		userName = getServiceInfo().getNGDMSInfo().getUserName();
		password = getServiceInfo().getNGDMSInfo().getPassword();
		ipAddress = getServiceInfo().getNGDMSInfo().getAppServerIP();
		portNO = getServiceInfo().getNGDMSInfo().getAppServerPort();

		String InXML = CreateXML.getConnectCabinetXML(cabinetName, userName,
				password, userType);

		NGAbstractAgent.getLogger().debug(InXML);
		String OutXML = null;

		ODWrapper.ODWrapperResponse response = null;
		// Sends the connect XML to the application server at the configured IP and port. A null
		// reply, or a status other than "0", returns null and leaves the cache empty, so the next
		// call tries again.
		response = odWrapper.execute(InXML, ipAddress, portNO);

		OutXML = response.getOutXML();

		NGAbstractAgent.getLogger().debug(OutXML);
		if (OutXML == null) {
			NGAbstractAgent.getLogger().debug("Communication error while connecting with Omnidocs Server");
			return null;
		}
		if (response.getStrStatus().compareToIgnoreCase("0") != 0) {
			NGAbstractAgent.getLogger().debug("Error while executing at Omnidocs Transaction Server");
			return null;
		}

		// The session id is taken from the UserDBId element of the reply.
		sessionID = CreateXML.getValueFromXML(OutXML, "UserDBId");
		return sessionID;
	}

	public static ODWrapper getODWrapper() {
		return odWrapper;
	}

	public void setSessionID(String sessionId) {
		sessionID = sessionId;
	}

	public ConfigStructure getServiceInfo() {
		return Init.getServiceInfo();
	}

	public synchronized void setSAPConnDetails() {
		getServiceInfo().getNGSAPInfo().getPassword();
		connectSAP.setNGOConnectSAP(getServiceInfo().getNGSAPInfo()
				.getSapHostName(), getServiceInfo().getNGSAPInfo()
				.getSapSysNo(), getServiceInfo().getNGSAPInfo().getSapClient(),
				getServiceInfo().getNGSAPInfo().getUserName(),
				getServiceInfo().getNGSAPInfo().getPassword(), getServiceInfo()
						.getNGSAPInfo().getLanguage());
	}

	public static NGOConnectSAP getSAPCallBroker() {
		return connectSAP;
	}
		
	public void disconnectServers() {
		NGAbstractAgent.getLogger().debug("Disconnect cabinet from singleton");
		// Uses the cabinet name, address and port stored by the last getSessionID login; before
		// any login they are null.
		odWrapper.disconnectCabinet(cabinetName, sessionID,
				ipAddress, portNO);
	}
}
