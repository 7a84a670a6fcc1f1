/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoMetaData {
	public static final int TYPE_DATE = JCO.TYPE_DATE;

	private final JCO.MetaData meta;

	JCoMetaData(JCO.MetaData meta) {
		this.meta = meta;
	}

	public String getName() {
		return meta.getName();
	}

	public String getName(int i) {
		return meta.getName(i);
	}

	public int getType(int i) {
		return meta.getType(i);
	}

	public String getTypeAsString(int i) {
		return meta.getTypeAsString(i);
	}

	public String getClassNameOfField(int i) {
		return meta.getClassNameOfValue(i);
	}

	public boolean isStructure(int i) {
		return meta.isStructure(i);
	}

	public boolean isTable(int i) {
		return meta.isTable(i);
	}

	public boolean isOptional(int i) {
		return meta.isOptional(i);
	}
}
