/*
 * Holds one activity of a process definition as plain mutable fields: its numeric id, its name and
 * its type, plus the id and name of the process definition it belongs to. The accessors only read
 * and write these fields, with no checks.
 */
package com.garlevel.omni.data;

/**
 * An activity of a process definition.
 */
public class WFActivityBDO {
	private int activityId;
	private String activityName;
	private int activityType;
	/**
	 * The process id and the process name are set separately, and nothing here keeps them
	 * consistent.
	 */
	private int processDefId;
	private String processName;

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

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public int getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
