/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoRepository {
	private final JCO.Repository repository;

	JCoRepository(JCO.Repository repository) {
		this.repository = repository;
	}

	public JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException {
		try {
			return new JCoFunctionTemplate(repository.getFunctionTemplate(name));
		} catch (JCO.Exception ex) {
			throw JCoException.of(ex);
		}
	}
}
