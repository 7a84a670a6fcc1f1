/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

/** A destination of the stand-in keeps one session, so a stateful context needs nothing more. */
public class JCoContext {
	public static void begin(JCoDestination destination) throws JCoException {
		destination.ping();
	}

	public static void end(JCoDestination destination) throws JCoException {
	}
}
