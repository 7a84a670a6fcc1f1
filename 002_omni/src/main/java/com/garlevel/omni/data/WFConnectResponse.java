package com.garlevel.omni.data;

/**
 * Reply to WMConnect: the session and the user it opened.
 */
public class WFConnectResponse extends WFResponse {
	private int sessionId;
	private int userId;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
