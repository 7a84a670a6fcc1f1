package com.garlevel.omni.data;

/**
 * The batch settings field here is named wfBatchInfo, not batchInfo as in the other list requests,
 * so its accessor names differ.
 */
public class WFFetchQueueListRequest {
	
	private String engineName;
	private int sessionId;
	/**
	 * queuePrefix and engineName are null until set, and no trimming or checks happen here.
	 */
	private String queuePrefix;
	private WFBatchInfo wfBatchInfo;
	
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
	 * @return the queuePrefix
	 */
	public String getQueuePrefix() {
		return queuePrefix;
	}
	/**
	 * @param queuePrefix the queuePrefix to set
	 */
	public void setQueuePrefix(String queuePrefix) {
		this.queuePrefix = queuePrefix;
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
	 * @return the wfBatchInfo
	 */
	public WFBatchInfo getWfBatchInfo() {
		return wfBatchInfo;
	}
	/**
	 * @param wfBatchInfo the wfBatchInfo to set
	 */
	public void setWfBatchInfo(WFBatchInfo wfBatchInfo) {
		this.wfBatchInfo = wfBatchInfo;
	}	

}
