/*
 * Reads one VariableMapping fragment into immutable fields. Missing numeric tags become 0 rather
 * than failing, and the Unbounded flag decides whether the variable is an array.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.xml.XMLParser;

/** One process variable as the server's process definition lists it (a VariableMapping element). */
public class WFVariableMapping {
	private final String systemDefinedName;
	private final String userDefinedName;
	private final int variableType;
	private final String extObjId;
	private final int variableId;
	private final boolean array;

	public WFVariableMapping(String xml) {
		XMLParser parser = new XMLParser(xml);
		systemDefinedName = parser.getValueOf("SystemDefinedName");
		userDefinedName = parser.getValueOf("UserDefinedName");
		variableType = toInt(parser.getValueOf("VariableType"));
		extObjId = parser.getValueOf("ExtObjId");
		variableId = toInt(parser.getValueOf("VariableId"));
		// Only "Y", in any case and with surrounding spaces allowed, marks the variable as an
		// array. Any other value, including empty, means a single value.
		array = parser.getValueOf("Unbounded").trim().equalsIgnoreCase("Y");
	}

	/**
	 * Package-private helper that the UDT mapping class in this package also uses. For example, "
	 * 42 " gives 42, and null or "" gives 0. Non-numeric text throws NumberFormatException.
	 */
	static int toInt(String s) {
		s = s == null ? "" : s.trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	public String getSystemDefinedName() {
		return systemDefinedName;
	}

	public String getUserDefinedName() {
		return userDefinedName;
	}

	public int getVariableType() {
		return variableType;
	}

	public String getExtObjId() {
		return extObjId;
	}

	public int getVariableId() {
		return variableId;
	}

	public boolean isArray() {
		return array;
	}

	/**
	 * A VariableType that is missing or blank parses to 0, so such a variable is never treated as
	 * complex.
	 */
	public boolean isComplexType() {
		return variableType == 11;
	}
}
