/*
 * Holds the record of one finished task: its name, goal and instructions, who started and who
 * completed it, its start, completion and due timestamps as strings, and a map of variable names
 * to values. It can be filled through the full constructor, or built empty and populated through
 * its setters.
 */
package com.garlevel.omni.wf.casedoc;

import java.util.HashMap;
import java.util.Map;

class CompletedTasksClass {
	public CompletedTasksClass() {

	}
	
	public CompletedTasksClass(String taskName, String goal,
			String instructions, String initiatedBy, String completedBy,
			String initiatedDateTime, String completedDateTime,
			String taskDueDate, Map<String, String> variableValueMap) {
		this.taskName = taskName;
		this.initiatedBy = initiatedBy;
		this.instructions = instructions;
		this.goal = goal;
		this.completedBy = completedBy;
		this.initiatedDateTime = initiatedDateTime;
		this.completedDateTime = completedDateTime;
		this.taskDueDate = taskDueDate;
		// The map must be a HashMap or null, otherwise the cast throws ClassCastException; it is
		// stored by reference, not copied.
		this.variableValueMap = (HashMap<String, String>) variableValueMap;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setInitiatedBy(String initiatedBy) {
		this.initiatedBy = initiatedBy;
	}

	public void setCompletedBy(String completedBy) {
		this.completedBy = completedBy;
	}

	public void setInitiatedDateTime(String initiatedDateTime) {
		this.initiatedDateTime = initiatedDateTime;
	}

	public void setCompletedDateTime(String completedDateTime) {
		this.completedDateTime = completedDateTime;
	}

	public void setTaskDueDate(String taskDueDate) {
		this.taskDueDate = taskDueDate;
	}

	public void setVariableValueMap(Map<String, String> variableValueMap) {
		// The same HashMap-or-null requirement as in the constructor applies to maps passed here,
		// and the map is again kept by reference.
		this.variableValueMap = (HashMap<String, String>) variableValueMap;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getInitiatedBy() {
		return initiatedBy;
	}

	public String getCompletedBy() {
		return completedBy;
	}

	public String getInitiatedDateTime() {
		return initiatedDateTime;
	}

	public String getCompletedDateTime() {
		return completedDateTime;
	}

	public String getTaskDueDate() {
		return taskDueDate;
	}

	public Map<String, String> getVariableValueMap() {
		// Returns the stored map itself, so changes made through the returned map alter this
		// record.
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

	private String taskName, initiatedBy, completedBy, initiatedDateTime,
			completedDateTime, taskDueDate, instructions, goal;
	private HashMap<String, String> variableValueMap;

}
