/* Stand-in for SAP JCo 2.1 (com.sap.mw.jco), which no registry serves: see JCO. */
package com.sap.mw.jco;

public interface IFunctionTemplate {
	JCO.Function getFunction();
}
