/*
 * Asks for work items by attribute values, scoped to a process name on a given engine and session.
 * A last process instance id and a last work item id travel with the request. They start null and
 * 0, and nothing here sets them.
 */
package com.garlevel.omni.data;

public class WFSearchWorkitemsByDataRequest {
	private int sessionId = 0;
	private String engineName;
	/**
	 * Stored by reference: the setter keeps the caller's array rather than a copy.
	 */
	private WFAttributeBDO[] attributes;
	private String processName;
	private String lastProcessInstanceId;
	private int lastWorkitemId = 0;
	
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
	public String getLastProcessInstanceId() {
		return lastProcessInstanceId;
	}
	public void setLastProcessInstanceId(String lastProcessInstanceId) {
		this.lastProcessInstanceId = lastProcessInstanceId;
	}
	public int getLastWorkitemId() {
		return lastWorkitemId;
	}
	public void setLastWorkitemId(int lastWorkitemId) {
		this.lastWorkitemId = lastWorkitemId;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public int getSessionId() {
		return sessionId;
	}
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	 
}
