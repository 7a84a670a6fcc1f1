package com.garlevel.omni.wfxml.data;

/**
 * Result of connecting to the workflow engine: the session and user ids (set on success) and the
 * call's status.
 */
public class WFConnectResponse {
    private int sessionId;
    private int userId;
    private WFStatus wfstatus;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWfstatus(WFStatus wfstatus) {
        this.wfstatus = wfstatus;
    }
}
