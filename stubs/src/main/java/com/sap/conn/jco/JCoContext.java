/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

/** A destination of the stand-in keeps one session; a stateful context only counts its begins. */
public class JCoContext {
	public static void begin(JCoDestination destination) throws JCoException {
		destination.ping();
		destination.contexts++;
	}

	public static void end(JCoDestination destination) throws JCoException {
		if (destination.contexts > 0) {
			destination.contexts--;
		}
	}

	public static boolean isStateful(JCoDestination destination) {
		return destination.contexts > 0;
	}
}
