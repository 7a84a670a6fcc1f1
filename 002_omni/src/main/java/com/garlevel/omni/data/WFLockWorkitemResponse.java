/*
 * Reports a lock result: the item's activity, its priority level and a user id, plus the
 * transaction status inherited from WFResponse.
 */
package com.garlevel.omni.data;

public class WFLockWorkitemResponse extends WFResponse {

	/**
	 * All three ints read 0 until they are set.
	 */
	private int activityId;
	private int priorityLevel;
	private int userId;
	
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public int getPriorityLevel() {
		return priorityLevel;
	}
	public void setPriorityLevel(int priorityLevel) {
		this.priorityLevel = priorityLevel;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
}
