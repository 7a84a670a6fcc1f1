/*
 * Gathers the filters for a work item list search: engine and session, then optional criteria such
 * as queue, process, activity, lock state, assigned and introducing user, priority and a status
 * string, plus batch settings and an array of attribute conditions. Nothing here checks or
 * combines the fields. Every field starts null or 0 and stays that way until it is set.
 */
package com.garlevel.omni.data;

public class WFSearchWorkItemListRequest {
	private String engineName;
	private int sessionId;
	private String processInstanceId;
	private int queueId;
	private String processName;
	private String activityName;
	/**
	 * Lock state is a free-form string here, not a flag, so its accepted values rest with whoever
	 * reads the request.
	 */
	private String lockStatus;
	private String lockbyUser;
	private String assignToUser;
	private String introducedBy;
	/**
	 * An int, so an unset priority reads as 0 and cannot be told apart from a priority of 0.
	 */
	private int priorityLevel;
	private String instrumentStatus;
	/**
	 * Batch settings for the search; the matching response reports its own WFFetchedBatchInfo.
	 */
	private WFBatchInfo wfBatchInfo;
	/**
	 * The setter stores the caller's array itself, so later changes to that array show through
	 * this request.
	 */
	private WFAttributeBDO[] searchAttributes;

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getAssignToUser() {
		return assignToUser;
	}

	public void setAssignToUser(String assignToUser) {
		this.assignToUser = assignToUser;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public String getInstrumentStatus() {
		return instrumentStatus;
	}

	public void setInstrumentStatus(String instrumentStatus) {
		this.instrumentStatus = instrumentStatus;
	}

	public String getIntroducedBy() {
		return introducedBy;
	}

	public void setIntroducedBy(String introducedBy) {
		this.introducedBy = introducedBy;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getLockbyUser() {
		return lockbyUser;
	}

	public void setLockbyUser(String lockbyUser) {
		this.lockbyUser = lockbyUser;
	}

	public int getPriorityLevel() {
		return priorityLevel;
	}

	public void setPriorityLevel(int priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public WFAttributeBDO[] getSearchAttributes() {
		return searchAttributes;
	}

	public void setSearchAttributes(WFAttributeBDO[] searchAttributes) {
		this.searchAttributes = searchAttributes;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public WFBatchInfo getWfBatchInfo() {
		return wfBatchInfo;
	}

	public void setWfBatchInfo(WFBatchInfo wfBatchInfo) {
		this.wfBatchInfo = wfBatchInfo;
	}
}
