/*
 * Returns the single work item found by an id lookup, plus the inherited transaction status.
 */
package com.garlevel.omni.data;

public class WFSearchWorkitemByIdResponse extends WFResponse {
	
	private WFWorkitemBDO workitem;

	public WFWorkitemBDO getWorkitem() {
		return workitem;
	}

	public void setWorkitem(WFWorkitemBDO workitem) {
		this.workitem = workitem;
	}
	
}
