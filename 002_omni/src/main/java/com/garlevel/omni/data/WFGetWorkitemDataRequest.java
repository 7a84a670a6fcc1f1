package com.garlevel.omni.data;

/**
 * Declares engineName and sessionId itself, rather than extending WFBaseRequest as
 * WFGetWorkitemDataExtRequest does.
 */
public class WFGetWorkitemDataRequest {
	
	private int sessionId=0;
	/**
	 * engineName and processInstanceId have no initializer and start null, unlike the empty-string
	 * defaults in WFFetchAttributesRequest.
	 */
	private String engineName;
	private String processInstanceId;
	private int workitemId=0;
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
