package com.garlevel.omni.data;

/**
 * Returned inside WFCompleteWorkitemResponse. When unset, the ids default to 0 and targetQueueType
 * to null.
 */
public class WFBlockInfo extends WFBusinessDataObject {
	
	private int targetActivityId;
	private int targetQueueId;
	/**
	 * targetQueueType is a free String, and no set of allowed values is enforced here.
	 */
	private String targetQueueType;
	
	/**
	 * @return the targetActivityId
	 */
	public int getTargetActivityId() {
		return targetActivityId;
	}
	/**
	 * @param targetActivityId the targetActivityId to set
	 */
	public void setTargetActivityId(int targetActivityId) {
		this.targetActivityId = targetActivityId;
	}

	/**
	 * @return the targetQueueId
	 */
	public int getTargetQueueId() {
		return targetQueueId;
	}
	/**
	 * @param targetQueueId the targetQueueId to set
	 */
	public void setTargetQueueId(int targetQueueId) {
		this.targetQueueId = targetQueueId;
	}
	/**
	 * @return the targetQueueType
	 */
	public String getTargetQueueType() {
		return targetQueueType;
	}
	/**
	 * @param targetQueueType the targetQueueType to set
	 */
	public void setTargetQueueType(String targetQueueType) {
		this.targetQueueType = targetQueueType;
	}
	
}
