/*
 * Returns a process instance id and a folder index, both as strings, beside the inherited status.
 */
package com.garlevel.omni.data;

public class WFUploadWorkitemResponse extends WFResponse {

	/**
	 * The field uses ID but the accessors use Id, so the bean property is processInstanceId.
	 */
	private String processInstanceID;
	private String folderIndex;

	public String getFolderIndex() {
		return folderIndex;
	}

	public void setFolderIndex(String folderIndex) {
		this.folderIndex = folderIndex;
	}

	public String getProcessInstanceId() {
		return processInstanceID;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceID = processInstanceId;
	}

}
