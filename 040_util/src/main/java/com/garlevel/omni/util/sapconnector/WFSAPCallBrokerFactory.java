/*
 * Hands out one broker per JCo version string, creating each by reflection on first request and
 * caching it for later callers. Double-checked locking on a private lock object ensures that
 * concurrent first calls create at most one broker per version. An unknown version string gets the
 * 2.1 broker class but is cached under its own key.
 */
package com.garlevel.omni.util.sapconnector;

import java.util.HashMap;

public class WFSAPCallBrokerFactory {

	private static WFSAPCallBrokerFactory sharedInstance = new WFSAPCallBrokerFactory();

	private HashMap callBrokerMap = new HashMap();
	
	/**
	 * Serves only as the monitor for both synchronized blocks; just its identity matters.
	 */
	private Long lockObj = new Long(0);
	
	private WFSAPCallBrokerFactory() {
	}

	public static WFSAPCallBrokerFactory getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * Returns null when the class cannot be loaded or instantiated; the failure is printed and
	 * nothing is cached, so the next call tries again. A null jcoVersion throws
	 * NullPointerException when the class name is chosen.
	 */
	public WFSAPCallBroker getSAPCallBroker(String jcoVersion) {
		WFSAPCallBroker wfSAPCallBroker = null;
		synchronized (lockObj) {
			wfSAPCallBroker = (WFSAPCallBroker) callBrokerMap.get(jcoVersion);
		}
		if (wfSAPCallBroker == null) {
			// Looked up again under the lock because another thread may have created and stored
			// the broker since the first check.
			synchronized (lockObj) {
				wfSAPCallBroker = (WFSAPCallBroker) callBrokerMap.get(jcoVersion);
				if (wfSAPCallBroker == null) {
					String className = getBrokerClassForJCOVersion(jcoVersion);
					try {
						wfSAPCallBroker = (WFSAPCallBroker) Class.forName(
								className).newInstance();
						callBrokerMap.put(jcoVersion, wfSAPCallBroker);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return wfSAPCallBroker;
	}
	
	private String getBrokerClassForJCOVersion(String jcoVersion) {
		String className = null;
		if (jcoVersion.equalsIgnoreCase(WFSAPConstant.SAP_JCO_V_21)) {
			className = WFSAPConstant.SAP_BROKER_CLASSNAME_V_21;
		} else if (jcoVersion.equalsIgnoreCase(WFSAPConstant.SAP_JCO_V_30)) {
			className = WFSAPConstant.SAP_BROKER_CLASSNAME_V_30;
		} else {
			className = WFSAPConstant.SAP_BROKER_CLASSNAME_V_21;
		}
		return className;
	}
}
