/*
 * Extends WFBaseRequest with a session id and a DMS user name and password; all three start null.
 */
package com.garlevel.omni.data;

public class WFUploadWorkitemRequest extends WFBaseRequest {

	/**
	 * A String here, while the other requests hold session ids as int.
	 */
	private String sessionId = null;
	private String dmsUserName = null;
	private String dmsPassword = null;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDmsUserName() {
		return dmsUserName;
	}

	public void setDmsUserName(String dmsUserName) {
		this.dmsUserName = dmsUserName;
	}

	public String getDmsPassword() {
		return dmsPassword;
	}

	public void setDmsPassword(String dmsPassword) {
		this.dmsPassword = dmsPassword;
	}
}
