package com.garlevel.omni.wf.sap.data;

/**
 * One export mapping of a SAP call: the enclosing tags of the target attribute (tagName), the
 * SAP field or path it takes its value from (tagValue), and the parameter scope ("O" export,
 * "T" table).
 */
public class SimpleFieldInfo {
	private String tagName = "";
	private String tagValue = "";
	private String parameterScope = "";

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagValue() {
		return tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	public String getParameterScope() {
		return parameterScope;
	}

	public void setParameterScope(String parameterScope) {
		this.parameterScope = parameterScope;
	}

	public String toString() {
		return tagName + " <- " + tagValue + " (" + parameterScope + ")";
	}
}
