/*
 * Carries the result of starting a process instance: the new instance id, when it was created and
 * a folder index, alongside the transaction status inherited from WFResponse.
 */
package com.garlevel.omni.data;

import java.util.Date;

public class WFInitiateResponse extends WFResponse {
	
	private String processInstanceId;
	private Date creationDateTime;
	/**
	 * An int, so it reads 0 until the setter is called.
	 */
	private int dmsFolderIndex;
	
	public Date getCreationDateTime() {
		return creationDateTime;
	}
	public void setCreationDateTime(Date creationDateTime) {
		this.creationDateTime = creationDateTime;
	}
	public int getDmsFolderIndex() {
		return dmsFolderIndex;
	}
	public void setDmsFolderIndex(int dmsFolderIndex) {
		this.dmsFolderIndex = dmsFolderIndex;
	}
	public String getProcessInstanceId() {
		return processInstanceId;
	}
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	
}
