package com.garlevel.omni.data;

public class WFFetchedBatchInfo extends WFBusinessDataObject {
	
	/**
	 * When never set, retrievedCount defaults to 0 and moreRecordsFlag to false.
	 */
	private int retrievedCount;
	/**
	 * The boolean getter is isMoreRecordsFlag, not getMoreRecordsFlag.
	 */
	private boolean moreRecordsFlag;
	
	/**
	 * @return the moreRecordsFlag
	 */
	public boolean isMoreRecordsFlag() {
		return moreRecordsFlag;
	}
	/**
	 * @param moreRecordsFlag the moreRecordsFlag to set
	 */
	public void setMoreRecordsFlag(boolean moreRecordsFlag) {
		this.moreRecordsFlag = moreRecordsFlag;
	}
	
	/**
	 * @return the retrievedCount
	 */
	public int getRetrievedCount() {
		return retrievedCount;
	}
	/**
	 * @param retrievedCount the retrievedCount to set
	 */
	public void setRetrievedCount(int retrievedCount) {
		this.retrievedCount = retrievedCount;
	}

}
