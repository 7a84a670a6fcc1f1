package com.garlevel.omni.data;

public class WFFetchWorkItemListResponse extends WFResponse {
	
	/**
	 * workitems is stored and returned as the same array, and it is null until setWorkitems is
	 * called.
	 */
	private WFWorkitemBDO[] workitems;
	private WFFetchedBatchInfo fetchedBatchInfo;	
	
	/**
	 * @return the fetchedBatchInfo
	 */
	public WFFetchedBatchInfo getFetchedBatchInfo() {
		return fetchedBatchInfo;
	}

	/**
	 * @param fetchedBatchInfo the fetchedBatchInfo to set
	 */
	public void setFetchedBatchInfo(WFFetchedBatchInfo fetchedBatchInfo) {
		this.fetchedBatchInfo = fetchedBatchInfo;
	}

	/**
	 * @return the workitems
	 */
	public WFWorkitemBDO[] getWorkitems() {
		return workitems;
	}

	/**
	 * @param workitems the workitems to set
	 */
	public void setWorkitems(WFWorkitemBDO[] workitems) {
		this.workitems = workitems;
	}

}
