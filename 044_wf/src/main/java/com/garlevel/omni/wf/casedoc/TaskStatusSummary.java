/*
 * Summarises a task for display: its name, a numeric status code, an action date and the assigned
 * user, with the code turned into a text label when read.
 */
package com.garlevel.omni.wf.casedoc;

class TaskStatusSummary {
	private String taskName, actionDate, userAssigned;
	private int taskStatus;

	public TaskStatusSummary() {

	}

	public TaskStatusSummary(String taskName, int taskStatus, String actionDate, String userAssigned) {
		this.taskName = taskName;
		this.taskStatus = taskStatus;
		this.actionDate = actionDate;
		this.userAssigned = userAssigned;
	}

	String getTaskName() {
		return taskName;
	}

	void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskStatus() {
		// Codes 1 to 4 map to Ready, Initiated, Completed and Revoked. Any other value, including
		// the 0 left by the no-argument constructor, reads as Unknown.
		if (taskStatus == 0x01)
			return "Ready";
		else if (taskStatus == 0x02)
			return "Initiated";
		else if (taskStatus == 0x03)
			return "Completed";
		else if (taskStatus == 0x04)
			return "Revoked";
		else
			return "Unknown";
	}

	void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	String getActionDate() {
		return actionDate;
	}

	void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}

	String getUserAssigned() {
		return userAssigned;
	}

	void setUserAssigned(String userAssigned) {
		this.userAssigned = userAssigned;
	}
}
