package com.garlevel.omni.data;

public class WFFetchQueueListResponse extends WFResponse {
	
	/**
	 * queues holds the caller's array without copying. fetchedBatchInfo stays null unless set.
	 */
	private WFQueueBDO[] queues;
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
	 * @return the queues
	 */
	public WFQueueBDO[] getQueues() {
		return queues;
	}

	/**
	 * @param queues the queues to set
	 */
	public void setQueues(WFQueueBDO[] queues) {
		this.queues = queues;
	}

}
