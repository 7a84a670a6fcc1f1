/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoDestination {
	final JCO.Client client;
	int contexts;

	JCoDestination(JCO.Client client) {
		this.client = client;
	}

	public void ping() throws JCoException {
		try {
			client.connect();
		} catch (JCO.Exception ex) {
			throw JCoException.of(ex);
		}
	}

	public JCoRepository getRepository() throws JCoException {
		return new JCoRepository(new JCO.Repository("", client));
	}
}
