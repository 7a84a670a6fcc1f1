package com.garlevel.omni.data;

/**
 * Credentials shared by the requests that connect on the caller's behalf.
 */
public class WFBaseRequest {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
