package com.garlevel.omni.data;

/**
 * A workflow user, named in requests and replies.
 */
public class WFUserBDO {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
