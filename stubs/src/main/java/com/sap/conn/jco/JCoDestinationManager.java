/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager {
	/** Looks the destination up through the registered DestinationDataProvider. */
	public static JCoDestination getDestination(String name) throws JCoException {
		Properties properties = Environment.provider == null ? null
				: Environment.provider.getDestinationProperties(name);
		if (properties == null)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, null, "Destination " + name + " does not exist");
		return new JCoDestination(com.sap.mw.jco.JCO.createClient(properties));
	}
}
