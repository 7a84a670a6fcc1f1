/*
 * Reads one VariableMapping fragment through XMLParser into its fields. Numeric values here must
 * be present, and the Unbounded flag marks an array.
 */
package com.garlevel.omni.wf.sap.data.variable;

import com.garlevel.omni.wf.util.xml.XMLParser;

/**
 * One VariableMapping element of the process definition (SystemDefinedName, UserDefinedName,
 * VariableType, ExtObjId, VariableId, Unbounded). Variable type 11 is complex.
 */
public class WFVariableMapping {
	private String systemDefinedName;
	private String userDefinedName;
	private String extObjId;
	private int variableType;
	private int variableId;
	private boolean isArray;

	public WFVariableMapping(String xml) {
		XMLParser parser = new XMLParser(xml);
		systemDefinedName = parser.getValueOf("SystemDefinedName");
		userDefinedName = parser.getValueOf("UserDefinedName");
		extObjId = parser.getValueOf("ExtObjId");
		// Both numbers are parsed strictly after trimming. Blank or non-numeric text throws
		// NumberFormatException instead of defaulting to 0.
		variableType = Integer.parseInt(parser.getValueOf("VariableType").trim());
		variableId = Integer.parseInt(parser.getValueOf("VariableId").trim());
		// Only "Y" in any case counts as unbounded.
		isArray = parser.getValueOf("Unbounded").trim().equalsIgnoreCase("Y");
	}

	public String getSystemDefinedName() {
		return systemDefinedName;
	}

	public String getUserDefinedName() {
		return userDefinedName;
	}

	public String getExtObjId() {
		return extObjId;
	}

	public int getVariableType() {
		return variableType;
	}

	public int getVariableId() {
		return variableId;
	}

	public boolean isArray() {
		return isArray;
	}

	/**
	 * Compares the raw VariableType value read above.
	 */
	public boolean isComplexType() {
		return variableType == 11;
	}
}
