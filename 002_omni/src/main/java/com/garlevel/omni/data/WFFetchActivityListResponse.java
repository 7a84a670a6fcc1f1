package com.garlevel.omni.data;

public class WFFetchActivityListResponse extends WFResponse {
		
	/**
	 * activity and fetchedBatchInfo are null until set. The array is stored and returned as is,
	 * not copied.
	 */
	private WFActivityBDO[] activity;
	private WFFetchedBatchInfo fetchedBatchInfo;
	
	/**
	 * @return the activity
	 */
	public WFActivityBDO[] getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(WFActivityBDO[] activity) {
		this.activity = activity;
	}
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

}
