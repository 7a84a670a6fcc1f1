/*
 * Carries the inputs of one ad hoc routing call: the session and engine the call runs on, the work
 * item (given by process instance id and work item id), and the target activity (given by both id
 * and name). Each accessor reads or writes one field with no validation, so a field left unset
 * stays 0 or null.
 */
package com.garlevel.omni.data;

/**
 * Request to route a work item ad hoc to an activity.
 */
public class WFAdHocRouteRequest {
	private int sessionId;
	private String engineName;
	private String processInstanceId;
	private int workItemId;
	private int activityId;
	private String activityName;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public int getWorkItemId() {
		return workItemId;
	}

	public void setWorkItemId(int workItemId) {
		this.workItemId = workItemId;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
