package com.garlevel.omni.data;

/**
 * Adds wfBolckInfo to the WFResponse fields; it is null until set.
 */
public class WFCompleteWorkitemResponse extends WFResponse {
	
	private WFBlockInfo wfBolckInfo;
	
	/**
	 * @return the wfBolckInfo
	 */
	public WFBlockInfo getWfBolckInfo() {
		return wfBolckInfo;
	}

	/**
	 * @param wfBolckInfo the wfBolckInfo to set
	 */
	public void setWfBolckInfo(WFBlockInfo wfBolckInfo) {
		this.wfBolckInfo = wfBolckInfo;
	}

}
