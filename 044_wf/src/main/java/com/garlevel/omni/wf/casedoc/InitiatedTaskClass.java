/*
 * Holds one initiated task: its name, goal and instructions, who initiated it and who it is
 * assigned to, its initiation and due timestamps as strings, and a map of variable values. It has
 * the same shape as the completed-task record, but carries an assignee in place of the completion
 * fields.
 */
package com.garlevel.omni.wf.casedoc;

import java.util.HashMap;
import java.util.Map;

class InitiatedTaskClass {
	public InitiatedTaskClass() {

	}
	
	/**
	 * The parameter order puts assignedTo between initiatedBy and initiatedDateTime, unlike the
	 * field order, so positional callers must follow this signature.
	 */
	public InitiatedTaskClass(String taskName, String goal,
			String instructions, String initiatedBy, String assignedTo,
			String initiatedDateTime, String taskDueDate,
			Map<String, String> variableValueMap) {
		this.taskName = taskName;
		this.initiatedBy = initiatedBy;
		this.instructions = instructions;
		this.goal = goal;
		this.initiatedDateTime = initiatedDateTime;
		this.taskDueDate = taskDueDate;
		this.assignedTo = assignedTo;
		// The cast accepts only a HashMap or null and keeps the caller's map by reference; any
		// other Map type throws ClassCastException.
		this.variableValueMap = (HashMap<String, String>) variableValueMap;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setInitiatedBy(String initiatedBy) {
		this.initiatedBy = initiatedBy;
	}

	public void setInitiatedDateTime(String initiatedDateTime) {
		this.initiatedDateTime = initiatedDateTime;
	}

	public void setTaskDueDate(String taskDueDate) {
		this.taskDueDate = taskDueDate;
	}

	public void setVariableValueMap(Map<String, String> variableValueMap) {
		// Same rule as the constructor: a non-HashMap argument throws ClassCastException.
		this.variableValueMap = (HashMap<String, String>) variableValueMap;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getInitiatedBy() {
		return initiatedBy;
	}

	public String getInitiatedDateTime() {
		return initiatedDateTime;
	}

	public String getTaskDueDate() {
		return taskDueDate;
	}

	public Map<String, String> getVariableValueMap() {
		return variableValueMap;
	}
	
	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}
	

	public String getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(String assignedTo) {
		this.assignedTo = assignedTo;
	}

	private String taskName, initiatedBy, initiatedDateTime, taskDueDate, instructions, goal, assignedTo;
	private HashMap<String, String> variableValueMap;

}
