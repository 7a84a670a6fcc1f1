/*
 * Holds the inputs of a work item lock call: a session id, an engine name, and the process
 * instance and work item that together identify the item.
 */
package com.garlevel.omni.data;

public class WFLockWorkitemRequest {

	/**
	 * Defaults are 0 and empty strings, so a fresh request holds no nulls.
	 */
	private int sessionId = 0;
	private String engineName = "";
	private String processInstanceId = "";
	private int workitemId = 0;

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

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getWorkitemId() {
		return workitemId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}
}
