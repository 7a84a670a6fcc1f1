package com.garlevel.omni.data;

public class WFFetchAttributesResponse extends WFResponse {

	/**
	 * Null until set, and null and an empty array stay distinct.
	 */
	private WFAttributeBDO[] attributes;

	/**
	 * @return the attributes
	 */
	public WFAttributeBDO[] getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(WFAttributeBDO[] attributes) {
		this.attributes = attributes;
	}
}
