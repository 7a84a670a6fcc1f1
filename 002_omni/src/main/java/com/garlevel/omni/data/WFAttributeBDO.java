/*
 * Holds one attribute as three strings: name, type and value. The value stays text whatever the
 * type says, and the accessors do no checks.
 */
package com.garlevel.omni.data;

/**
 * A work item attribute: name, data type and value.
 */
public class WFAttributeBDO {
	private String name;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
