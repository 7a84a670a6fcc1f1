/*
 * Returns the work items a list search found, with the fetched batch info beside them and the
 * inherited transaction status.
 */
package com.garlevel.omni.data;

public class WFSearchWorkItemListResponse extends WFResponse {
	/**
	 * Null until set.
	 */
	private WFWorkitemBDO[] workitems;
	private WFFetchedBatchInfo fetchedBatchInfo;
			
	public WFFetchedBatchInfo getFetchedBatchInfo() {
		return fetchedBatchInfo;
	}
	public void setFetchedBatchInfo(WFFetchedBatchInfo fetchedBatchInfo) {
		this.fetchedBatchInfo = fetchedBatchInfo;
	}
	public WFWorkitemBDO[] getWorkitems() {
		return workitems;
	}
	public void setWorkitems(WFWorkitemBDO[] workitems) {
		this.workitems = workitems;
	}
}
