/*
 * Identifies one work item for a lookup by its process instance id and work item id, within a
 * session on a named engine.
 */
package com.garlevel.omni.data;

public class WFSearchWorkitemByIdRequest {

	 /**
	  * The ints default to 0 explicitly, while the strings start null, unlike the lock request,
	  * which starts them empty.
	  */
	 private int sessionId = 0;
	 private String engineName;
	 private String processInstanceId;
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
