/*
 * Describes one process instance as a business data object: its id and state, the process it
 * belongs to, who created and introduced it and when, the activity where it was introduced, an
 * expected delay and a work item id. It points to other business objects such as WFProcessBDO,
 * WFUserBDO and WFActivityBDO directly rather than holding their ids. The class is plain fields
 * and accessors, with no logic or checks.
 */
package com.garlevel.omni.data;

import java.util.Date;

public class WFProcessInstanceBDO extends WFBusinessDataObject {

	/**
	 * Spelled with a capital ID, unlike the Id used by the request and response classes.
	 */
	private String processInstanceID;
	private WFProcessBDO wfProcess;
	private WFUserBDO createdBy;
	private Date creationDateTime;
	private Date introductionDateTime;
	private WFUserBDO introducedBy;
	/**
	 * Kept as a raw int; no constants or range checks are applied here.
	 */
	private int processInstanceState;
	/**
	 * Typed as a Date, so it holds a point in time rather than a duration.
	 */
	private Date expectedProcessDelay;
	private WFActivityBDO introducedAt;
	private int workitemId;

	public String getProcessInstanceID() {
		return processInstanceID;
	}

	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	public WFProcessBDO getWfProcess() {
		return wfProcess;
	}

	public void setWfProcess(WFProcessBDO wfProcess) {
		this.wfProcess = wfProcess;
	}

	public WFUserBDO getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(WFUserBDO createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreationDateTime() {
		return creationDateTime;
	}

	public void setCreationDateTime(Date creationDateTime) {
		this.creationDateTime = creationDateTime;
	}

	public WFUserBDO getIntroducedBy() {
		return introducedBy;
	}

	public void setIntroducedBy(WFUserBDO introducedBy) {
		this.introducedBy = introducedBy;
	}

	public Date getIntroductionDateTime() {
		return introductionDateTime;
	}

	public void setIntroductionDateTime(Date introductionDateTime) {
		this.introductionDateTime = introductionDateTime;
	}

	public int getProcessInstanceState() {
		return processInstanceState;
	}

	public void setProcessInstanceState(int processInstanceState) {
		this.processInstanceState = processInstanceState;
	}

	public Date getExpectedProcessDelay() {
		return expectedProcessDelay;
	}

	public void setExpectedProcessDelay(Date expectedProcessDelay) {
		this.expectedProcessDelay = expectedProcessDelay;
	}

	public WFActivityBDO getIntroducedAt() {
		return introducedAt;
	}

	public void setIntroducedAt(WFActivityBDO introducedAt) {
		this.introducedAt = introducedAt;
	}

	public int getWorkitemId() {
		return workitemId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}

}
