package com.garlevel.omni.data;

public class WFDisConnectRequest {
	
	/**
	 * sessionId starts at 0 and engineName at an empty string, so neither is null unless a setter
	 * stores null.
	 */
	private int sessionId=0;
	private String engineName="";
	
	/**
	 * @return the engineName
	 */
	public String getEngineName() {
		return engineName;
	}
	/**
	 * @param engineName the engineName to set
	 */
	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}
	/**
	 * @return the sessionId
	 */
	public int getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}	

}
