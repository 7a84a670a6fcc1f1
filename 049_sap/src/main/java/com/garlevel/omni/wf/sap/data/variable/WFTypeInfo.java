package com.garlevel.omni.wf.sap.data.variable;

/**
 * One UserDefinedType element: a field of a user-defined type, its WF type and whether it
 * repeats.
 */
public class WFTypeInfo {
	private String fieldName;
	private int wfType;
	private boolean isArray;

	public WFTypeInfo(String fieldName, int wfType, boolean isArray) {
		this.fieldName = fieldName;
		this.wfType = wfType;
		this.isArray = isArray;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getWFType() {
		return wfType;
	}

	public boolean isArray() {
		return isArray;
	}
}
