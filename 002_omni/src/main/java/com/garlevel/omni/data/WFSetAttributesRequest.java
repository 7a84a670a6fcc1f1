/*
 * Names one work item by process instance id and work item id, within a session on an engine, and
 * carries the attributes to set on it.
 */
package com.garlevel.omni.data;

public class WFSetAttributesRequest {

	private String engineName;
	private int sessionId;
	private String processInstanceId;
	private int workitemId;
	/**
	 * The array is kept as given, not copied, so later edits by the caller show through.
	 */
	private WFAttributeBDO[] attributes;

	public WFAttributeBDO[] getAttributes() {
		return attributes;
	}

	public void setAttributes(WFAttributeBDO[] attributes) {
		this.attributes = attributes;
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
