/*
 * Holds the inputs for taking a work item off hold: engine, session, instance and item ids, a hold
 * type and event name, the current activity by id and name, a process definition id, comments, and
 * a target activity by id and name. Every field starts as 0 or an empty string, so a fresh request
 * holds no nulls. Only the setters change these values, and none of them checks its input.
 */
package com.garlevel.omni.data;

public class WFUnholdWorkitemRequest extends WFBaseRequest {

    private String engineName = "";
    private int sessionId = 0;
    private String processInstanceId = "";
    private int workitemId = 0;
    /**
     * Hold type and event name are free-form strings with no checks here.
     */
    private String holdType = "";
    private String eventName = "";
    /**
     * The name uses a lower-case id, so the bean property is activityid, not activityId.
     */
    private int activityid = 0;
    private String activityName = "";
    private int processDefId = 0;
    private String comments = ""; 
    /**
     * The target activity is given both by id and by name; nothing here checks that the two agree.
     */
    private int targetActivityId = 0; 
    private String targetActivityName = "";
    
    
    
	public void setTargetActivityId(int targetActivityId) {
		this.targetActivityId = targetActivityId;
	}
	public void setTargetActivityName(String targetActivityName) {
		this.targetActivityName = targetActivityName;
	}
	public int getTargetActivityId() {
		return targetActivityId;
	}
	public String getTargetActivityName() {
		return targetActivityName;
	}
	public String getEventName() {
		return eventName;
	}
	public int getActivityid() {
		return activityid;
	}
	public String getActivityName() {
		return activityName;
	}
	public int getProcessDefId() {
		return processDefId;
	}
	public String getComments() {
		return comments;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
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

    public String getHoldType() {
        return holdType;
    }

    public void setHoldType(String holdType) {        this.holdType = holdType;    }
	
}
