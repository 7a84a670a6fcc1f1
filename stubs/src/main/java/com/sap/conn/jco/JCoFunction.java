/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoFunction {
	private final JCO.Function function;

	JCoFunction(JCO.Function function) {
		this.function = function;
	}

	public String getName() {
		return function.getName();
	}

	/**
	 * Each of these three getters returns a new wrapper, never null; SAP JCo 3.0 returns null when
	 * the function lacks such parameters.
	 */
	public JCoParameterList getImportParameterList() {
		return new JCoParameterList(function.getImportParameterList());
	}

	public JCoParameterList getExportParameterList() {
		return new JCoParameterList(function.getExportParameterList());
	}

	public JCoParameterList getTableParameterList() {
		return new JCoParameterList(function.getTableParameterList());
	}

	public AbapException[] getExceptionList() {
		JCO.AbapException[] list = function.getExceptionList();
		if (list == null)
			return null;
		AbapException[] result = new AbapException[list.length];
		for (int i = 0; i < list.length; i++)
			result[i] = new AbapException(list[i].getKey(), list[i].getMessage());
		return result;
	}

	public void execute(JCoDestination destination) throws JCoException {
		try {
			destination.client.connect();
			destination.client.execute(function);
		} catch (JCO.Exception ex) {
			throw JCoException.of(ex);
		}
	}

	public String toString() {
		return function.toString();
	}
}
