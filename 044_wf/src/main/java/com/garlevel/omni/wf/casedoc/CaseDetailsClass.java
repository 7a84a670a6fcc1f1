/*
 * Holds one case's identifier, its entry and closure timestamps as strings, a list of manager
 * records (each an insertion-ordered map of string fields) and a list of per-task status
 * summaries, all exposed through package-private getters and setters.
 */
package com.garlevel.omni.wf.casedoc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

class CaseDetailsClass {

	private String caseId, caseEntryDateTime, caseClosureDate;
	private ArrayList<LinkedHashMap<String, String>> caseManagers;
	private ArrayList<TaskStatusSummary> taskSummaryList;
	
	public CaseDetailsClass(String caseId, String caseEntryDateTime,
			List<LinkedHashMap<String, String>> caseManagers,
			String caseClosureDate, List<TaskStatusSummary> taskSummaryList) {
		this.caseId = caseId;
		this.caseEntryDateTime = caseEntryDateTime;
		// The cast requires the caller's list to be an ArrayList or null, otherwise it throws
		// ClassCastException; the list is kept by reference, so later changes made by the caller
		// show up here too.
		this.caseManagers = (ArrayList<LinkedHashMap<String, String>>) caseManagers;
		this.caseClosureDate = caseClosureDate;
		this.taskSummaryList = (ArrayList<TaskStatusSummary>) taskSummaryList;
	}
	
	public CaseDetailsClass() {}

	String getCaseId() {
		return caseId;
	}

	void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	String getCaseEntryDateTime() {
		return caseEntryDateTime;
	}

	void setCaseEntryDateTime(String caseEntryDateTime) {
		this.caseEntryDateTime = caseEntryDateTime;
	}

	ArrayList<LinkedHashMap<String, String>> getCaseManagers() {
		return caseManagers;
	}

	void setCaseManagers(
			ArrayList<LinkedHashMap<String, String>> caseManagers) {
		this.caseManagers = caseManagers;
	}

	String getCaseClosureDate() {
		return caseClosureDate;
	}

	void setCaseClosureDate(String caseClosureDate) {
		this.caseClosureDate = caseClosureDate;
	}

	ArrayList<TaskStatusSummary> getTaskSummaryList() {
		return taskSummaryList;
	}

	void setTaskSummaryList(ArrayList<TaskStatusSummary> taskSummaryList) {
		this.taskSummaryList = taskSummaryList;
	}
	
}
