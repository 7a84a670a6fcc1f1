/*
 * Mirrors the lock request's four fields, engine, session, process instance and work item, to
 * identify the item to unlock.
 */
package com.garlevel.omni.data;

public class WFUnlockWorkitemRequest {
	
    /**
     * Defaults of an empty string and 0 mean a fresh request holds no nulls, though the setters
     * still accept null.
     */
    private String engineName = "";
    private int sessionId = 0;
    private String processInstanceId = "";
    private int workitemId = 0;

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public int getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(int workitemId) {
        this.workitemId = workitemId;
    }
}
