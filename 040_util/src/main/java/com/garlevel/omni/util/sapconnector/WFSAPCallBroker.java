package com.garlevel.omni.util.sapconnector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * There is one implementation per JCo version, and WFSAPCallBrokerFactory creates it by class
 * name, so each implementation needs a public no-argument constructor.
 */
public abstract class WFSAPCallBroker {

	public abstract boolean pingSAPServer(WFSAPConnectData connectData) throws Exception;

	public abstract ArrayList WFSAPGetFunModList(WFSAPConnectData connectData)
	throws Exception;	

	public abstract HashMap[] WFSAPGetFunParamDetail(WFSAPConnectData connectData,String functionName)
	throws Exception;

	public abstract ArrayList WFSAPGetBusinessObjectList(WFSAPConnectData connectData)
	throws Exception;
	
	public abstract HashMap WFSAPGetBusinessObjectABAPFunList(WFSAPConnectData connectData, 
														String businessObjectName)
	throws Exception;
	
	public abstract String WFSAPInvokeFunction(WFSAPConnectData connectData,String fmName,
												String inputXML)
	throws Exception;

	/** Drops what the broker keeps for that SAP system, so the next call logs on anew. */
	public abstract void refreshSAPServer(WFSAPConnectData connectData);

	/** Salt of this run, so a digest in a pool name or destination key tells nothing of a password. */
	private static final String PASSWORD_SALT = java.util.UUID.randomUUID().toString();

	/** The password's salted SHA-256 in hex. */
	protected static String passwordDigest(String password) {
		try {
			return new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-256")
					.digest((PASSWORD_SALT + password).getBytes("UTF-8"))).toString(16);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
