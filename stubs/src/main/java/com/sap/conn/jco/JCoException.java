/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

public class JCoException extends Exception {
	public static final int JCO_ERROR_COMMUNICATION = 102, JCO_ERROR_LOGON_FAILURE = 103,
			JCO_ERROR_CONFIGURATION = 154, JCO_ERROR_ABAP_EXCEPTION = 126;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message) {
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}

	static JCoException of(com.sap.mw.jco.JCO.Exception ex) {
		if (ex instanceof com.sap.mw.jco.JCO.AbapException)
			return new AbapException(((com.sap.mw.jco.JCO.AbapException) ex).getKey(), ex.getMessage());
		return new JCoException(ex.getGroup(), null, ex.getMessage());
	}
}
