/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoTable extends JCoRecord {
	JCoTable(JCO.Table table) {
		super(table);
	}

	public int getNumRows() {
		return ((JCO.Table) record).getNumRows();
	}

	public void appendRows(int count) {
		((JCO.Table) record).appendRows(count);
	}

	public boolean nextRow() {
		return ((JCO.Table) record).nextRow();
	}
}
