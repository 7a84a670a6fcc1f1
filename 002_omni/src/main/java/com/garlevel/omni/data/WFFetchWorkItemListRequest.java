package com.garlevel.omni.data;

/**
 * No explicit initializers. queueId and sessionId default to 0, and engineName, filter and
 * batchInfo default to null.
 */
public class WFFetchWorkItemListRequest {
	
	private String engineName;
	private int sessionId;
	private int queueId;
	/**
	 * Holds a single WFFilter only. filter and batchInfo are stored by reference.
	 */
	private WFFilter filter;
	private WFBatchInfo batchInfo;
	
	/**
	 * @return the batchInfo
	 */
	public WFBatchInfo getBatchInfo() {
		return batchInfo;
	}
	/**
	 * @param batchInfo the batchInfo to set
	 */
	public void setBatchInfo(WFBatchInfo batchInfo) {
		this.batchInfo = batchInfo;
	}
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
	 * @return the filter
	 */
	public WFFilter getFilter() {
		return filter;
	}
	/**
	 * @param filter the filter to set
	 */
	public void setFilter(WFFilter filter) {
		this.filter = filter;
	}
	/**
	 * @return the queueId
	 */
	public int getQueueId() {
		return queueId;
	}
	/**
	 * @param queueId the queueId to set
	 */
	public void setQueueId(int queueId) {
		this.queueId = queueId;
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
