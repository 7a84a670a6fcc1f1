package com.garlevel.omni.data;

/**
 * Does not extend WFBaseRequest, so engineName and sessionId are declared here directly.
 */
public class WFCompleteWorkitemRequest {

	/**
	 * Strings start empty rather than null and ids start at 0, so an unset field is never null
	 * unless a setter stores null.
	 */
	private String engineName = "";
	private int sessionId = 0;
	private String processInstanceId = "";
	private int workitemId = 0;
	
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
	/**
	 * @return the processInstanceId
	 */
	public String getProcessInstanceId() {
		return processInstanceId;
	}
	/**
	 * @param processInstanceId the processInstanceId to set
	 */
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	/**
	 * @return the workitemId
	 */
	public int getWorkitemId() {
		return workitemId;
	}
	/**
	 * @param workitemId the workitemId to set
	 */
	public void setWorkitemId(int workitemId) {
		this.workitemId = workitemId;
	}
	
}
