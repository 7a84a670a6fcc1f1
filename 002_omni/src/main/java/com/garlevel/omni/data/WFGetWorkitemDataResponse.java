package com.garlevel.omni.data;

public class WFGetWorkitemDataResponse extends WFResponse {
	
	/**
	 * Null until setWfWorkitem is called.
	 */
	private WFWorkitemBDO wfWorkitem;

	/**
	 * @return the wfWorkitem
	 */
	public WFWorkitemBDO getWfWorkitem() {
		return wfWorkitem;
	}

	/**
	 * @param wfWorkitem the wfWorkitem to set
	 */
	public void setWfWorkitem(WFWorkitemBDO wfWorkitem) {
		this.wfWorkitem = wfWorkitem;
	}

}
