/* Stand-in for SAP JCo 3.0 (com.sap.conn.jco), which no registry serves; it runs on the JCo 2.1
 * stand-in (com.sap.mw.jco.JCO), which describes the stand-in SAP system. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

/**
 * Wraps a JCo 2.1 record; getValue gives every field as a String here, unlike JCo 3.0, which
 * returns its typed Java value.
 */
public class JCoRecord {
	final JCO.Record record;

	JCoRecord(JCO.Record record) {
		this.record = record;
	}

	public int getFieldCount() {
		return record.getFieldCount();
	}

	public JCoMetaData getMetaData() {
		return new JCoMetaData(record.getMetaData());
	}

	public JCoMetaData getListMetaData() {
		return getMetaData();
	}

	public JCoMetaData getRecordMetaData() {
		return getMetaData();
	}

	public String getString(String name) {
		return record.getString(name);
	}

	public Object getValue(String name) {
		return record.getString(name);
	}

	public void setValue(String name, Object value) {
		record.setValue(value, name);
	}

	public void setValue(int i, Object value) {
		record.getField(i).setValue(value);
	}

	public JCoStructure getStructure(int i) {
		return new JCoStructure(record.getField(i).getStructure());
	}

	public JCoStructure getStructure(String name) {
		return new JCoStructure(record.getStructure(name));
	}

	public JCoTable getTable(int i) {
		return new JCoTable(record.getTable(i));
	}

	public JCoTable getTable(String name) {
		return new JCoTable(record.getTable(name));
	}

	public String toString() {
		return record.toString();
	}
}
