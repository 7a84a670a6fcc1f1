/*
 * Returns the attributes reported as failed, beside the inherited transaction status; the array is
 * null until set.
 */
package com.garlevel.omni.data;

public class WFSetAttributesResponse extends WFResponse {
	
	private WFAttributeBDO[] failedAttributes;

	public WFAttributeBDO[] getFailedAttributes() {
		return failedAttributes;
	}

	public void setFailedAttributes(WFAttributeBDO[] failedAttributes) {
		this.failedAttributes = failedAttributes;
	}
	
}
